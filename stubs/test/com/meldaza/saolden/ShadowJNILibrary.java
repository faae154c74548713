// Stand-in for the game's native library (libmain.so), which implements JNILibrary's native
// methods and is not in this project: a Robolectric shadow that prints each call on a line of its
// own and keeps the last arguments of each, for the tests to read (null until called).
package com.meldaza.saolden;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNILibrary.class)
public class ShadowJNILibrary {
	public static int[] keyboard;
	public static int[] network;
	public static int[] battery;

	@Implementation
	protected static void callbackKeyboardChange(int keyCode, int keyState) {
		keyboard = received("callbackKeyboardChange", keyCode, keyState);
	}

	@Implementation
	protected static void refreshNetworkInfo(int networkType, int networkSignal) {
		network = received("refreshNetworkInfo", networkType, networkSignal);
	}

	@Implementation
	protected static void refreshBatteryInfo(int batteryState, int batteryPercent) {
		battery = received("refreshBatteryInfo", batteryState, batteryPercent);
	}

	private static int[] received(String method, int first, int second) {
		System.out.println("JNILibrary." + method + "(" + first + ", " + second + ")");
		return new int[] { first, second };
	}
}
