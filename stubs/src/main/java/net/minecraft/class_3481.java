// Stand-in for Minecraft's BlockTags (net.minecraft.registry.tag.BlockTags).
package net.minecraft;

/**
 * The vanilla block tags the mod uses (plus DIRT for plant placement). Each holds the vanilla members
 * that exist among the stand-in's registered blocks; they are bound into Registries.BLOCK on class init.
 */
public final class class_3481 {
	public static final class_6862<class_2248> field_15462 = of("saplings");
	public static final class_6862<class_2248> field_15468 = of("wooden_slabs");
	public static final class_6862<class_2248> field_15471 = of("planks");
	public static final class_6862<class_2248> field_15475 = of("logs");
	public static final class_6862<class_2248> field_15477 = of("wooden_pressure_plates");
	public static final class_6862<class_2248> field_15479 = of("wool_carpets");
	public static final class_6862<class_2248> field_15480 = of("small_flowers");
	public static final class_6862<class_2248> field_15481 = of("wool");
	public static final class_6862<class_2248> field_15491 = of("wooden_trapdoors");
	public static final class_6862<class_2248> field_15494 = of("wooden_doors");
	public static final class_6862<class_2248> field_15499 = of("wooden_buttons");
	public static final class_6862<class_2248> field_15502 = of("wooden_stairs");
	public static final class_6862<class_2248> field_15503 = of("leaves");
	public static final class_6862<class_2248> field_16443 = of("beds");
	public static final class_6862<class_2248> field_17619 = of("wooden_fences");
	public static final class_6862<class_2248> field_20338 = of("tall_flowers");
	public static final class_6862<class_2248> field_20339 = of("flowers");
	public static final class_6862<class_2248> field_20341 = of("crops");
	public static final class_6862<class_2248> field_23062 = of("gold_ores");
	public static final class_6862<class_2248> field_28988 = of("iron_ores");
	public static final class_6862<class_2248> field_28989 = of("diamond_ores");
	public static final class_6862<class_2248> field_28990 = of("redstone_ores");
	public static final class_6862<class_2248> field_28991 = of("lapis_ores");
	public static final class_6862<class_2248> field_29193 = of("coal_ores");
	public static final class_6862<class_2248> field_29194 = of("emerald_ores");
	public static final class_6862<class_2248> field_29195 = of("copper_ores");
	public static final class_6862<class_2248> field_36265 = of("terracotta");
	public static final class_6862<class_2248> DIRT = of("dirt");

