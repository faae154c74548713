package com.meldaza.saolden;

import android.content.Context;

/**
 * Conserva il contesto dell'applicazione, consegnato da RenderActivity prima dell'avvio di SDL.
 */
public final class AssetsReleaser {
	private static Context context;

	private AssetsReleaser() {
	}

	/** Memorizza il contesto dell'applicazione. */
	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}

	/** Restituisce il contesto memorizzato, oppure null se non è ancora stato fornito. */
	public static Context getContext() {
		return context;
	}
}
