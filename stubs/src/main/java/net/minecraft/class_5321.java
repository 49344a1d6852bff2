// Stand-in for Minecraft's RegistryKey (net.minecraft.registry.RegistryKey).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Key of a registry entry: (registry id, value id), interned so equal keys are the same object. */
public final class class_5321<T> {
	private static final Map<String, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();
	private static final class_2960 ROOT = class_2960.ofVanilla("root");
	private final class_2960 registry;
	private final class_2960 value;

	private class_5321(class_2960 registry, class_2960 value) {
		this.registry = registry;
		this.value = value;
	}

	public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
		return of(registry.value, value);
	}

	/** Key of a registry itself (its parent is minecraft:root). */
	public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registry) {
		return of(ROOT, registry);
	}

	@SuppressWarnings("unchecked")
	private static <T> class_5321<T> of(class_2960 registry, class_2960 value) {
		return (class_5321<T>) INSTANCES.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
	}

	public class_2960 method_29177() {
		return this.value;
	}

	public class_2960 getRegistry() {
		return this.registry;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + this.registry + " / " + this.value + "]";
	}
}
