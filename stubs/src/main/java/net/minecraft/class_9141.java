// Stand-in for Minecraft's PacketDecoder (net.minecraft.network.codec.PacketDecoder).
package net.minecraft;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface class_9141<I, T> {
	T decode(I buf);
}
