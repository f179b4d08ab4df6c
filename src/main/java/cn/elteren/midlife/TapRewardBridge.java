/*
 * Runs one rewarded video ad at a time through the Tap ad SDK as a Godot Android plugin, and
 * reports each step to the game as an "ad_event" signal carrying a type, the request id and a
 * detail string. Settings come from a JSON asset read in the constructor; requests need consent
 * and a complete configuration. Each request moves through lazy SDK init, polling until the SDK is
 * ready, loading, waiting for the activity to be resumed, showing, and then finish or fail. The
 * request flow's state changes are posted to the main looper, and a verified reward id is stored
 * in preferences until the game acknowledges it.
 */
package cn.elteren.midlife;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONObject;

public final class TapRewardBridge extends GodotPlugin {
	private final Handler ui = new Handler(Looper.getMainLooper());
	private final SharedPreferences receipt;
	private JSONObject config = new JSONObject();
	private TapAdNative loader;
	private TapRewardVideoAd reward;
	/**
	 * allowed mirrors consent; showRequested becomes true once the show call is made, after which
	 * cancels, consent withdrawal and load errors are ignored; closed and verified track the two
	 * events that together end a shown ad.
	 */
	private boolean allowed = false, initialized = false, resumed = true, showing = false, showRequested = false, closed = false, verified = false;
	/**
	 * Set when a request starts; the 10 second SDK init wait is measured from here.
	 */
	private long started;
	/**
	 * Id of the running request, empty when idle; callbacks compare their captured id with it, so
	 * late callbacks from an ended request do nothing.
	 */
	private String active = "";

	public TapRewardBridge(Godot godot) {
		super(godot);
		Context app = godot.getActivity().getApplicationContext();
		// Holds the "verified" id so a granted reward survives a restart until acknowledge clears
		// it.
		receipt = app.getSharedPreferences("tapadn_reward_receipt", Context.MODE_PRIVATE);
		// If the asset is missing or not valid JSON, config stays an empty object, so isConfigured
		// returns false and every request reports "unavailable".
		try (InputStream stream = app.getAssets().open("tapadn.json")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[2048];
			for (int size = stream.read(chunk); size != -1; size = stream.read(chunk)) {
				bytes.write(chunk, 0, size);
			}
			config = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception ignored) {
		}
	}

	@Override
	public String getPluginName() {
		return "TapRewardBridge";
	}

	@Override
	public Set<SignalInfo> getPluginSignals() {
		return Collections.singleton(new SignalInfo("ad_event", String.class, String.class, String.class));
	}

	private void event(String type, String id, String detail) {
		emitSignal("ad_event", type, id, detail);
	}

	@UsedByGodot
	public boolean isConfigured() {
		// All five checks must hold; for example a config with enabled true but media_id 0 is
		// rejected.
		return config.optBoolean("enabled") && config.optLong("media_id") > 0 && !config.optString("media_name").isEmpty() && !config.optString("media_key").isEmpty() && config.optLong("reward_space_id") > 0;
	}

	@UsedByGodot
	public String pendingVerified() {
		return receipt.getString("verified", "");
	}

	@UsedByGodot
	public boolean isTestMode() {
		// Reports test mode when the key is absent.
		return config.optBoolean("test_mode", true);
	}

	@UsedByGodot
	public void acknowledge(String id) {
		// A non-matching id leaves the receipt in place, so new requests keep getting "busy".
		if (id.equals(pendingVerified()))
			receipt.edit().remove("verified").commit();
	}

	@UsedByGodot
	public void setConsent(boolean accepted) {
		ui.post(() -> {
			allowed = accepted;
			// Withdrawing consent cancels a request only before the show call; an ad already
			// opening runs on.
			if (!accepted && !showRequested)
				cancelInternal(active);
		});
	}

	@UsedByGodot
	public void cancel(String id) {
		ui.post(() -> cancelInternal(id));
	}

	private void cancelInternal(String id) {
		// A cancel that arrives after the show call, or one for another id or while nothing runs,
		// does nothing.
		if (!id.isEmpty() && id.equals(active) && !showRequested) {
			active = "";
			dispose();
			event("cancelled", id, "");
		}
	}

