// Stand-in for Godot 4's Android engine, which needs its native library and render thread: it
// holds the activity that the game runs in and what the game's script connected to signals.
package org.godotengine.godot;

import android.app.Activity;

import java.util.function.BiConsumer;

public class Godot {
	private final Activity activity;
	/** Receives each signal that a plugin emits: its name and arguments. */
	public BiConsumer<String, Object[]> connected = (name, args) -> {
	};

	public Godot(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
