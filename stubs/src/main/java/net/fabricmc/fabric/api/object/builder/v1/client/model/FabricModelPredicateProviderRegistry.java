// Stand-in for Fabric API's FabricModelPredicateProviderRegistry (net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry).
package net.fabricmc.fabric.api.object.builder.v1.client.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6395;

import org.jetbrains.annotations.Nullable;

/** Item model predicates by item and predicate id (e.g. welnevel:filled). */
public final class FabricModelPredicateProviderRegistry {
	private static final Map<class_1792, Map<class_2960, class_6395>> PROVIDERS = new ConcurrentHashMap<>();

	private FabricModelPredicateProviderRegistry() {
	}

	public static void register(class_1792 item, class_2960 id, class_6395 provider) {
		PROVIDERS.computeIfAbsent(item, key -> new ConcurrentHashMap<>()).put(id, provider);
	}

	/** Host hook: the predicate registered for the item under this id, or null. */
	@Nullable
	public static class_6395 get(class_1792 item, class_2960 id) {
		Map<class_2960, class_6395> providers = PROVIDERS.get(item);
		return providers == null ? null : providers.get(id);
	}
}
