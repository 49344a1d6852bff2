// Stand-in for Minecraft's DynamicRegistryManager (net.minecraft.registry.DynamicRegistryManager).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Registries by key: a world's own (dynamic) registries, then the static game registries. */
public interface class_5455 extends class_7225.class_7874 {
	/** A manager over the given registries plus every registry in Registries. */
	static class_5455 of(class_2378<?>... registries) {
		Map<class_2960, class_2378<?>> own = new HashMap<>();
		for (class_2378<?> registry : registries) {
			own.put(registry.getKey().method_29177(), registry);
		}
		return new class_5455() {
			@SuppressWarnings("unchecked")
			@Override
			public <E> Optional<class_2378<E>> getOptional(class_5321<? extends class_2378<? extends E>> key) {
				class_2378<?> registry = own.get(key.method_29177());
				if (registry == null) {
					registry = class_7923.REGISTRIES.method_10223(key.method_29177());
				}
				return Optional.ofNullable((class_2378<E>) registry);
			}
		};
	}

	<E> Optional<class_2378<E>> getOptional(class_5321<? extends class_2378<? extends E>> key);

	default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
		return this.<E>getOptional(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
	}

	@Override
	default <T> Optional<class_7225.class_7226<T>> getOptionalWrapper(class_5321<? extends class_2378<? extends T>> registryRef) {
		return this.<T>getOptional(registryRef).map(class_2378::getReadOnlyWrapper);
	}
}
