// Stand-in for Minecraft's StructureTags (net.minecraft.registry.tag.StructureTags).
package net.minecraft;

/** Structure tags the mod reads; members are bound in the world's structure registry by the host. */
public final class class_7045 {
	public static final class_6862<class_3195> field_37045 = class_6862.of(class_7924.field_41246, class_2960.ofVanilla("village"));

	private class_7045() {
	}
}
