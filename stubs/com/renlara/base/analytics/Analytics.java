/*
 * STAND-IN for the outside analytics service, which can't be had here.
 * Each call writes its arguments to Logcat and does nothing else; it makes no network call.
 */
package com.renlara.base.analytics;

import android.util.Log;

public class Analytics {

	private static final String TAG = "Analytics";

	public static void trackScreen(String screenName) {
		Log.d(TAG, "screen " + screenName);
	}

	public static void trackScreen(String screenName, String subScreen) {
		Log.d(TAG, "screen " + screenName + " / " + subScreen);
	}

	public static void trackEvent(String category, String action) {
		Log.d(TAG, "event " + category + " / " + action);
	}

	public static void logEvent(String name, String value, boolean nonInteraction) {
		Log.d(TAG, "log " + name + ": " + value + " (" + nonInteraction + ")");
	}
}
