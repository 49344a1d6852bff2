// Stand-in for Minecraft's GameMode (net.minecraft.world.GameMode).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** The four game modes with their vanilla names. */
public enum class_1934 {
	field_9215("survival"),
	CREATIVE("creative"),
	field_9216("adventure"),
	SPECTATOR("spectator");

	private final String name;

	class_1934(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Nullable
	public static class_1934 byName(String name) {
		for (class_1934 mode : values()) {
			if (mode.name.equals(name)) {
				return mode;
			}
		}
		return null;
	}
}
