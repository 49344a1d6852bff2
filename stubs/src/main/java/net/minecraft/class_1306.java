// Stand-in for Minecraft's Arm (net.minecraft.util.Arm).
package net.minecraft;

/** Left or right arm. */
public enum class_1306 {
	/** LEFT (not referenced by name by the mod). */
	LEFT,
	field_6183
}
