// Stand-in for the TapTap ad SDK's TapAdNative: it loads a rewarded video for a request and answers
// on a later turn of the main looper.
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

public class TapAdNative {
	/** The listener of the last load and the last ad loaded, as the SDK holds them. */
	static RewardVideoAdListener lastListener;
	static TapRewardVideoAd lastAd;

	public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
		lastListener = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!TapAdSdk.isInitialized()) {
				listener.onError(1, "not initialized");
			} else if (request.spaceId <= 0) {
				listener.onError(2, "invalid space id");
			} else {
				TapRewardVideoAd ad = lastAd = new TapRewardVideoAd(request);
				listener.onRewardVideoAdLoad(ad);
				listener.onRewardVideoCached(ad);
			}
		});
	}

	public interface RewardVideoAdListener {
		void onRewardVideoAdLoad(TapRewardVideoAd ad);

		void onRewardVideoCached(TapRewardVideoAd ad);

		void onError(int code, String message);
	}
}
