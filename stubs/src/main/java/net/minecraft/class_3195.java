// Stand-in for Minecraft's Structure (net.minecraft.world.gen.structure.Structure).
package net.minecraft;

/**
 * A kind of structure (village, mineshaft ...). Its id and tags come from the structure registry it
 * is registered in, as in vanilla.
 */
public abstract class class_3195 {
	protected class_3195() {
	}
}
