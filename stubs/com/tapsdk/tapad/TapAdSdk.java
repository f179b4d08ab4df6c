// Stand-in for the TapTap ad SDK's entry point: init keeps the config and finishes on a later turn
// of the main looper.
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapAdSdk {
	private static TapAdConfig config;

	public static void init(Context context, TapAdConfig config) {
		new Handler(Looper.getMainLooper()).post(() -> TapAdSdk.config = config);
	}

	public static void putMediaGlobalSettings(String key, String value) {
		// The stand-in serves no personalised ads, so no setting changes what it serves.
	}

	public static boolean isInitialized() {
		return config != null;
	}
}
