/*
 * Collects battery charge and level, connection type and signal level, and passes them to native
 * code through JNILibrary. readStatus registers a battery receiver, a network listener chosen by
 * API level (a default-network callback or the older connectivity broadcast) and a cellular signal
 * listener. endReadStatus removes them and sends a final "no connection, no signal" report.
 * Network and signal fields are shared between start, stop and system callbacks under LOCK. Each
 * network report pairs currentNetworkType with the cached signal of that transport.
 */
package com.meldaza.saolden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

/**
 * Rileva stato e livello batteria, connessione della rete internet e forza del segnale della connessione in uso.
 */
public final class StatusTools {
	/** Tipi di connessione comunicati al codice nativo. */
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_DATA = 1;
	private static final int NETWORK_WIFI = 2;

	/**
	 * Serializes start, stop and the network and cellular callbacks that read and write the static
	 * fields below.
	 */
	private static final Object LOCK = new Object();

	private static Context applicationContext;
	private static ConnectivityManager connectivityManager;
	private static BroadcastReceiver batteryReceiver;
	private static BroadcastReceiver legacyNetworkReceiver;
	private static PhoneStateListener phoneStateListener;
	private static ConnectivityManager.NetworkCallback networkCallback;
	private static Api31SignalCallback api31SignalCallback;
	private static TelephonyManager telephonyManager;
	private static Network currentNetwork;

	/**
	 * Makes start and stop idempotent: a second readStatus before endReadStatus returns early, so
	 * nothing is registered twice.
	 */
	private static boolean started;
	/**
	 * These flags record whether each registration succeeded, so unregistering is attempted only
	 * for listeners actually registered.
	 */
	private static boolean batteryRegistered;
	private static boolean networkCallbackRegistered;
	private static boolean legacyNetworkRegistered;
	private static boolean phoneListenerRegistered;
	private static boolean telephonyCallbackRegistered;
	private static int currentNetworkType;
	/**
	 * Last known level, from 0 to 4, for each transport; publishNetworkLocked sends only the one
	 * matching currentNetworkType.
	 */
	private static int wifiSignal;
	private static int cellularSignal;

	private StatusTools() {
	}

	/** Avvia la lettura dello stato del dispositivo. */
	public static void readStatus() {
		// If no context is available, start returns without registering anything and no status is
		// reported.
		start(AssetsReleaser.getContext());
	}

	private static void start(Context context) {
		if (context == null) return;

		synchronized (LOCK) {
			if (started) return;

			// Registration and unregistration both use this stored application context, so stop
			// releases receivers on the same context that registered them.
			applicationContext = context.getApplicationContext();
			started = true;

			registerBatteryLocked();
			registerNetworkLocked();
			registerCellularSignalLocked();
		}
	}

	/** Interrompe la lettura dello stato e rilascia receiver e callback registrati. */
	public static void endReadStatus() {
		stop();
	}

	private static void stop() {
		synchronized (LOCK) {
			if (!started) return;

			unregisterBatteryLocked();
			unregisterNetworkLocked();
			unregisterCellularSignalLocked();

			// State is reset and published before the context is dropped, so native code sees type
			// 0 and signal 0 once reading stops.
			currentNetwork = null;
			currentNetworkType = NETWORK_NONE;
			wifiSignal = NOSIGNAL;
			cellularSignal = NOSIGNAL;
			publishNetworkLocked();

			applicationContext = null;
			started = false;
		}
	}

	// region Battery

