/*
 * Builds the Godot activity wrapper, creates each plugin named in the manifest meta-data by
 * reflection, and drives TapRewardBridge through one rewarded play. Signals come back through
 * godot.connected. The plugin's work runs only while the main looper is idled, so the loop below
 * advances time until the play ends.
 */
package cn.elteren.midlife;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part (loads the plugins that the manifest registers), then what a
 * game's script does for one reward. Run: mvn -q test -Dtest=GodotHostExample -Dreward.id=… -Dreward.fen=…
 */
@RunWith(RobolectricTestRunner.class)
public class GodotHostExample {
	/**
	 * For each meta-data key with the plugin v2 prefix, this creates the class named by the key's
	 * value through its constructor that takes one Godot. The map key is the text after the
	 * 26-character prefix. Reflection failures propagate.
	 */
	static Map<String, GodotPlugin> loadPlugins(Godot godot) throws Exception {
		Activity activity = godot.getActivity();
		Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		Map<String, GodotPlugin> plugins = new HashMap<>();
		for (String key : meta.keySet()) {
			if (key.startsWith("org.godotengine.plugin.v2."))
				plugins.put(key.substring(26), (GodotPlugin) Class.forName(meta.getString(key)).getConstructor(Godot.class).newInstance(godot));
		}
		return plugins;
	}

	@Test
	public void playOneReward() throws Exception {
		Godot godot = new Godot(Robolectric.buildActivity(Activity.class).setup().get());
		TapRewardBridge plugin = (TapRewardBridge) loadPlugins(godot).get("TapRewardBridge");
		// A one-element array lets the lambda record the latest event kind, which is args[0].
		String[] last = {""};
		godot.connected = (name, args) -> {
			System.out.println(name + ": " + args[0] + " " + args[1] + " " + args[2]);
			last[0] = (String) args[0];
		};
		System.out.println("isConfigured: " + plugin.isConfigured() + ", isTestMode: " + plugin.isTestMode());
		plugin.setConsent(true);
		plugin.requestReward(System.getProperty("reward.id", "reward-1"), Integer.getInteger("reward.fen", 100));
		// Each step advances one second. The loop stops on a finished or error event, or after 60
		// seconds.
		for (int second = 0; second < 60 && !last[0].equals("finished") && !last[0].equals("error"); second++)
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		String verified = plugin.pendingVerified();
		System.out.println("pendingVerified: " + verified);
		// A verified receipt blocks later requests as busy until its id is acknowledged.
		plugin.acknowledge(verified);
		plugin.onMainDestroy();
	}
}
