// Stand-in for Minecraft's LightType (net.minecraft.world.LightType).
package net.minecraft;

/** Sky light or block light. */
public enum class_1944 {
	field_9284,
	BLOCK;
}
