// Stand-in for Minecraft's TagKey (net.minecraft.registry.tag.TagKey).
package net.minecraft;

/** A named tag of one registry; membership is held by the registry (bindTag / isInTag). */
public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
	public static <T> class_6862<T> of(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return new class_6862<>(registry, id);
	}

	@Override
	public String toString() {
		return "TagKey[" + this.registry.method_29177() + " / " + this.id + "]";
	}
}
