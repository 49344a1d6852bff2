// Stand-in for Fabric API's EntityRendererRegistry (net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

import org.jetbrains.annotations.Nullable;

/** Maps entity types to the factory that builds their renderer; the world renderer asks it per type. */
public final class EntityRendererRegistry {
	private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new ConcurrentHashMap<>();

	private EntityRendererRegistry() {
	}

	public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
		FACTORIES.put(entityType, factory);
	}

	/** Host hook: the factory registered for the type, or null. */
	@Nullable
	public static class_5617<?> get(class_1299<?> entityType) {
		return FACTORIES.get(entityType);
	}
}