	@UsedByGodot
	public void requestReward(String id, int fen) {
		requestRewardWithName(id, fen, "游戏现金");
	}

	@UsedByGodot
	public void requestSettlementReward(String id, int fen) {
		requestRewardWithName(id, fen, "游戏分（100分=1元）");
	}

	private void requestRewardWithName(String id, int fen, String rewardName) {
		ui.post(() -> {
			if (!allowed || !isConfigured()) {
				event("error", id, "unavailable");
				return;
			}
			if (fen <= 0) {
				event("error", id, "invalid_reward");
				return;
			}
			// Busy while a request runs or while a verified reward has not been acknowledged.
			if (!active.isEmpty() || !pendingVerified().isEmpty()) {
				event("error", id, "busy");
				return;
			}
			active = id;
			showing = false;
			showRequested = false;
			closed = false;
			verified = false;
			started = SystemClock.elapsedRealtime();
			try {
				// The SDK is initialised once per plugin instance, with a controller that denies
				// every device data permission it is asked about.
				if (!initialized) {
					TapAdConfig sdkConfig = new TapAdConfig.Builder().withMediaId(config.optLong("media_id")).withMediaName(config.optString("media_name")).withMediaKey(config.optString("media_key")).enableDebug(config.optBoolean("debug", false)).shakeEnabled(false).withCustomController(new TapAdCustomController() {
						@Override
						public boolean isCanUsePhoneState() {
							return false;
						}

						@Override
						public boolean isCanUseWifiState() {
							return false;
						}

						@Override
						public boolean isCanUseWriteExternal() {
							return false;
						}

						@Override
						public boolean isCanUseLocation() {
							return false;
						}

						@Override
						public boolean isCanUseOaid() {
							return false;
						}

						@Override
						public boolean isCanUseAndroidId() {
							return false;
						}

						@Override
						public boolean alist() {
							return false;
						}

						@Override
						public boolean isCanUseSsid() {
							return false;
						}

						@Override
						public boolean isCanUseBssid() {
							return false;
						}

						@Override
						public boolean isCanUsePhoneMacAddress() {
							return false;
						}

						@Override
						public boolean isCanUseSensor() {
							return false;
						}
					}).build();
					TapAdSdk.init(getActivity().getApplicationContext(), sdkConfig);
					TapAdSdk.putMediaGlobalSettings("personal_ads_type", "0");
					initialized = true;
				}
				loadWhenInitialized(id, fen, rewardName);
			} catch (Exception exception) {
				fail(id, "init_failed");
			}
			// Watchdog: after 20 seconds, a request whose ad neither reported onAdShow nor closed
			// fails with "load_timeout"; if the request already ended, active no longer matches
			// and nothing happens.
			ui.postDelayed(() -> {
				if (id.equals(active) && !showing && !closed)
					fail(id, "load_timeout");
			}, 20000);
		});
	}

