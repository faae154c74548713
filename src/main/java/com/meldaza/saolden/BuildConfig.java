package com.meldaza.saolden;

/**
 * Questa classe contiene le informazioni sulle impostazioni di build.
 */
public final class BuildConfig {
	public static final String APPLICATION_ID = "com.meldaza.saolden";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "sa30_full";
	public static final int VERSION_CODE = 20261113;
	public static final String VERSION_NAME = "1.0.1.4";
	public static final boolean DEBUG = false;
}
