// Stand-in for Minecraft's StructureWorldAccess (net.minecraft.world.StructureWorldAccess).
package net.minecraft;

/** A server world access that knows its seed. */
public interface class_5281 extends class_1936 {
	long method_8412();
}
