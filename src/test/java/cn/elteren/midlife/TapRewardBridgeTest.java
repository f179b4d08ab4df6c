/*
 * Tests TapRewardBridge's request rules and signal order. Each test loads the plugin fresh with
 * consent given. Each signal is recorded as one trimmed line of its three arguments. Simulated
 * time moves only through run, which idles the main looper. TapAdProbe reads what the SDK was
 * asked for. It also injects the load errors, verification answers and closes that a normal play
 * never produces.
 */
package cn.elteren.midlife;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tapsdk.tapad.TapAdProbe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.godotengine.godot.Godot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapRewardBridgeTest {
	private final List<String> events = new ArrayList<>();
	private Godot godot;
	private TapRewardBridge plugin;

	@Before
	public void setUp() throws Exception {
		godot = new Godot(Robolectric.buildActivity(Activity.class).setup().get());
		// Trimming drops the trailing space when the third argument is empty, so "opening r1 " is
		// recorded as "opening r1".
		godot.connected = (name, args) -> events.add((args[0] + " " + args[1] + " " + args[2]).trim());
		plugin = load();
		plugin.setConsent(true);
	}

	private TapRewardBridge load() throws Exception {
		return (TapRewardBridge) GodotHostExample.loadPlugins(godot).get("TapRewardBridge");
	}

	private static void run(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The five signals of a full play, in order.
	 */
	private static List<String> play(String id) {
		return List.of("opening " + id, "shown " + id, "verified " + id, "closed " + id, "finished " + id);
	}

	@Test
	public void registersUnderItsNameWithShippedSettings() {
		assertEquals("TapRewardBridge", plugin.getPluginName());
		assertTrue(plugin.isConfigured());
		assertTrue(plugin.isTestMode());
	}

	@Test
	public void cashRewardPlaysToFinishedAndKeepsReceipt() {
		plugin.requestReward("r1", 150);
		// Forty seconds covers the 30-second video of TapRewardVideoAd.
		run(40);
		assertEquals(play("r1"), events);
		assertEquals("r1", plugin.pendingVerified());
		// The SDK saw the cash reward's name, the amount 150, and the request id as extra1.
		assertEquals("游戏现金 150 r1", TapAdProbe.received());
	}

	@Test
	public void settlementRewardReachesSdkWithItsOwnName() {
		plugin.requestSettlementReward("s1", 250);
		run(40);
		assertEquals(play("s1"), events);
		assertEquals("游戏分（100分=1元） 250 s1", TapAdProbe.received());
	}

	@Test
	public void cancelBeforeShowEndsRequestAndNextOneRuns() {
		plugin.requestReward("c1", 100);
		// Cancelling before the looper turns gives only "cancelled c1", with no opening signal.
		plugin.cancel("c1");
		run(40);
		plugin.requestReward("c2", 100);
		run(40);
		List<String> expected = new ArrayList<>(List.of("cancelled c1"));
		expected.addAll(play("c2"));
		assertEquals(expected, events);
	}

	@Test
	public void receiptOutlivesInstanceAndBlocksUntilAcknowledged() throws Exception {
		plugin.requestReward("r1", 100);
		run(40);
		// Reloading gives a new instance, yet r1's receipt is still pending. subList(5) skips r1's
		// five play signals. acknowledge("other") does not match, so r3 is refused too. Only
		// acknowledge("r1") lets r4 open.
		plugin = load();
		plugin.setConsent(true);
		plugin.requestReward("r2", 100);
		run(1);
		plugin.acknowledge("other");
		plugin.requestReward("r3", 100);
		run(1);
		plugin.acknowledge("r1");
		plugin.requestReward("r4", 100);
		run(1);
		assertEquals(List.of("error r2 busy", "error r3 busy", "opening r4", "shown r4"), events.subList(5, events.size()));
		assertEquals("", plugin.pendingVerified());
	}

	@Test
	public void pauseHoldsShowAndDestroyDropsPending() {
		// While paused, not even "opening" is signalled. After destroy, 60 seconds bring no
		// verified, closed or finished signal.
		plugin.onMainPause();
		plugin.requestReward("p1", 100);
		run(5);
		assertEquals(List.of(), events);
		plugin.onMainResume();
		run(1);
		plugin.onMainDestroy();
		run(60);
		assertEquals(List.of("opening p1", "shown p1"), events);
	}

	@Test
	public void requestsNeedConsentPositiveAmountAndNoneRunning() {
		plugin.setConsent(false);
		plugin.requestReward("g1", 100);
		plugin.setConsent(true);
		plugin.requestReward("g2", 0);
		plugin.requestReward("g3", 100);
		plugin.requestReward("g4", 100);
		run(1);
		// Refusals are emitted during the call, so they come before g3's opening and shown, which
		// need a looper turn.
		assertEquals(List.of("error g1 unavailable", "error g2 invalid_reward", "error g4 busy", "opening g3", "shown g3"), events);
	}

	@Test
	public void withdrawnConsentCancelsOnlyBeforeShowIsAsked() {
		plugin.requestReward("w1", 100);
		// Withdrawing consent before the looper turns cancels w1. Once w2 is shown, withdrawing
		// consent no longer stops it.
		plugin.setConsent(false);
		run(1);
		plugin.setConsent(true);
		plugin.requestReward("w2", 100);
		run(1);
		plugin.setConsent(false);
		run(40);
		List<String> expected = new ArrayList<>(List.of("cancelled w1"));
		expected.addAll(play("w2"));
		assertEquals(expected, events);
	}

	@Test
	public void loadErrorOrNoShowWithin20sFailsTheRequest() {
		plugin.onMainPause();
		plugin.requestReward("e1", 100);
		run(1);
		// Error code 7 becomes "load_7". The plugin is still paused, so e2 is never shown and
		// fails as "load_timeout" within the 25 seconds.
		TapAdProbe.loadError(7);
		run(1);
		plugin.requestReward("e2", 100);
		run(25);
		assertEquals(List.of("error e1 load_7", "error e2 load_timeout"), events);
	}

	@Test
	public void refusedOrLateVerificationStillEndsThePlay() {
		plugin.requestReward("v1", 100);
		run(1);
		// A refused verification emits "rejected v1 verify_5" but does not finish the play, even
		// after close. The later valid verification emits verified and then finished.
		TapAdProbe.verify(false, 5);
		TapAdProbe.close();
		run(1);
		TapAdProbe.verify(true, 0);
		run(1);
		// The receipt must be acknowledged, or v2 would be refused as busy.
		plugin.acknowledge("v1");
		plugin.requestReward("v2", 100);
		run(1);
		// Closing with no verification still gives finished within 16 seconds.
		TapAdProbe.close();
		run(16);
		assertEquals(List.of("opening v1", "shown v1", "rejected v1 verify_5", "closed v1", "verified v1", "finished v1", "opening v2", "shown v2", "closed v2", "finished v2"), events);
	}
}
