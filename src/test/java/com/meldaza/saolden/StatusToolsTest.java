/*
 * Checks what the status reading started by RenderActivity reports to the native code, read from
 * the last arguments ShadowJNILibrary kept. Battery goes as (state, percent), with charging and
 * full both state 1. Network goes as (type, level): 0 for no usable connection, 1 for mobile, 2
 * for wifi. Device state is set through shadows before the activity is built, and changes arrive
 * by broadcasts, the registered network callback and Launcher.signal.
 */
package com.meldaza.saolden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatusToolsTest {
	private final Application application = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
	/**
	 * This is the default active network, reused in every callback so that it matches the network
	 * being watched.
	 */
	private final Network network = connectivityManager.getActiveNetwork();

	/**
	 * ShadowJNILibrary keeps its arrays in static fields that outlive a test, so they are emptied
	 * here; assertNull then sees only this test's calls.
	 */
	@Before
	public void clearReceived() {
		ShadowJNILibrary.battery = null;
		ShadowJNILibrary.network = null;
	}

	/**
	 * Ends the reading each test's activity began, since most tests never pause or destroy the
	 * activity.
	 */
	@After
	public void stopReading() {
		StatusTools.endReadStatus();
	}

	@Test
	public void batteryIsPublishedFromTheStickyIntentAndLaterOnes() {
		// The sticky intent already exists when the activity starts, so the first value comes from
		// it: 37 of a scale of 50 is 74 percent, and charging gives state 1.
		application.sendStickyBroadcast(battery(37, 50, BatteryManager.BATTERY_STATUS_CHARGING));
		Robolectric.buildActivity(RenderActivity.class).setup();
		assertArrayEquals(new int[] { 1, 74 }, ShadowJNILibrary.battery);

		// Discharging gives state 0 at 80 of 100.
		broadcast(battery(80, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertArrayEquals(new int[] { 0, 80 }, ShadowJNILibrary.battery);
	}

	@Test
	public void batteryRules() {
		Robolectric.buildActivity(RenderActivity.class).setup();
		broadcast(battery(100, 100, BatteryManager.BATTERY_STATUS_FULL));
		assertArrayEquals(new int[] { 1, 100 }, ShadowJNILibrary.battery);

		ShadowJNILibrary.battery = null;
		// With no level extra, and then with a scale of 0, nothing is published.
		broadcast(battery(null, 100, BatteryManager.BATTERY_STATUS_FULL));
		broadcast(battery(50, 0, BatteryManager.BATTERY_STATUS_FULL));
		assertNull(ShadowJNILibrary.battery);
	}

	@Test
	public void wifiWithInternetSendsItsLevel() {
		setCapabilities(NetworkCapabilities.TRANSPORT_WIFI, true);
		// Half of the wifi signal range gives level 2, sent with type 2.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		Robolectric.buildActivity(RenderActivity.class).setup();
		assertArrayEquals(new int[] { 2, 2 }, ShadowJNILibrary.network);
	}

	@Test
	public void mobileSignalIsPublishedOnlyWhileMobileDataIsInUse() {
		setCapabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true);
		Robolectric.buildActivity(RenderActivity.class).setup();
		// Mobile data publishes type 1 with the level from the delivered signal strength.
		Launcher.signal(3);
		assertArrayEquals(new int[] { 1, 3 }, ShadowJNILibrary.network);

		// Once the network turns to wifi, mobile signal changes publish nothing.
		networkCallback().onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, true));
		ShadowJNILibrary.network = null;
		Launcher.signal(1);
		assertNull(ShadowJNILibrary.network);
	}

	@Test
	public void networkRules() {
		Robolectric.buildActivity(RenderActivity.class).setup();
		ConnectivityManager.NetworkCallback callback = networkCallback();
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, true));
		// Wifi without the internet capability publishes no connection. So does ethernet, even
		// with internet.
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, false));
		assertArrayEquals(new int[] { 0, 0 }, ShadowJNILibrary.network);
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true));
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_ETHERNET, true));
		assertArrayEquals(new int[] { 0, 0 }, ShadowJNILibrary.network);

		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true));
		ShadowJNILibrary.network = null;
		// Losing a network other than the watched one is ignored; losing the watched one publishes
		// no connection.
		callback.onLost(ShadowNetwork.newInstance(12345));
		assertNull(ShadowJNILibrary.network);
		callback.onLost(network);
		assertArrayEquals(new int[] { 0, 0 }, ShadowJNILibrary.network);
	}

	@Test
	public void pauseUnregistersEverythingAndPublishesNoConnection() {
		setCapabilities(NetworkCapabilities.TRANSPORT_CELLULAR, true);
		ActivityController<RenderActivity> controller = Robolectric.buildActivity(RenderActivity.class).setup();
		ConnectivityManager.NetworkCallback callback = networkCallback();
		// Pausing publishes no connection and drops the battery receiver and every network
		// callback.
		controller.pause();
		assertArrayEquals(new int[] { 0, 0 }, ShadowJNILibrary.network);
		assertFalse(shadowOf(application).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());

		ShadowJNILibrary.network = null;
		// A callback kept from before the pause and a new signal both publish nothing.
		callback.onCapabilitiesChanged(network, capabilities(NetworkCapabilities.TRANSPORT_WIFI, true));
		Launcher.signal(4);
		assertNull(ShadowJNILibrary.network);
		// Un callback della telefonia ancora registrato avrebbe conservato il livello quattro.
		controller.resume();
		// Resume reads the network again, still cellular from setCapabilities, and publishes type
		// 1 with level 0.
		assertArrayEquals(new int[] { 1, 0 }, ShadowJNILibrary.network);

		controller.pause();
		ShadowJNILibrary.network = null;
		controller.destroy();
		assertNull(ShadowJNILibrary.network);
	}

	@Test
	public void olderAndroidUsesTheConnectivityReceiverAndPhoneStateListener() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to M so the older path runs, which reads the active NetworkInfo and
		// rereads it on the connectivity broadcast.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
		try {
			shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			Robolectric.buildActivity(RenderActivity.class).setup();
			Launcher.signal(2);
			assertArrayEquals(new int[] { 1, 2 }, ShadowJNILibrary.network);

			shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			ShadowWifiManager.setSignalLevelInPercent(0.75f);
			broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Three quarters of the wifi range gives level 3.
			assertArrayEquals(new int[] { 2, 3 }, ShadowJNILibrary.network);
			// Ended here while SDK_INT still reads M, before the finally block restores it and
			// before the @After call runs.
			StatusTools.endReadStatus();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	private static Intent battery(Integer level, int scale, int status) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
		// A null level leaves the level extra out entirely, which is not the same as sending 0.
		return level == null ? intent : intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
	}

	private void broadcast(Intent intent) {
		application.sendBroadcast(intent);
		// Idling the main looper runs the receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NetworkCapabilities capabilities(int transport, boolean internet) {
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(transport);
		if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		return capabilities;
	}

	private void setCapabilities(int transport, boolean internet) {
		// Set on the active network before the activity is built, so its first reading sees this
		// transport.
		shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities(transport, internet));
	}

	private ConnectivityManager.NetworkCallback networkCallback() {
		// Takes the first callback the shadow holds; the activity must have registered one, or
		// next() throws.
		return shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();
	}
}
