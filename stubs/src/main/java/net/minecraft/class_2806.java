// Stand-in for Minecraft's ChunkStatus (net.minecraft.world.chunk.ChunkStatus).
package net.minecraft;

/**
 * A chunk generation stage. The stand-in builds every chunk in one step, so the class carries no
 * stages; it exists because the mod's ChunkStatusMixin targets it.
 */
public class class_2806 {
	private class_2806() {
	}
}
