// Stand-in for the phone: under Robolectric it sets the device's state from system properties
// (battery.level, battery.scale, battery.status: charging, discharging or full; network: wifi,
// mobile or none; signal: 0 to 4), then drives RenderActivity through create, start and resume,
// opens and closes the soft keyboard, and pauses and destroys it. Run: mvn test -Dtest=Launcher
package com.meldaza.saolden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		Application application = RuntimeEnvironment.getApplication();
		String status = System.getProperty("battery.status", "charging");
		application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery.level", 80))
				.putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("battery.scale", 100))
				.putExtra(BatteryManager.EXTRA_STATUS, "full".equals(status) ? BatteryManager.BATTERY_STATUS_FULL
						: "charging".equals(status) ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));

		String network = System.getProperty("network", "wifi");
		int signal = Integer.getInteger("signal", 3);
		ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		if (!"none".equals(network)) {
			shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			shadowOf(capabilities).addTransportType("wifi".equals(network) ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
		}
		shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
		ShadowWifiManager.setSignalLevelInPercent(signal / 4f);

		ActivityController<RenderActivity> controller = Robolectric.buildActivity(RenderActivity.class).setup();
		signal(signal);

		View contentView = controller.get().findViewById(android.R.id.content);
		int height = contentView.getHeight();
		layOut(contentView, height - 300);
		layOut(contentView, height);
		controller.pause().destroy();
	}

	/** Consegna ai callback della telefonia registrati un segnale mobile del livello dato. */
	static void signal(int level) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSignalStrength(new SignalStrength() {
			@Override
			public int getLevel() {
				return level;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Dispone la vista con l'altezza data, come fa la tastiera che si apre o si chiude. */
	static void layOut(View view, int height) {
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + height);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
	}
}
