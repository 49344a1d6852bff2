// Stand-in for Minecraft's Registries (net.minecraft.registry.Registries).
package net.minecraft;

/**
 * The static game registries. Their contents are registered by the classes holding the constants
 * (Blocks, Items, EntityType, SoundEvents, DataComponentTypes); the first lookup by id loads those.
 */
public final class class_7923 {
	public static final class_2370<class_2378<?>> REGISTRIES = new class_2370<>(class_5321.ofRegistry(class_2960.ofVanilla("root")));
	public static final class_2378<class_3414> field_41172 = add(new class_2370<>(class_7924.SOUND_EVENT));
	public static final class_7922<class_2248> field_41175 = add(new class_2348<>("air", class_7924.field_41254));
	public static final class_7922<class_1299<?>> field_41177 = add(new class_2348<>("pig", class_7924.ENTITY_TYPE));
	public static final class_7922<class_1792> field_41178 = add(new class_2348<>("air", class_7924.ITEM));
	public static final class_2378<class_9331<?>> field_49658 = add(new class_2370<>(class_7924.DATA_COMPONENT_TYPE));
	private static final String[] CONTENT_HOLDERS = {"class_2246", "class_1802", "class_1299", "class_3417", "class_9334"};
	private static volatile boolean bootstrapped;

	private class_7923() {
	}

	@SuppressWarnings("unchecked")
	private static <R extends class_2378<?>> R add(R registry) {
		REGISTRIES.add((class_5321<class_2378<?>>) (Object) registry.getKey(), registry);
		return registry;
	}

	/**
	 * Loads the classes that register the vanilla content. Skipped while a Minecraft class is still
	 * being initialised (loading the others then would see its constants unset).
	 */
	public static void bootstrap() {
		if (bootstrapped || StackWalker.getInstance().walk(frames -> frames.anyMatch(
				f -> f.getMethodName().equals("<clinit>") && f.getClassName().startsWith("net.minecraft.")))) {
			return;
		}
		bootstrapped = true;
		for (String holder : CONTENT_HOLDERS) {
			try {
				Class.forName("net.minecraft." + holder, true, class_7923.class.getClassLoader());
			} catch (ClassNotFoundException ignored) {
				// that content group is not part of this stand-in
			}
		}
	}
}
