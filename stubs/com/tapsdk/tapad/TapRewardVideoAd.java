// Stand-in for the TapTap ad SDK's rewarded video ad: it plays, on later turns of the main looper,
// as a viewer who watches the whole video would, and grants the reward that its request promised.
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapRewardVideoAd {
	private static final long VIDEO_MILLIS = 30000;
	final AdRequest request;
	RewardAdInteractionListener listener;
	private boolean valid = true;

	TapRewardVideoAd(AdRequest request) {
		this.request = request;
	}

	public boolean isValid() {
		return valid;
	}

	public void dispose() {
		valid = false;
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	public void showRewardVideoAd(Activity activity) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> {
			listener.onAdShow(this);
			listener.onAdValidShow(this);
		});
		main.postDelayed(() -> {
			if (!valid)
				return;
			listener.onVideoComplete(this);
			listener.onRewardVerify(this, true, request.rewardAmount, request.rewardName, 0, "");
			listener.onAdClose(this);
		}, VIDEO_MILLIS);
	}

	public interface RewardAdInteractionListener {
		void onAdShow(TapRewardVideoAd ad);

		void onAdValidShow(TapRewardVideoAd ad);

		void onAdClick(TapRewardVideoAd ad);

		void onRewardVerify(TapRewardVideoAd ad, boolean valid, int amount, String name, int code, String info);

		void onVideoError(TapRewardVideoAd ad);

		void onVideoComplete(TapRewardVideoAd ad);

		void onSkippedVideo(TapRewardVideoAd ad);

		void onAdClose(TapRewardVideoAd ad);
	}
}
