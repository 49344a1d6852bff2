// Stand-in for Minecraft's ComponentHolder (net.minecraft.component.ComponentHolder).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Something holding data components (item stacks). */
public interface class_9322 {
	@Nullable
	<T> T method_57824(class_9331<? extends T> type);

	default <T> T method_57825(class_9331<? extends T> type, T fallback) {
		T value = method_57824(type);
		return value != null ? value : fallback;
	}

	default boolean contains(class_9331<?> type) {
		return method_57824(type) != null;
	}
}