	private static void registerBatteryLocked() {
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				publishBattery(intent);
			}
		};
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		try {
			// API 33 and later require an export flag for runtime receivers.
			// ACTION_BATTERY_CHANGED is sticky, so registration returns the current battery
			// intent, which is published right away.
			Intent currentBattery = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? applicationContext.registerReceiver(batteryReceiver, batteryFilter, Context.RECEIVER_NOT_EXPORTED) : applicationContext.registerReceiver(batteryReceiver, batteryFilter);
			batteryRegistered = true;
			publishBattery(currentBattery);
		} catch (RuntimeException exception) {
			// The receiver is cleared on failure so unregisterBatteryLocked skips it.
			batteryRegistered = false;
			batteryReceiver = null;
		}
	}

	private static void publishBattery(Intent batteryIntent) {
		if (null == batteryIntent) return;

		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras default to -1, and rejecting scale <= 0 also avoids division by zero.
		if (level < 0 || scale <= 0) return;

		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// Adding half the scale rounds to the nearest percent; for example, level 37 and scale 50
		// give (3700+25)/50 = 74. The long arithmetic keeps level*100 from overflowing.
		final int batteryLevel = (int) Math.min(MAX_BATTERY, Math.max(0L, ((long) level * MAX_BATTERY + scale / 2L) / scale)); // Percentuale arrotondata al valore più vicino.
		// A full battery counts as charging; an unknown status counts as not charging.
		boolean isCharging = BatteryManager.BATTERY_STATUS_CHARGING == status || BatteryManager.BATTERY_STATUS_FULL == status;

		JNILibrary.refreshBatteryInfo(isCharging ? BATTERY_STATE_CHARGING : BATTERY_STATE_NOT_CHARGING, batteryLevel);
	}

	private static void unregisterBatteryLocked() {
		if (batteryRegistered && batteryReceiver != null && applicationContext != null) {
			try {
				applicationContext.unregisterReceiver(batteryReceiver);
			} catch (RuntimeException ignored) {
			}
		}
		batteryRegistered = false;
		batteryReceiver = null;
	}
	// endregion

	// region Network

	private static void registerNetworkLocked() {
		connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service, the current type is published, which is none after initialization
		// or stop.
		if (null == connectivityManager) {
			publishNetworkLocked();
			return;
		}

		// API 24 and later track the default network through a callback; older versions use the
		// CONNECTIVITY_ACTION broadcast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			networkCallback = new ConnectivityManager.NetworkCallback() {
				@Override
				public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
					synchronized (LOCK) {
						// Drops capability updates that arrive after stop.
						if (!started) return;

						currentNetwork = network;
						updateFromCapabilitiesLocked(capabilities);
					}
				}

				@Override
				public void onLost(Network network) {
					synchronized (LOCK) {
						// Only the loss of the tracked network is reported; losing any other
						// network is ignored.
						if (currentNetwork != null && currentNetwork.equals(network)) {
							currentNetwork = null;
							currentNetworkType = NETWORK_NONE;
							publishNetworkLocked();
						}
					}
				}

				@Override
				public void onUnavailable() {
					synchronized (LOCK) {
						currentNetwork = null;
						currentNetworkType = NETWORK_NONE;
						publishNetworkLocked();
					}
				}
			};

			try {
				connectivityManager.registerDefaultNetworkCallback(networkCallback);
				networkCallbackRegistered = true;

				// The active network is read immediately, so native code gets a value without
				// waiting for the first callback.
				Network activeNetwork = connectivityManager.getActiveNetwork();
				if (activeNetwork != null) {
					currentNetwork = activeNetwork;
					updateFromCapabilitiesLocked(connectivityManager.getNetworkCapabilities(activeNetwork));
				} else {
					currentNetworkType = NETWORK_NONE;
					publishNetworkLocked();
				}
			} catch (RuntimeException exception) {
				// If registration fails, the device is reported as disconnected.
				networkCallbackRegistered = false;
				networkCallback = null;
				currentNetworkType = NETWORK_NONE;
				publishNetworkLocked();
			}
		} else {
			legacyNetworkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					synchronized (LOCK) {
						updateLegacyNetworkLocked();
					}
				}
			};

			try {
				applicationContext.registerReceiver(legacyNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				legacyNetworkRegistered = true;
			} catch (RuntimeException exception) {
				legacyNetworkRegistered = false;
				legacyNetworkReceiver = null;
			}

			// The current state is read once even if receiver registration failed.
			updateLegacyNetworkLocked();
		}
	}

	private static void updateFromCapabilitiesLocked(NetworkCapabilities capabilities) {
		// Wi-Fi is checked before cellular, so a network with both transports reports as Wi-Fi.
		// Any other transport, or a network without internet capability, reports as none.
		if (null == capabilities || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
			currentNetworkType = NETWORK_NONE;
		} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			currentNetworkType = NETWORK_WIFI;
			// The Wi-Fi level is refreshed only when capabilities change; the cellular level comes
			// from the telephony listener instead.
			wifiSignal = readWifiSignal(capabilities);
		} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			currentNetworkType = NETWORK_DATA;
		} else {
			currentNetworkType = NETWORK_NONE;
		}
		publishNetworkLocked();
	}

	private static void updateLegacyNetworkLocked() {
		if (null == connectivityManager) {
			currentNetworkType = NETWORK_NONE;
			publishNetworkLocked();
			return;
		}

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				currentNetworkType = NETWORK_WIFI;
				// The legacy path has no capabilities, so readWifiSignal falls back to
				// WifiManager.
				wifiSignal = readWifiSignal(null);
			} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				currentNetworkType = NETWORK_DATA;
			} else {
				currentNetworkType = NETWORK_NONE;
			}
		} else {
			currentNetworkType = NETWORK_NONE;
		}
		publishNetworkLocked();
	}

	/**
	 * Legge il livello del segnale Wi-Fi dall'RSSI, dalle capacità della rete se disponibili, altrimenti dal WifiManager.
	 */
	private static int readWifiSignal(NetworkCapabilities capabilities) {
		// Transport info is available only from API 29, and only a WifiInfo is used.
		WifiInfo wifiInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && capabilities != null && capabilities.getTransportInfo() instanceof WifiInfo ? (WifiInfo) capabilities.getTransportInfo() : null;
		if (wifiInfo == null && applicationContext != null) {
			WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				wifiInfo = wifiManager.getConnectionInfo();
			}
		}
		if (wifiInfo == null) return NOSIGNAL;

		// With WIFI_SIGNAL_LEVELS at 5, the level is 0 to 4, matching MAX_SIGNAL.
		return clampSignal(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), WIFI_SIGNAL_LEVELS));
	}

	private static void unregisterNetworkLocked() {
		// Exceptions while unregistering are ignored, and all fields are cleared regardless, so
		// the next start registers from scratch.
		if (networkCallbackRegistered && connectivityManager != null && networkCallback != null) {
			try {
				connectivityManager.unregisterNetworkCallback(networkCallback);
			} catch (RuntimeException ignored) {
			}
		}

		if (legacyNetworkRegistered && legacyNetworkReceiver != null && applicationContext != null) {
			try {
				applicationContext.unregisterReceiver(legacyNetworkReceiver);
			} catch (RuntimeException ignored) {
			}
		}

		networkCallbackRegistered = false;
		legacyNetworkRegistered = false;
		networkCallback = null;
		legacyNetworkReceiver = null;
		connectivityManager = null;
	}
	// endregion

	// region Cellular signal

	private static void registerCellularSignalLocked() {
		telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager) return;

		try {
			// API 31 and later use a TelephonyCallback on the main executor; API 23 to 30 use
			// PhoneStateListener. Below API 23 nothing is registered and cellularSignal stays at
			// 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				api31SignalCallback = new Api31SignalCallback();
				telephonyManager.registerTelephonyCallback(applicationContext.getMainExecutor(), api31SignalCallback);
				telephonyCallbackRegistered = true;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				phoneStateListener = new PhoneStateListener() {
					@Override
					public void onSignalStrengthsChanged(SignalStrength signalStrength) {
						updateCellularSignal(signalStrength);
					}
				};
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				phoneListenerRegistered = true;
			}
		} catch (RuntimeException exception) {
			phoneListenerRegistered = false;
			telephonyCallbackRegistered = false;
			phoneStateListener = null;
			api31SignalCallback = null;
		}
	}

	private static void unregisterCellularSignalLocked() {
		if (telephonyManager != null) {
			try {
				// Unregistration follows the same API branch and success flags as registration.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && telephonyCallbackRegistered && api31SignalCallback != null) {
					telephonyManager.unregisterTelephonyCallback(api31SignalCallback);
				} else if (phoneListenerRegistered && phoneStateListener != null) {
					telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				}
			} catch (RuntimeException ignored) {
			}
		}

		phoneListenerRegistered = false;
		telephonyCallbackRegistered = false;
		phoneStateListener = null;
		api31SignalCallback = null;
		telephonyManager = null;
	}

	private static void updateCellularSignal(SignalStrength signalStrength) {
		// SignalStrength.getLevel needs API 23, hence the version guard.
		if (null == signalStrength || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

		synchronized (LOCK) {
			// The cellular level is always cached, but it is published only while the connection
			// is mobile data.
			cellularSignal = clampSignal(signalStrength.getLevel());
			if (currentNetworkType == NETWORK_DATA) {
				publishNetworkLocked();
			}
		}
	}

	private static int clampSignal(int signal) {
		// Keeps values within 0 to 4: for example, 7 becomes 4 and -1 becomes 0.
		return Math.max(NOSIGNAL, Math.min(MAX_SIGNAL, signal));
	}
	// endregion

	// region JNI.
	private static final int BATTERY_STATE_NOT_CHARGING = 0;
	private static final int BATTERY_STATE_CHARGING = 1;

	private static final int MAX_BATTERY = 100;
	private static final int WIFI_SIGNAL_LEVELS = 5;

	private static final int MAX_SIGNAL = 4;
	private static final int NOSIGNAL = 0;

	/** Invia al codice nativo il tipo di rete e il livello del segnale della connessione in uso. */
	private static void publishNetworkLocked() {
		int signal;
		// For example, Wi-Fi with wifiSignal 3 sends refreshNetworkInfo(2, 3). Any unrecognized
		// type is normalized to none, with signal 0.
		if (currentNetworkType == NETWORK_WIFI) {
			signal = wifiSignal;
		} else if (currentNetworkType == NETWORK_DATA) {
			signal = cellularSignal;
		} else {
			signal = NOSIGNAL;
			currentNetworkType = NETWORK_NONE;
		}

		JNILibrary.refreshNetworkInfo(currentNetworkType, clampSignal(signal));
	}

	/**
	 * Created only on API 31 and later; it forwards to the same updateCellularSignal used by the
	 * older listener.
	 */
	private static final class Api31SignalCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
		private Api31SignalCallback() {
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			updateCellularSignal(signalStrength);
		}
	}
	// endregion
}
