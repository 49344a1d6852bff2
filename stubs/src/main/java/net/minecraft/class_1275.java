// Stand-in for Minecraft's Nameable (net.minecraft.util.Nameable).
package net.minecraft;

/** Something with a display name. */
public interface class_1275 {
	class_2561 method_5477();
}
