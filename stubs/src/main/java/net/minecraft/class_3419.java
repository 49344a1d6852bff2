// Stand-in for Minecraft's SoundCategory (net.minecraft.sound.SoundCategory).
package net.minecraft;

/** Volume category of a sound. */
public enum class_3419 {
	field_15245,
	field_15248
}
