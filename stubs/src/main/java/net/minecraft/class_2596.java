// Stand-in for Minecraft's Packet (net.minecraft.network.packet.Packet).
package net.minecraft;

/** A network packet for listeners of type T. */
public interface class_2596<T> {
}
