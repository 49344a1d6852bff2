// Stand-in for Minecraft's RegistryKeys (net.minecraft.registry.RegistryKeys).
package net.minecraft;

/** Keys of the registries (vanilla ids). */
public final class class_7924 {
	/**
	 * Only these nine registry keys exist in this stub; vanilla RegistryKeys defines many more.
	 */
	public static final class_5321<class_2378<class_1937>> field_41223 = of("dimension");
	public static final class_5321<class_2378<class_2874>> field_41241 = of("dimension_type");
	public static final class_5321<class_2378<class_3195>> field_41246 = of("worldgen/structure");
	public static final class_5321<class_2378<class_2248>> field_41254 = of("block");
	public static final class_5321<class_2378<class_1792>> ITEM = of("item");
	public static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = of("entity_type");
	public static final class_5321<class_2378<class_3414>> SOUND_EVENT = of("sound_event");
	public static final class_5321<class_2378<class_9331<?>>> DATA_COMPONENT_TYPE = of("data_component_type");
	public static final class_5321<class_2378<class_1959>> BIOME = of("worldgen/biome");

	private class_7924() {
	}

	private static <T> class_5321<class_2378<T>> of(String id) {
		return class_5321.ofRegistry(class_2960.ofVanilla(id));
	}
}
