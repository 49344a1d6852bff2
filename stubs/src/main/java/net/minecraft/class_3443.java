// Stand-in for Minecraft's StructurePiece (net.minecraft.structure.StructurePiece).
package net.minecraft;

/** One part of a placed structure, with its bounding box. */
public abstract class class_3443 {
	protected class_3341 boundingBox;

	protected class_3443(class_3341 boundingBox) {
		this.boundingBox = boundingBox;
	}

	public class_3341 method_14935() {
		return boundingBox;
	}
}
