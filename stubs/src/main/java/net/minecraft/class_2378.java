// Stand-in for Minecraft's Registry (net.minecraft.registry.Registry).
package net.minecraft;

import java.util.Optional;
import org.jetbrains.annotations.Nullable;

/** An ordered id -> value registry with raw ids, keys, entries and tags. */
public interface class_2378<T> extends Iterable<T> {
	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
		registry.add(class_5321.method_29179(registry.getKey(), id), entry);
		return entry;
	}

	class_5321<? extends class_2378<T>> getKey();

	/** Registers value under key (host side of register); returns its entry. */
	class_6880.class_6883<T> add(class_5321<T> key, T value);

	@Nullable
	class_2960 method_10221(T value);

	@Nullable
	T method_10223(@Nullable class_2960 id);

	boolean method_10250(class_2960 id);

	Optional<class_5321<T>> getKey(T value);

	Optional<class_6880.class_6883<T>> getEntry(class_5321<T> key);

	class_6880<T> method_47983(T value);

	class_7225.class_7226<T> getReadOnlyWrapper();

	/** Puts value into tag (tag owners such as BlockTags call this). */
	void bindTag(class_6862<T> tag, T value);

	boolean isInTag(class_6862<T> tag, T value);
}
