// Stand-in for Godot 4's SignalInfo: a signal's name and the types of its arguments.
package org.godotengine.godot.plugin;

public final class SignalInfo {
	final String name;
	private final Class<?>[] paramTypes;

	public SignalInfo(String name, Class<?>... paramTypes) {
		this.name = name;
		this.paramTypes = paramTypes;
	}

	boolean accepts(Object[] args) {
		if (args.length != paramTypes.length)
			return false;
		for (int i = 0; i < args.length; i++) {
			if (!paramTypes[i].isInstance(args[i]))
				return false;
		}
		return true;
	}
}