	private void loadWhenInitialized(String id, int fen, String rewardName) {
		if (!id.equals(active))
			return;
		if (!TapAdSdk.isInitialized()) {
			// Polls every 100 ms; about 100 polls fit before "init_timeout".
			if (SystemClock.elapsedRealtime() - started > 10000) {
				fail(id, "init_timeout");
				return;
			}
			ui.postDelayed(() -> loadWhenInitialized(id, fen, rewardName), 100);
			return;
		}
		if (loader == null)
			loader = TapAdManager.get().createAdNative(getActivity());
		// The reward amount in fen and the request id (as extra1) travel with the ad request.
		AdRequest request = new AdRequest.Builder().withSpaceId(config.optLong("reward_space_id")).withRewardName(rewardName).withRewardAmount(fen).withExtra1(id).build();
		loader.loadRewardVideoAd(request, new TapAdNative.RewardVideoAdListener() {
			@Override
			public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
			}

			@Override
			public void onRewardVideoCached(TapRewardVideoAd ad) {
				ui.post(() -> {
					// An ad cached for an ended request, or after consent was withdrawn, is
					// disposed instead of shown.
					if (!id.equals(active) || !allowed) {
						ad.dispose();
						return;
					}
					// A second cached callback after the show call is ignored.
					if (showRequested)
						return;
					reward = ad;
					showWhenResumed(id);
				});
			}

			@Override
			public void onError(int code, String message) {
				ui.post(() -> {
					if (!showRequested)
						fail(id, "load_" + code);
				});
			}
		});
	}

	private void showWhenResumed(String id) {
		if (!id.equals(active) || showRequested)
			return;
		// Retries every 200 ms while the activity is paused; if it never resumes, the 20 second
		// watchdog ends the request.
		if (!resumed) {
			ui.postDelayed(() -> showWhenResumed(id), 200);
			return;
		}
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || reward == null || !reward.isValid()) {
			fail(id, "expired");
			return;
		}
		reward.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
			@Override
			public void onAdShow(TapRewardVideoAd ad) {
				ui.post(() -> {
					if (id.equals(active)) {
						showing = true;
						event("shown", id, "");
					}
				});
			}

			@Override
			public void onAdValidShow(TapRewardVideoAd ad) {
			}

			@Override
			public void onAdClick(TapRewardVideoAd ad) {
			}

			@Override
			public void onRewardVerify(TapRewardVideoAd ad, boolean valid, int amount, String name, int code, String info) {
				ui.post(() -> {
					if (!id.equals(active) || verified)
						return;
					// The receipt is committed synchronously before "verified" is emitted; if the
					// commit fails, verified stays false, so a later verify callback can try
					// again.
					if (valid) {
						if (!receipt.edit().putString("verified", id).commit()) {
							event("error", id, "receipt_save_failed");
							return;
						}
						verified = true;
						event("verified", id, "");
						// Close came first, so verification completes the request now.
						if (closed)
							finish(id);
					} else {
						event("rejected", id, "verify_" + code);
					}
				});
			}

			@Override
			public void onVideoError(TapRewardVideoAd ad) {
				ui.post(() -> {
					if (id.equals(active))
						event("video_error", id, "");
				});
			}

			@Override
			public void onVideoComplete(TapRewardVideoAd ad) {
			}

			@Override
			public void onSkippedVideo(TapRewardVideoAd ad) {
				ui.post(() -> {
					if (id.equals(active))
						event("skipped", id, "");
				});
			}

			@Override
			public void onAdClose(TapRewardVideoAd ad) {
				ui.post(() -> {
					if (!id.equals(active) || closed)
						return;
					closed = true;
					showing = false;
					event("closed", id, "");
					// Without verification, close waits 15 seconds for a late verify callback,
					// which then finishes at once; the delayed finish then finds active cleared
					// and does nothing.
					if (verified)
						finish(id);
					else
						ui.postDelayed(() -> finish(id), 15000);
				});
			}
		});
		// Set before calling show, so a cancel posted meanwhile cannot tear down an ad that is
		// opening.
		showRequested = true;
		event("opening", id, "");
		try {
			reward.showRewardVideoAd(activity);
		} catch (Exception exception) {
			fail(id, "show_failed");
		}
	}

	/**
	 * Resets the request and disposes the ad before emitting, so a handler reacting to the error
	 * can start a new request straight away.
	 */
	private void fail(String id, String reason) {
		if (!id.equals(active))
			return;
		active = "";
		showing = false;
		showRequested = false;
		dispose();
		event("error", id, reason);
	}

	private void finish(String id) {
		if (!id.equals(active))
			return;
		active = "";
		showing = false;
		showRequested = false;
		dispose();
		event("finished", id, "");
	}

	private void dispose() {
		if (reward != null) {
			reward.dispose();
			reward = null;
		}
	}

	@Override
	public void onMainPause() {
		// Read by showWhenResumed to hold the show until the activity is in front.
		resumed = false;
	}

	@Override
	public void onMainResume() {
		resumed = true;
	}

	@Override
	public void onMainDestroy() {
		// Clearing active turns any SDK callback that still arrives into a no-op, and removing
		// callbacks drops pending retries and timeouts.
		active = "";
		ui.removeCallbacksAndMessages(null);
		dispose();
	}
}
