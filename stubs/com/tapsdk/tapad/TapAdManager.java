// Stand-in for the TapTap ad SDK's TapAdManager: it makes the loaders of ads.
package com.tapsdk.tapad;

import android.app.Activity;

public class TapAdManager {
	private static final TapAdManager INSTANCE = new TapAdManager();

	public static TapAdManager get() {
		return INSTANCE;
	}

	public TapAdNative createAdNative(Activity activity) {
		return new TapAdNative();
	}
}