	static {
		// Vanilla fills block tags from data-pack JSON on each reload; here the members are bound
		// once, during class initialization, and never change afterwards.
		bind(field_15462, "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling", "dark_oak_sapling",
			"azalea", "flowering_azalea", "mangrove_propagule", "cherry_sapling");
		bind(field_15468, "oak_slab", "spruce_slab", "birch_slab", "jungle_slab", "acacia_slab", "dark_oak_slab", "mangrove_slab",
			"cherry_slab", "bamboo_slab", "crimson_slab", "warped_slab");
		bind(field_15471, "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks", "dark_oak_planks",
			"mangrove_planks", "cherry_planks", "bamboo_planks", "crimson_planks", "warped_planks");
		// Vanilla's logs tag is built from other tags (logs_that_burn and the stem tags); this
		// flat list names their members directly.
		bind(field_15475, "dark_oak_log", "dark_oak_wood", "stripped_dark_oak_log", "stripped_dark_oak_wood", "oak_log", "oak_wood",
			"stripped_oak_log", "stripped_oak_wood", "acacia_log", "acacia_wood", "stripped_acacia_log", "stripped_acacia_wood",
			"birch_log", "birch_wood", "stripped_birch_log", "stripped_birch_wood", "jungle_log", "jungle_wood", "stripped_jungle_log",
			"stripped_jungle_wood", "spruce_log", "spruce_wood", "stripped_spruce_log", "stripped_spruce_wood", "mangrove_log",
			"mangrove_wood", "stripped_mangrove_log", "stripped_mangrove_wood", "cherry_log", "cherry_wood", "stripped_cherry_log",
			"stripped_cherry_wood", "crimson_stem", "warped_stem", "stripped_crimson_stem", "stripped_warped_stem", "crimson_hyphae",
			"warped_hyphae", "stripped_crimson_hyphae", "stripped_warped_hyphae");
		bind(field_15477, "oak_pressure_plate", "spruce_pressure_plate", "birch_pressure_plate", "jungle_pressure_plate",
			"acacia_pressure_plate", "dark_oak_pressure_plate", "mangrove_pressure_plate", "cherry_pressure_plate", "bamboo_pressure_plate",
			"crimson_pressure_plate", "warped_pressure_plate");
		bind(field_15479, "white_carpet", "orange_carpet", "magenta_carpet", "light_blue_carpet", "yellow_carpet", "lime_carpet",
			"pink_carpet", "gray_carpet", "light_gray_carpet", "cyan_carpet", "purple_carpet", "blue_carpet", "brown_carpet",
			"green_carpet", "red_carpet", "black_carpet");
		bind(field_15480, "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip",
			"pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower");
		bind(field_15481, "white_wool", "orange_wool", "magenta_wool", "light_blue_wool", "yellow_wool", "lime_wool", "pink_wool",
			"gray_wool", "light_gray_wool", "cyan_wool", "purple_wool", "blue_wool", "brown_wool", "green_wool", "red_wool", "black_wool");
		bind(field_15491, "oak_trapdoor", "spruce_trapdoor", "birch_trapdoor", "jungle_trapdoor", "acacia_trapdoor", "dark_oak_trapdoor",
			"mangrove_trapdoor", "cherry_trapdoor", "bamboo_trapdoor", "crimson_trapdoor", "warped_trapdoor");
		bind(field_15494, "oak_door", "spruce_door", "birch_door", "jungle_door", "acacia_door", "dark_oak_door", "mangrove_door",
			"cherry_door", "bamboo_door", "crimson_door", "warped_door");
		bind(field_15499, "oak_button", "spruce_button", "birch_button", "jungle_button", "acacia_button", "dark_oak_button",
			"mangrove_button", "cherry_button", "bamboo_button", "crimson_button", "warped_button");
		bind(field_15502, "oak_stairs", "spruce_stairs", "birch_stairs", "jungle_stairs", "acacia_stairs", "dark_oak_stairs",
			"mangrove_stairs", "cherry_stairs", "bamboo_stairs", "crimson_stairs", "warped_stairs");
		bind(field_15503, "jungle_leaves", "oak_leaves", "spruce_leaves", "dark_oak_leaves", "acacia_leaves", "birch_leaves",
			"azalea_leaves", "flowering_azalea_leaves", "mangrove_leaves", "cherry_leaves");
		bind(field_16443, "white_bed", "orange_bed", "magenta_bed", "light_blue_bed", "yellow_bed", "lime_bed", "pink_bed", "gray_bed",
			"light_gray_bed", "cyan_bed", "purple_bed", "blue_bed", "brown_bed", "green_bed", "red_bed", "black_bed");
		bind(field_17619, "oak_fence", "spruce_fence", "birch_fence", "jungle_fence", "acacia_fence", "dark_oak_fence", "mangrove_fence",
			"cherry_fence", "bamboo_fence", "crimson_fence", "warped_fence");
		bind(field_20338, "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant");
		// Vanilla's flowers tag refers to small_flowers and tall_flowers as tags; here their
		// members are repeated, so a change to either of those lists does not reach this one.
		bind(field_20339, "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip",
			"pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower", "sunflower", "lilac", "peony",
			"rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule", "cherry_leaves",
			"pink_petals", "chorus_flower", "spore_blossom");
		bind(field_20341, "beetroots", "carrots", "potatoes", "wheat", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop");
		bind(field_23062, "gold_ore", "nether_gold_ore", "deepslate_gold_ore");
		bind(field_28988, "iron_ore", "deepslate_iron_ore");
		bind(field_28989, "diamond_ore", "deepslate_diamond_ore");
		bind(field_28990, "redstone_ore", "deepslate_redstone_ore");
		bind(field_28991, "lapis_ore", "deepslate_lapis_ore");
		bind(field_29193, "coal_ore", "deepslate_coal_ore");
		bind(field_29194, "emerald_ore", "deepslate_emerald_ore");
		bind(field_29195, "copper_ore", "deepslate_copper_ore");
		bind(field_36265, "terracotta", "white_terracotta", "orange_terracotta", "magenta_terracotta", "light_blue_terracotta",
			"yellow_terracotta", "lime_terracotta", "pink_terracotta", "gray_terracotta", "light_gray_terracotta", "cyan_terracotta",
			"purple_terracotta", "blue_terracotta", "brown_terracotta", "green_terracotta", "red_terracotta", "black_terracotta");
		bind(DIRT, "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud",
			"muddy_mangrove_roots");
	}

	private class_3481() {
	}

	/** Forces the tag bindings (BlockState.isIn calls this before asking the registry). */
	static void bootstrap() {
	}

	private static class_6862<class_2248> of(String path) {
		return class_6862.of(class_7924.field_41254, class_2960.method_60655("minecraft", path));
	}

	/** Binds each named block that is registered; ids the stand-in does not register are skipped. */
	private static void bind(class_6862<class_2248> tag, String... paths) {
		class_2248 air = class_2246.field_10124;
		for (String path : paths) {
			class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", path));
			// Vanilla fails to load a tag whose required entry is missing, while an unregistered
			// id is skipped here; the air test keeps a lookup that fell back to air, as
			// Registries.BLOCK does for an unknown id, from binding air unless air itself was
			// named.
			if (block != null && (block != air || path.equals("air"))) {
				class_7923.field_41175.bindTag(tag, block);
			}
		}
	}
}
