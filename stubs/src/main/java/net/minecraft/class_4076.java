// Stand-in for Minecraft's ChunkSectionPos (net.minecraft.util.math.ChunkSectionPos).
package net.minecraft;

/** A 16x16x16 chunk section position, in section coordinates. */
public class class_4076 extends class_2382 {
	public class_4076(int sectionX, int sectionY, int sectionZ) {
		super(sectionX, sectionY, sectionZ);
	}

	public static class_4076 method_18681(class_1923 chunkPos, int sectionY) {
		return new class_4076(chunkPos.field_9181, sectionY, chunkPos.field_9180);
	}
}
