// Stand-in for Minecraft's TrackedDataHandler (net.minecraft.entity.data.TrackedDataHandler).
package net.minecraft;

/** Describes one type of value that a DataTracker can hold. */
public interface class_2941<T> {
	/** Copies a value; immutable values are returned as they are. */
	default T copy(T value) {
		return value;
	}
}
