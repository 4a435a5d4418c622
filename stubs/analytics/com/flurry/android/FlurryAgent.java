package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics library, which can't be had here: it only logs what the app reports.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * The key is ignored, unlike in Flurry's agent.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.v(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.v(TAG, "event " + eventId + " " + parameters);
	}
}
