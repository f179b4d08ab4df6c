// Stand-in for Godot 4's GodotPlugin: the engine constructs it, passes on the activity's
// lifecycle, and delivers its declared signals to what the script connected.
package org.godotengine.godot.plugin;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
	private final Godot godot;

	public GodotPlugin(Godot godot) {
		this.godot = godot;
	}

	protected Activity getActivity() {
		return godot.getActivity();
	}

	public abstract String getPluginName();

	public Set<SignalInfo> getPluginSignals() {
		return Collections.emptySet();
	}

	protected void emitSignal(String name, Object... args) {
		for (SignalInfo signal : getPluginSignals()) {
			if (signal.name.equals(name) && signal.accepts(args)) {
				godot.connected.accept(name, args);
				return;
			}
		}
		throw new IllegalArgumentException("Signal " + name + " is not declared with these arguments");
	}

	public void onMainPause() {
	}

	public void onMainResume() {
	}

	public void onMainDestroy() {
	}
}
