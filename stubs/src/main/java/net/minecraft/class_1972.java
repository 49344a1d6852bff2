// Stand-in for Minecraft's BiomeKeys (net.minecraft.world.biome.BiomeKeys).
package net.minecraft;

/** Registry keys of the vanilla biomes the mod names, with their vanilla weather for the biome registry. */
public final class class_1972 {
	public static final class_5321<class_1959> field_9415 = of("badlands");
	public static final class_5321<class_1959> field_9440 = of("bamboo_jungle");
	public static final class_5321<class_1959> field_9434 = of("beach");
	public static final class_5321<class_1959> field_9412 = of("birch_forest");
	public static final class_5321<class_1959> field_9467 = of("cold_ocean");
	public static final class_5321<class_1959> field_9475 = of("dark_forest");
	public static final class_5321<class_1959> field_9470 = of("deep_cold_ocean");
	public static final class_5321<class_1959> field_9418 = of("deep_frozen_ocean");
	public static final class_5321<class_1959> field_9439 = of("deep_lukewarm_ocean");
	public static final class_5321<class_1959> field_9446 = of("deep_ocean");
	public static final class_5321<class_1959> field_9424 = of("desert");
	public static final class_5321<class_1959> field_9443 = of("eroded_badlands");
	public static final class_5321<class_1959> field_9414 = of("flower_forest");
	public static final class_5321<class_1959> field_9409 = of("forest");
	public static final class_5321<class_1959> field_9435 = of("frozen_ocean");
	public static final class_5321<class_1959> field_9463 = of("frozen_river");
	public static final class_5321<class_1959> field_9417 = of("jungle");
	public static final class_5321<class_1959> field_9441 = of("lukewarm_ocean");
	public static final class_5321<class_1959> field_38748 = of("mangrove_swamp");
	public static final class_5321<class_1959> field_9462 = of("mushroom_fields");
	public static final class_5321<class_1959> field_9423 = of("ocean");
	public static final class_5321<class_1959> field_35112 = of("old_growth_birch_forest");
	public static final class_5321<class_1959> field_35119 = of("old_growth_pine_taiga");
	public static final class_5321<class_1959> field_35113 = of("old_growth_spruce_taiga");
	public static final class_5321<class_1959> field_9451 = of("plains");
	public static final class_5321<class_1959> field_9438 = of("river");
	public static final class_5321<class_1959> field_9449 = of("savanna");
	public static final class_5321<class_1959> field_9430 = of("savanna_plateau");
	public static final class_5321<class_1959> field_9478 = of("snowy_beach");
	public static final class_5321<class_1959> field_35117 = of("snowy_plains");
	public static final class_5321<class_1959> field_35118 = of("sparse_jungle");
	public static final class_5321<class_1959> field_9419 = of("stony_shore");
	public static final class_5321<class_1959> field_9455 = of("sunflower_plains");
	public static final class_5321<class_1959> field_9471 = of("swamp");
	public static final class_5321<class_1959> field_9420 = of("taiga");
	public static final class_5321<class_1959> field_9408 = of("warm_ocean");
	public static final class_5321<class_1959> field_35114 = of("windswept_savanna");
	public static final class_5321<class_1959> field_35110 = of("wooded_badlands");

	private class_1972() {
	}

	private static class_5321<class_1959> of(String id) {
		return class_5321.method_29179(class_7924.BIOME, class_2960.ofVanilla(id));
	}

	/** A biome registry holding these biomes with their vanilla precipitation and base temperature. */
	public static class_2370<class_1959> createBiomeRegistry() {
		// Holds only these 38 biomes, each with no temperature modifier or other settings, unlike
		// vanilla's biome registry, which also has the Nether, End and remaining overworld biomes.
		class_2370<class_1959> registry = new class_2370<>(class_7924.BIOME);
		registry.add(field_9415, new class_1959(false, 2.0F));
		registry.add(field_9440, new class_1959(true, 0.95F));
		registry.add(field_9434, new class_1959(true, 0.8F));
		registry.add(field_9412, new class_1959(true, 0.6F));
		registry.add(field_9467, new class_1959(true, 0.5F));
		registry.add(field_9475, new class_1959(true, 0.7F));
		registry.add(field_9470, new class_1959(true, 0.5F));
		// Vanilla gives deep frozen ocean the frozen temperature modifier, which makes parts of it
		// cold enough for snow. With no modifier here, its 0.5 always gives rain.
		registry.add(field_9418, new class_1959(true, 0.5F));
		registry.add(field_9439, new class_1959(true, 0.5F));
		registry.add(field_9446, new class_1959(true, 0.5F));
		registry.add(field_9424, new class_1959(false, 2.0F));
		registry.add(field_9443, new class_1959(false, 2.0F));
		registry.add(field_9414, new class_1959(true, 0.7F));
		registry.add(field_9409, new class_1959(true, 0.7F));
		registry.add(field_9435, new class_1959(true, 0.0F));
		registry.add(field_9463, new class_1959(true, 0.0F));
		registry.add(field_9417, new class_1959(true, 0.95F));
		registry.add(field_9441, new class_1959(true, 0.5F));
		registry.add(field_38748, new class_1959(true, 0.8F));
		registry.add(field_9462, new class_1959(true, 0.9F));
		registry.add(field_9423, new class_1959(true, 0.5F));
		registry.add(field_35112, new class_1959(true, 0.6F));
		registry.add(field_35119, new class_1959(true, 0.3F));
		registry.add(field_35113, new class_1959(true, 0.25F));
		registry.add(field_9451, new class_1959(true, 0.8F));
		registry.add(field_9438, new class_1959(true, 0.5F));
		registry.add(field_9449, new class_1959(false, 2.0F));
		registry.add(field_9430, new class_1959(false, 2.0F));
		registry.add(field_9478, new class_1959(true, 0.05F));
		registry.add(field_35117, new class_1959(true, 0.0F));
		registry.add(field_35118, new class_1959(true, 0.95F));
		registry.add(field_9419, new class_1959(true, 0.2F));
		registry.add(field_9455, new class_1959(true, 0.8F));
		registry.add(field_9471, new class_1959(true, 0.8F));
		registry.add(field_9420, new class_1959(true, 0.25F));
		registry.add(field_9408, new class_1959(true, 0.5F));
		registry.add(field_35114, new class_1959(false, 2.0F));
		registry.add(field_35110, new class_1959(false, 2.0F));
		return registry;
	}
}
