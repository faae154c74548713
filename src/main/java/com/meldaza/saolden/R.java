package com.meldaza.saolden;

/** Classe degli ID delle risorse. */
public final class R {
	private R() {}

	public static final class mipmap {
		public static int ic_launcher = 0x7f080000;
		private mipmap() {}
	}

	public static final class string {
		public static int app_name = 0x7f090000;
		private string() {}
	}

	public static final class style {
		public static int MELDAZA_Animation = 0x7f0a0000;
		public static int MELDAZA_FullScreenTheme = 0x7f0a0001;
		private style() {}
	}

	public static final class xml {
		public static int file_paths = 0x7f0c0000;
		private xml() {}
	}
}
