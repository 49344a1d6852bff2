// Stand-in for Minecraft's ItemConvertible (net.minecraft.item.ItemConvertible).
package net.minecraft;

/** Anything that stands for an item. */
public interface class_1935 {
	class_1792 asItem();
}
