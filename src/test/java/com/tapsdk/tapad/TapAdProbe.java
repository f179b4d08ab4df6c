package com.tapsdk.tapad;

/** Reads what the ad stand-in received, and answers in the SDK's place where its plain play does not. */
public final class TapAdProbe {
	public static String received() {
		AdRequest request = TapAdNative.lastAd.request;
		return request.rewardName + " " + request.rewardAmount + " " + request.extra1;
	}

	public static void loadError(int code) {
		TapAdNative.lastListener.onError(code, "");
	}

	public static void verify(boolean valid, int code) {
		TapRewardVideoAd ad = TapAdNative.lastAd;
		ad.listener.onRewardVerify(ad, valid, ad.request.rewardAmount, ad.request.rewardName, code, "");
	}

	public static void close() {
		TapAdNative.lastAd.listener.onAdClose(TapAdNative.lastAd);
	}
}
