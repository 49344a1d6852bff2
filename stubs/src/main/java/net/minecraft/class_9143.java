// Stand-in for Minecraft's ValueFirstEncoder (net.minecraft.network.codec.ValueFirstEncoder).
package net.minecraft;

/** Writes a value to a buffer (value first). */
@FunctionalInterface
public interface class_9143<O, T> {
	void encode(T value, O buf);
}
