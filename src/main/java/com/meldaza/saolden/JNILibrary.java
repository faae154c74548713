package com.meldaza.saolden;

/**
 * Funzioni native implementate nel codice C/C++, richiamate da Java.
 */
public final class JNILibrary {

	/**
	 * Holds only static native methods, so it cannot be instantiated. The methods resolve only
	 * after SDLActivity has loaded the libraries listed in RenderActivity; calling them earlier
	 * throws UnsatisfiedLinkError.
	 */
	private JNILibrary() {}

	/** Notifica al codice nativo un cambiamento della tastiera. */
	public static native void callbackKeyboardChange(int keyCode, int keyState);

	/** Comunica al codice nativo il tipo di connessione e il livello del segnale.
	 * @param networkType tipo di connessione: zero se assente, uno per la <b>Rete mobile</b>, due per la <b>Wi-Fi</b>.
	 * @param networkSignal livello di ricezione del segnale, tra zero e quattro inclusi; lo zero indica "Nessun Segnale". */
	public static native void refreshNetworkInfo(int networkType, int networkSignal);

	/** Comunica al codice nativo lo stato e il livello della batteria.
	 * @param batteryState stato della batteria: uno se si sta ricaricando o è carica, zero altrimenti.
	 * @param batteryPercent livello della batteria in percentuale, tra zero e cento inclusi. */
	public static native void refreshBatteryInfo(int batteryState, int batteryPercent);
}
