/*
 * Stand-in for FlurryAgent of the Flurry analytics SDK, a remote analytics service this build does
 * not reach. Written from this app's calls only: it sends nothing and only logs the session's
 * start and end.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent(stand-in)";

	private FlurryAgent() {
	}

	/** The key is not logged: it names the app's account on the service. */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getName());
	}
}
