// Stand-in for Minecraft's DefaultedRegistry (net.minecraft.registry.DefaultedRegistry).
package net.minecraft;

/** A registry that answers unknown ids with its default entry and unknown values with the default id. */
public interface class_7922<T> extends class_2378<T> {
	class_2960 getDefaultId();
}
