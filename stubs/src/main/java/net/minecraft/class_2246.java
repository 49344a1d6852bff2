// Stand-in for Minecraft's Blocks (net.minecraft.block.Blocks).
package net.minecraft;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The vanilla blocks, registered into Registries.BLOCK under their vanilla ids, each with its vanilla
 * class where the mod checks one and the vanilla state properties. A few more vanilla blocks that the
 * block tags need (planks, wool, ores, doors...) are registered at the end without a constant.
 */
public class class_2246 {
	/**
	 * The floor test refuses every block, so nether wart can never be planted here; vanilla nether
	 * wart grows on soul sand.
	 */
	public static final class_2248 field_9974 = register("nether_wart", floorPlant(class_3620.RED, false, floor -> false, class_2741.AGE_3));
	public static final class_2248 field_9978 = register("smooth_quartz", cube(class_3620.OFF_WHITE, 1.5F, 6.0F));
	public static final class_2248 field_9979 = register("sandstone", cube(class_3620.PALE_YELLOW, 0.8F, 0.8F));
	public static final class_2248 field_9980 = register("crafting_table", screen(of(class_3620.OAK_TAN, 2.5F, 2.5F), "container.crafting", 10));
	public static final class_2248 field_9983 = register("ladder", cube(class_3620.CLEAR, 0.4F, 0.4F, class_2741.HORIZONTAL_FACING, class_2741.field_12508));
	public static final class_2248 field_9986 = register("red_nether_bricks", cube(class_3620.DARK_RED, 1.5F, 6.0F));
	public static final class_2248 field_9987 = register("bedrock", cube(class_3620.STONE_GRAY, -1.0F, 3600000.0F));
	public static final class_2248 field_9988 = register("spruce_leaves", new class_2397(of(class_3620.DARK_GREEN, 0.2F, 0.2F)));
	public static final class_2248 field_9989 = register("mossy_cobblestone", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_9990 = register("mossy_cobblestone_wall", wall(class_3620.STONE_GRAY));
	public static final class_2248 field_9992 = register("purpur_stairs", stairs(class_3620.MAGENTA));
	public static final class_2248 field_9993 = register("kelp", waterPlant(class_3620.WATER_BLUE, false, class_2741.AGE_25));
	public static final class_2248 field_9995 = register("cornflower", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10001 = register("end_stone_brick_wall", wall(class_3620.PALE_YELLOW));
	public static final class_2248 field_10003 = register("peony", tall(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10006 = register("prismarine_bricks", cube(class_3620.DIAMOND_BLUE, 1.5F, 6.0F));
	public static final class_2248 field_10007 = register("sandstone_slab", slab(class_3620.PALE_YELLOW));
	public static final class_2248 field_10008 = register("moving_piston", entity(of(class_3620.STONE_GRAY, -1.0F, 0.0F).noCollision(), () -> class_2591.PISTON, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_10009 = register("jack_o_lantern", cube(class_3620.ORANGE, 1.0F, 1.0F, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_10010 = register("dark_oak_log", pillar(class_3620.BROWN, 2.0F));
	public static final class_2248 field_10012 = register("end_stone_brick_stairs", stairs(class_3620.PALE_YELLOW));
	public static final class_2248 field_10024 = register("mossy_stone_brick_slab", slab(class_3620.STONE_GRAY));
	public static final class_2248 field_10029 = register("cactus", cube(class_3620.DARK_GREEN, 0.4F, 0.4F, class_2741.AGE_15));
	public static final class_2248 field_10033 = register("glass", cube(class_3620.CLEAR, 0.3F, 0.3F));
	/**
	 * Vanilla chests and trapped chests also have a TYPE property for single, left and right
	 * halves, which these blocks lack.
	 */
	public static final class_2248 field_10034 = register("chest", entity(of(class_3620.OAK_TAN, 2.5F, 2.5F), () -> class_2591.CHEST, class_2741.HORIZONTAL_FACING, class_2741.field_12508));
	/**
	 * Fire here has only AGE_15; vanilla fire also has NORTH, EAST, SOUTH, WEST and UP for the
	 * faces it burns on.
	 */
	public static final class_2248 field_10036 = register("fire", passable(class_3620.BRIGHT_RED, true, class_2741.AGE_15));
	public static final class_2248 field_10037 = register("spruce_log", pillar(class_3620.SPRUCE_BROWN, 2.0F));
	public static final class_2248 field_10039 = register("smooth_red_sandstone_stairs", stairs(class_3620.ORANGE));
	public static final class_2248 field_10044 = register("chiseled_quartz_block", cube(class_3620.OFF_WHITE, 1.5F, 6.0F));
	public static final class_2248 field_10048 = register("orange_tulip", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10056 = register("stone_bricks", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10059 = register("mossy_stone_brick_wall", wall(class_3620.STONE_GRAY));
	public static final class_2248 field_10064 = register("end_stone_brick_slab", slab(class_3620.PALE_YELLOW));
	public static final class_2248 field_10065 = register("mossy_stone_bricks", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10081 = register("dragon_egg", cube(class_3620.BLACK, 3.0F, 3.0F));
	public static final class_2248 field_10083 = register("loom", screen(of(class_3620.OAK_TAN, 2.5F, 2.5F), "container.loom", 4, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_10086 = register("blue_orchid", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10089 = register("brick_stairs", stairs(class_3620.RED));
	public static final class_2248 field_10092 = register("magma_block", cube(class_3620.DARK_RED, 0.5F, 0.5F));
	public static final class_2248 field_10093 = register("polished_andesite", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10099 = register("wall_torch", passable(class_3620.CLEAR, false, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_10102 = register("sand", cube(class_3620.PALE_YELLOW, 0.5F, 0.5F));
	public static final class_2248 field_10104 = register("bricks", cube(class_3620.RED, 1.5F, 6.0F));
	public static final class_2248 field_10108 = register("bamboo_sapling", floorPlant(class_3620.OAK_TAN, false, class_2246::isSolidTop));
	public static final class_2248 field_10110 = register("frosted_ice", cube(class_3620.PALE_PURPLE, 0.5F, 0.5F, class_2741.AGE_3));
	public static final class_2248 field_10112 = register("fern", plant(class_3620.DARK_GREEN, true));
	public static final class_2248 field_10115 = register("andesite", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10117 = register("chiseled_red_sandstone", cube(class_3620.ORANGE, 0.8F, 0.8F));
	public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.create().noCollision().replaceable().air()));
	public static final class_2248 field_10127 = register("nether_brick_wall", wall(class_3620.DARK_RED));
	public static final class_2248 field_10130 = register("dark_prismarine_stairs", stairs(class_3620.DIAMOND_BLUE));
	public static final class_2248 field_10131 = register("stone_brick_slab", slab(class_3620.STONE_GRAY));
	public static final class_2248 field_10135 = register("prismarine", cube(class_3620.CYAN, 1.5F, 6.0F));
	public static final class_2248 field_10142 = register("sandstone_stairs", stairs(class_3620.PALE_YELLOW));
	public static final class_2248 field_10147 = register("carved_pumpkin", cube(class_3620.ORANGE, 1.0F, 1.0F, class_2741.HORIZONTAL_FACING));
	/**
	 * Quartz block is 1.5/6.0 here, where vanilla's quartz block has strength 0.8.
	 */
	public static final class_2248 field_10153 = register("quartz_block", cube(class_3620.OFF_WHITE, 1.5F, 6.0F));
	public static final class_2248 field_10156 = register("white_tulip", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10159 = register("nether_brick_stairs", stairs(class_3620.DARK_RED));
	public static final class_2248 field_10164 = register("lava", new class_2404(class_3612.field_15908, of(class_3620.BRIGHT_RED, 100.0F, 100.0F)));
	public static final class_2248 field_10171 = register("glowstone", cube(class_3620.PALE_YELLOW, 0.3F, 0.3F));
	public static final class_2248 field_10173 = register("mossy_stone_brick_stairs", stairs(class_3620.STONE_GRAY));
	public static final class_2248 field_10175 = register("purpur_slab", slab(class_3620.MAGENTA));
	/**
	 * A plain cube with no properties; vanilla's note block carries INSTRUMENT, NOTE and POWERED.
	 */
	public static final class_2248 field_10179 = register("note_block", cube(class_3620.OAK_TAN, 0.8F, 0.8F));
	public static final class_2248 field_10181 = register("furnace", entity(of(class_3620.STONE_GRAY, 3.5F, 3.5F), () -> class_2591.FURNACE, class_2741.HORIZONTAL_FACING, class_2741.LIT));
	public static final class_2248 field_10182 = register("dandelion", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10190 = register("prismarine_brick_stairs", stairs(class_3620.DIAMOND_BLUE));
	public static final class_2248 field_10191 = register("brick_slab", slab(class_3620.RED));
	public static final class_2248 field_10194 = register("dirt_path", shaped(of(class_3620.DIRT_BROWN, 0.65F, 0.65F), 15.0 / 16.0));
	public static final class_2248 field_10207 = register("mossy_cobblestone_stairs", stairs(class_3620.STONE_GRAY));
	/**
	 * Bamboo gets only AGE_1 and STAGE; vanilla bamboo also has a LEAVES property.
	 */
	public static final class_2248 field_10211 = register("bamboo", floorPlantSolidProps(class_3620.DARK_GREEN, class_2741.AGE_1, class_2741.STAGE));
	public static final class_2248 field_10214 = register("tall_grass", tall(class_3620.DARK_GREEN, true));
	public static final class_2248 field_10219 = register("grass_block", new class_2493(of(class_3620.PALE_GREEN, 0.6F, 0.6F)));
	/**
	 * Vanilla's jukebox has a HAS_RECORD property; this one has none.
	 */
	public static final class_2248 field_10223 = register("jukebox", entity(of(class_3620.DIRT_BROWN, 2.0F, 6.0F), () -> class_2591.JUKEBOX));
	public static final class_2248 field_10225 = register("packed_ice", cube(class_3620.PALE_PURPLE, 0.5F, 0.5F));
	public static final class_2248 field_10226 = register("allium", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10236 = register("prismarine_brick_slab", slab(class_3620.DIAMOND_BLUE));
	public static final class_2248 field_10237 = register("quartz_slab", slab(class_3620.OFF_WHITE));
	public static final class_2248 field_10238 = register("tall_seagrass", waterPlant(class_3620.WATER_BLUE, true, class_2741.DOUBLE_BLOCK_HALF));
	/**
	 * Mushroom blocks and the mushroom stem have no properties here, while vanilla gives them one
	 * boolean per side.
	 */
	public static final class_2248 field_10240 = register("red_mushroom_block", cube(class_3620.RED, 0.2F, 0.2F));
	public static final class_2248 field_10245 = register("smooth_quartz_stairs", stairs(class_3620.OFF_WHITE));
	public static final class_2248 field_10247 = register("potatoes", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_7));
	public static final class_2248 field_10251 = register("brown_mushroom", floorPlant(class_3620.BROWN, false, class_2246::isSolidTop));
	public static final class_2248 field_10252 = register("stone_brick_wall", wall(class_3620.STONE_GRAY));
	public static final class_2248 field_10253 = register("coarse_dirt", cube(class_3620.DIRT_BROWN, 0.5F, 0.5F));
	public static final class_2248 field_10255 = register("gravel", cube(class_3620.STONE_GRAY, 0.6F, 0.6F));
	public static final class_2248 field_10258 = register("sponge", cube(class_3620.YELLOW, 0.6F, 0.6F));
	public static final class_2248 field_10260 = register("spawner", entity(of(class_3620.STONE_GRAY, 5.0F, 5.0F), () -> class_2591.MOB_SPAWNER));
	public static final class_2248 field_10266 = register("nether_bricks", cube(class_3620.DARK_RED, 1.5F, 6.0F));
	public static final class_2248 field_10269 = register("brick_wall", wall(class_3620.RED));
	public static final class_2248 field_10270 = register("red_tulip", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10285 = register("glass_pane", new class_2389(of(class_3620.CLEAR, 0.3F, 0.3F)));
	public static final class_2248 field_10286 = register("purpur_block", cube(class_3620.MAGENTA, 1.5F, 6.0F));
	public static final class_2248 field_10292 = register("chiseled_sandstone", cube(class_3620.PALE_YELLOW, 0.8F, 0.8F));
	public static final class_2248 field_10293 = register("wheat", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_7));
	public static final class_2248 field_10295 = register("ice", cube(class_3620.PALE_PURPLE, 0.5F, 0.5F));
	public static final class_2248 field_10297 = register("dark_prismarine", cube(class_3620.DIAMOND_BLUE, 1.5F, 6.0F));
	public static final class_2248 field_10301 = register("redstone_wall_torch", lit(passable(class_3620.CLEAR, false, class_2741.HORIZONTAL_FACING, class_2741.LIT)));
	/**
	 * Through passable, cocoa gets hardness 0 and no collision; vanilla cocoa has strength 0.2/3.0
	 * and a pod-shaped box.
	 */
	public static final class_2248 field_10302 = register("cocoa", passable(class_3620.BROWN, false, class_2741.AGE_2, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_10306 = register("jungle_log", pillar(class_3620.DIRT_BROWN, 2.0F));
	public static final class_2248 field_10311 = register("red_nether_brick_wall", wall(class_3620.DARK_RED));
	public static final class_2248 field_10313 = register("large_fern", tall(class_3620.DARK_GREEN, true));
	public static final class_2248 field_10315 = register("pink_tulip", plant(class_3620.DARK_GREEN, false));
	/**
	 * Vanilla's brewing stand has three HAS_BOTTLE properties; this one has none.
	 */
	public static final class_2248 field_10333 = register("brewing_stand", entity(of(class_3620.IRON_GRAY, 0.5F, 0.5F), () -> class_2591.BREWING_STAND));
	public static final class_2248 field_10336 = register("torch", passable(class_3620.CLEAR, false));
	public static final class_2248 field_10340 = register("stone", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10341 = register("beetroots", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_3));
	public static final class_2248 field_10344 = register("red_sandstone", cube(class_3620.ORANGE, 0.8F, 0.8F));
	public static final class_2248 field_10350 = register("prismarine_stairs", stairs(class_3620.CYAN));
	public static final class_2248 field_10351 = register("cobblestone_slab", slab(class_3620.STONE_GRAY));
	public static final class_2248 field_10359 = register("hay_block", pillar(class_3620.YELLOW, 1.5F));
	public static final class_2248 field_10360 = register("smooth_stone", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10361 = register("cut_sandstone", cube(class_3620.PALE_YELLOW, 0.8F, 0.8F));
	public static final class_2248 field_10362 = register("farmland", shaped(of(class_3620.DIRT_BROWN, 0.6F, 0.6F), 15.0 / 16.0, class_2741.MOISTURE));
	/**
	 * Vanilla TNT has an UNSTABLE property; this one has none.
	 */
	public static final class_2248 field_10375 = register("tnt", cube(class_3620.BRIGHT_RED, 0.0F, 0.0F));
	public static final class_2248 field_10376 = register("seagrass", waterPlant(class_3620.WATER_BLUE, true));
	public static final class_2248 field_10378 = register("lilac", tall(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10379 = register("piston_head", cube(class_3620.STONE_GRAY, 1.5F, 1.5F, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_10380 = register("trapped_chest", entity(of(class_3620.OAK_TAN, 2.5F, 2.5F), () -> class_2591.TRAPPED_CHEST, class_2741.HORIZONTAL_FACING, class_2741.field_12508));
	public static final class_2248 field_10382 = register("water", new class_2404(class_3612.field_15910, of(class_3620.WATER_BLUE, 100.0F, 100.0F)));
	public static final class_2248 field_10384 = register("blue_ice", cube(class_3620.PALE_PURPLE, 2.8F, 2.8F));
	public static final class_2248 field_10389 = register("prismarine_slab", slab(class_3620.CYAN));
	public static final class_2248 field_10390 = register("nether_brick_slab", slab(class_3620.DARK_RED));
	public static final class_2248 field_10392 = register("stone_brick_stairs", stairs(class_3620.STONE_GRAY));
	public static final class_2248 field_10402 = register("mycelium", new class_2493(of(class_3620.PURPLE, 0.6F, 0.6F)));
	public static final class_2248 field_10405 = register("mossy_cobblestone_slab", slab(class_3620.STONE_GRAY));
	public static final class_2248 field_10416 = register("cracked_stone_bricks", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	/**
	 * Coal ore is 1.5/6.0 here, where vanilla coal ore is 3.0/3.0 like the other overworld ores
	 * registered at the end.
	 */
	public static final class_2248 field_10418 = register("coal_ore", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10420 = register("red_sandstone_stairs", stairs(class_3620.ORANGE));
	public static final class_2248 field_10422 = register("bubble_column", waterPlant(class_3620.WATER_BLUE, true, class_2741.DRAG));
	public static final class_2248 field_10424 = register("sugar_cane", passable(class_3620.DARK_GREEN, false, class_2741.AGE_15));
	public static final class_2248 field_10428 = register("dead_bush", floorPlant(class_3620.OAK_TAN, true, class_2246::isDeadBushFloor));
	public static final class_2248 field_10430 = register("rose_bush", tall(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10431 = register("oak_log", pillar(class_3620.OAK_TAN, 2.0F));
	public static final class_2248 field_10437 = register("quartz_pillar", pillar(class_3620.OFF_WHITE, 1.5F));
	public static final class_2248 field_10445 = register("cobblestone", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10449 = register("poppy", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10451 = register("quartz_stairs", stairs(class_3620.OFF_WHITE));
	public static final class_2248 field_10460 = register("clay", cube(class_3620.LIGHT_BLUE_GRAY, 0.6F, 0.6F));
	public static final class_2248 field_10462 = register("end_stone_bricks", cube(class_3620.PALE_YELLOW, 1.5F, 6.0F));
	public static final class_2248 field_10463 = register("kelp_plant", waterPlant(class_3620.WATER_BLUE, false));
	public static final class_2248 field_10467 = register("smooth_sandstone", cube(class_3620.PALE_YELLOW, 0.8F, 0.8F));
	public static final class_2248 field_10474 = register("granite", cube(class_3620.DIRT_BROWN, 1.5F, 6.0F));
	public static final class_2248 field_10476 = register("sea_pickle", cube(class_3620.GREEN, 0.0F, 0.0F, class_2741.PICKLES, class_2741.field_12508));
	public static final class_2248 field_10477 = register("snow", new class_2488(of(class_3620.WHITE, 0.1F, 0.1F)));
	public static final class_2248 field_10478 = register("red_nether_brick_slab", slab(class_3620.DARK_RED));
	public static final class_2248 field_10479 = register("short_grass", plant(class_3620.DARK_GREEN, true));
	public static final class_2248 field_10483 = register("smooth_red_sandstone", cube(class_3620.ORANGE, 0.8F, 0.8F));
	public static final class_2248 field_10491 = register("snow_block", cube(class_3620.WHITE, 0.2F, 0.2F));
	public static final class_2248 field_10497 = register("red_nether_brick_stairs", stairs(class_3620.DARK_RED));
	public static final class_2248 field_10503 = register("oak_leaves", new class_2397(of(class_3620.DARK_GREEN, 0.2F, 0.2F)));
	public static final class_2248 field_10504 = register("bookshelf", cube(class_3620.OAK_TAN, 1.5F, 1.5F));
	public static final class_2248 field_10505 = register("purpur_pillar", pillar(class_3620.MAGENTA, 1.5F));
	public static final class_2248 field_10508 = register("diorite", cube(class_3620.OFF_WHITE, 1.5F, 6.0F));
	public static final class_2248 field_10511 = register("birch_log", pillar(class_3620.PALE_YELLOW, 2.0F));
	public static final class_2248 field_10518 = register("cut_red_sandstone", cube(class_3620.ORANGE, 0.8F, 0.8F));
	public static final class_2248 field_10520 = register("podzol", new class_2493(of(class_3620.SPRUCE_BROWN, 0.5F, 0.5F)));
	public static final class_2248 field_10523 = register("redstone_torch", lit(passable(class_3620.CLEAR, false, class_2741.LIT)));
	public static final class_2248 field_10524 = register("redstone_lamp", cube(class_3620.CLEAR, 0.3F, 0.3F, class_2741.LIT));
	public static final class_2248 field_10530 = register("prismarine_wall", wall(class_3620.CYAN));
	public static final class_2248 field_10533 = register("acacia_log", pillar(class_3620.ORANGE, 2.0F));
	public static final class_2248 field_10534 = register("red_sand", cube(class_3620.ORANGE, 0.5F, 0.5F));
	public static final class_2248 field_10539 = register("birch_leaves", new class_2397(of(class_3620.DARK_GREEN, 0.2F, 0.2F)));
	public static final class_2248 field_10540 = register("obsidian", cube(class_3620.BLACK, 50.0F, 1200.0F));
	public static final class_2248 field_10548 = register("lily_of_the_valley", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10549 = register("smooth_sandstone_stairs", stairs(class_3620.PALE_YELLOW));
	public static final class_2248 field_10552 = register("chiseled_stone_bricks", cube(class_3620.STONE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_10554 = register("oxeye_daisy", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10556 = register("mushroom_stem", cube(class_3620.WHITE_GRAY, 0.2F, 0.2F));
	public static final class_2248 field_10559 = register("red_mushroom", floorPlant(class_3620.RED, false, class_2246::isSolidTop));
	/**
	 * Pistons, the piston head and moving_piston face only horizontally here; vanilla uses six-way
	 * FACING for all of them, and vanilla's piston head also has TYPE and SHORT.
	 */
	public static final class_2248 field_10560 = register("piston", cube(class_3620.STONE_GRAY, 1.5F, 1.5F, class_2741.HORIZONTAL_FACING, class_2741.EXTENDED));
	public static final class_2248 field_10566 = register("dirt", cube(class_3620.DIRT_BROWN, 0.5F, 0.5F));
	public static final class_2248 field_10573 = register("azure_bluet", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_10576 = register("iron_bars", new class_2389(of(class_3620.CLEAR, 5.0F, 6.0F)));
	public static final class_2248 field_10580 = register("brown_mushroom_block", cube(class_3620.DIRT_BROWN, 0.2F, 0.2F));
	public static final class_2248 field_10583 = register("sunflower", tall(class_3620.DARK_GREEN, false));
	/**
	 * shaped spans the full block width, so this lily pad covers the whole 1x1 face; vanilla's pad
	 * is inset 1/16 on each side.
	 */
	public static final class_2248 field_10588 = register("lily_pad", shaped(of(class_3620.DARK_GREEN, 0.0F, 0.0F), 1.5 / 16.0));
	public static final class_2248 field_10596 = register("cobblestone_stairs", stairs(class_3620.STONE_GRAY));
	public static final class_2248 field_10597 = register("vine", new class_2541(of(class_3620.DARK_GREEN, 0.2F, 0.2F)));
	public static final class_2248 field_10601 = register("smooth_quartz_slab", slab(class_3620.OFF_WHITE));
	public static final class_2248 field_10609 = register("carrots", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_7));
	public static final class_2248 field_10615 = register("sticky_piston", cube(class_3620.STONE_GRAY, 1.5F, 1.5F, class_2741.HORIZONTAL_FACING, class_2741.EXTENDED));
	public static final class_2248 field_10623 = register("dark_prismarine_slab", slab(class_3620.DIAMOND_BLUE));
	public static final class_2248 field_10624 = register("red_sandstone_slab", slab(class_3620.ORANGE));
	public static final class_2248 field_10625 = register("cobblestone_wall", wall(class_3620.STONE_GRAY));
	/**
	 * Vanilla barrels use six-way FACING, so they can face up or down; here only HORIZONTAL_FACING
	 * exists.
	 */
	public static final class_2248 field_16328 = register("barrel", entity(of(class_3620.OAK_TAN, 2.5F, 2.5F), () -> class_2591.BARREL, class_2741.HORIZONTAL_FACING, class_2741.OPEN));
	public static final class_2248 field_16329 = register("smithing_table", screen(of(class_3620.OAK_TAN, 2.5F, 2.5F), "container.upgrade", 4));
	/**
	 * Vanilla's lectern also has HAS_BOOK, which this block lacks.
	 */
	public static final class_2248 field_16330 = register("lectern", entity(of(class_3620.OAK_TAN, 2.5F, 2.5F), () -> class_2591.LECTERN, class_2741.HORIZONTAL_FACING, class_2741.POWERED));
	public static final class_2248 field_16331 = register("fletching_table", new class_2248(of(class_3620.OAK_TAN, 2.5F, 2.5F)));
	/**
	 * Vanilla's bell also has ATTACHMENT (floor, ceiling, single wall, double wall), which this
	 * block lacks.
	 */
	public static final class_2248 field_16332 = register("bell", entity(of(class_3620.GOLD, 5.0F, 5.0F), () -> class_2591.BELL, class_2741.HORIZONTAL_FACING, class_2741.POWERED));
	public static final class_2248 field_16333 = register("blast_furnace", entity(of(class_3620.STONE_GRAY, 3.5F, 3.5F), () -> class_2591.BLAST_FURNACE, class_2741.HORIZONTAL_FACING, class_2741.LIT));
	public static final class_2248 field_16334 = register("smoker", entity(of(class_3620.STONE_GRAY, 3.5F, 3.5F), () -> class_2591.SMOKER, class_2741.HORIZONTAL_FACING, class_2741.LIT));
	public static final class_2248 field_16335 = register("stonecutter", screen(of(class_3620.STONE_GRAY, 3.5F, 3.5F), "container.stonecutter", 2, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_16336 = register("cartography_table", screen(of(class_3620.OAK_TAN, 2.5F, 2.5F), "container.cartography_table", 3));
	/**
	 * Vanilla's grindstone also has FACE (floor, wall or ceiling), which this block lacks.
	 */
	public static final class_2248 field_16337 = register("grindstone", screen(of(class_3620.IRON_GRAY, 2.0F, 6.0F), "container.grindstone_title", 3, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_16541 = register("lantern", cube(class_3620.IRON_GRAY, 3.5F, 3.5F, class_2741.HANGING, class_2741.field_12508));
	public static final class_2248 field_16999 = register("sweet_berry_bush", plant(class_3620.DARK_GREEN, false, class_2741.AGE_3));
	public static final class_2248 field_17350 = register("campfire", lit(entity(of(class_3620.SPRUCE_BROWN, 2.0F, 2.0F), () -> class_2591.CAMPFIRE, class_2741.LIT, class_2741.SIGNAL_FIRE, class_2741.field_12508, class_2741.HORIZONTAL_FACING)));
	public static final class_2248 field_17563 = register("composter", cube(class_3620.OAK_TAN, 0.6F, 0.6F, class_2741.LEVEL_8));
	public static final class_2248 field_18890 = register("cut_sandstone_slab", slab(class_3620.PALE_YELLOW));
	public static final class_2248 field_18891 = register("cut_red_sandstone_slab", slab(class_3620.ORANGE));
	public static final class_2248 field_20421 = register("bee_nest", entity(of(class_3620.YELLOW, 0.3F, 0.3F), () -> class_2591.BEEHIVE, class_2741.HORIZONTAL_FACING, class_2741.HONEY_LEVEL));
	public static final class_2248 field_20422 = register("beehive", entity(of(class_3620.OAK_TAN, 0.6F, 0.6F), () -> class_2591.BEEHIVE, class_2741.HORIZONTAL_FACING, class_2741.HONEY_LEVEL));
	public static final class_2248 field_22089 = register("soul_fire", passable(class_3620.LIGHT_BLUE, true));
	public static final class_2248 field_22091 = register("basalt", pillar(class_3620.BLACK, 1.5F));
	public static final class_2248 field_22092 = register("soul_torch", passable(class_3620.CLEAR, false));
	public static final class_2248 field_22093 = register("soul_wall_torch", passable(class_3620.CLEAR, false, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_22110 = register("soul_lantern", cube(class_3620.IRON_GRAY, 3.5F, 3.5F, class_2741.HANGING, class_2741.field_12508));
	public static final class_2248 field_22114 = register("warped_fungus", floorPlant(class_3620.CYAN, false, class_2246::isSolidTop));
	public static final class_2248 field_22116 = register("warped_roots", floorPlant(class_3620.CYAN, true, class_2246::isSolidTop));
	public static final class_2248 field_22117 = register("nether_sprouts", floorPlant(class_3620.CYAN, true, class_2246::isSolidTop));
	public static final class_2248 field_22121 = register("crimson_fungus", floorPlant(class_3620.RED, false, class_2246::isSolidTop));
	public static final class_2248 field_22123 = register("weeping_vines", passable(class_3620.DARK_RED, false, class_2741.AGE_25));
	public static final class_2248 field_22124 = register("weeping_vines_plant", passable(class_3620.DARK_RED, false));
	public static final class_2248 field_22125 = register("crimson_roots", floorPlant(class_3620.RED, true, class_2246::isSolidTop));
	public static final class_2248 field_23078 = register("twisting_vines", passable(class_3620.CYAN, false, class_2741.AGE_25));
	public static final class_2248 field_23079 = register("twisting_vines_plant", passable(class_3620.CYAN, false));
	public static final class_2248 field_23151 = register("polished_basalt", pillar(class_3620.BLACK, 1.5F));
	public static final class_2248 field_23860 = register("soul_campfire", lit(entity(of(class_3620.SPRUCE_BROWN, 2.0F, 2.0F), () -> class_2591.CAMPFIRE, class_2741.LIT, class_2741.SIGNAL_FIRE, class_2741.field_12508, class_2741.HORIZONTAL_FACING)));
	public static final class_2248 field_23861 = register("polished_blackstone_stairs", stairs(class_3620.BLACK));
	public static final class_2248 field_23862 = register("polished_blackstone_slab", slab(class_3620.BLACK));
	public static final class_2248 field_23865 = register("polished_blackstone_wall", wall(class_3620.BLACK));
	public static final class_2248 field_23866 = register("chiseled_nether_bricks", cube(class_3620.DARK_RED, 1.5F, 6.0F));
	public static final class_2248 field_23867 = register("cracked_nether_bricks", cube(class_3620.DARK_RED, 1.5F, 6.0F));
	public static final class_2248 field_23868 = register("quartz_bricks", cube(class_3620.OFF_WHITE, 1.5F, 6.0F));
	public static final class_2248 field_23869 = register("blackstone", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_23873 = register("polished_blackstone", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_23874 = register("polished_blackstone_bricks", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_23875 = register("cracked_polished_blackstone_bricks", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_23876 = register("chiseled_polished_blackstone", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_23877 = register("polished_blackstone_brick_slab", slab(class_3620.BLACK));
	public static final class_2248 field_23878 = register("polished_blackstone_brick_stairs", stairs(class_3620.BLACK));
	public static final class_2248 field_23879 = register("polished_blackstone_brick_wall", wall(class_3620.BLACK));
	public static final class_2248 field_23880 = register("gilded_blackstone", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_23985 = register("chain", new class_2465(of(class_3620.CLEAR, 5.0F, 6.0F), class_2741.field_12508));
	public static final class_2248 field_27114 = register("calcite", cube(class_3620.TERRACOTTA_WHITE, 1.5F, 6.0F));
	public static final class_2248 field_27159 = register("amethyst_block", cube(class_3620.PURPLE, 1.5F, 1.5F));
	public static final class_2248 field_27165 = register("tuff", cube(class_3620.TERRACOTTA_GRAY, 1.5F, 6.0F));
	/**
	 * No collision and hardness 0 here; vanilla powder snow has strength 0.25 and a collision
	 * shape that depends on the entity.
	 */
	public static final class_2248 field_27879 = register("powder_snow", passable(class_3620.WHITE, false));
	/**
	 * Only field_12508 here; vanilla pointed dripstone also has VERTICAL_DIRECTION and THICKNESS.
	 */
	public static final class_2248 field_28048 = register("pointed_dripstone", cube(class_3620.TERRACOTTA_BROWN, 1.5F, 1.5F, class_2741.field_12508));
	public static final class_2248 field_28049 = register("dripstone_block", cube(class_3620.TERRACOTTA_BROWN, 1.5F, 6.0F));
	/**
	 * No DOWN here; vanilla glow lichen can cover all six faces and so also has DOWN.
	 */
	public static final class_2248 field_28411 = register("glow_lichen", passable(class_3620.LICHEN_GREEN, true, class_2741.UP, class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST, class_2741.field_12508));
	public static final class_2248 field_28673 = register("azalea_leaves", new class_2397(of(class_3620.DARK_GREEN, 0.2F, 0.2F)));
	public static final class_2248 field_28674 = register("flowering_azalea_leaves", new class_2397(of(class_3620.DARK_GREEN, 0.2F, 0.2F)));
	public static final class_2248 field_28675 = register("cave_vines", passable(class_3620.DARK_GREEN, false, class_2741.AGE_25, class_2741.BERRIES));
	public static final class_2248 field_28676 = register("cave_vines_plant", passable(class_3620.DARK_GREEN, false, class_2741.BERRIES));
	public static final class_2248 field_28677 = register("spore_blossom", passable(class_3620.DARK_GREEN, false));
	public static final class_2248 field_28678 = register("azalea", floorPlantSolid(class_3620.GREEN));
	public static final class_2248 field_28679 = register("flowering_azalea", floorPlantSolid(class_3620.GREEN));
	public static final class_2248 field_28680 = register("moss_carpet", new class_2577(of(class_3620.GREEN, 0.1F, 0.1F)));
	public static final class_2248 field_28681 = register("moss_block", cube(class_3620.GREEN, 0.1F, 0.1F));
	/**
	 * Vanilla's big dripleaf also has TILT, which this block lacks.
	 */
	public static final class_2248 field_28682 = register("big_dripleaf", cube(class_3620.DARK_GREEN, 0.1F, 0.1F, class_2741.HORIZONTAL_FACING, class_2741.field_12508));
	public static final class_2248 field_28683 = register("big_dripleaf_stem", passable(class_3620.DARK_GREEN, false, class_2741.HORIZONTAL_FACING, class_2741.field_12508));
	public static final class_2248 field_28684 = register("small_dripleaf", passable(class_3620.DARK_GREEN, true, class_2741.DOUBLE_BLOCK_HALF, class_2741.HORIZONTAL_FACING, class_2741.field_12508));
	public static final class_2248 field_28685 = register("rooted_dirt", cube(class_3620.DIRT_BROWN, 0.5F, 0.5F));
	public static final class_2248 field_28686 = register("hanging_roots", passable(class_3620.DIRT_BROWN, true, class_2741.field_12508));
	public static final class_2248 field_28888 = register("deepslate", pillar(class_3620.DEEPSLATE_GRAY, 1.5F));
	public static final class_2248 field_28889 = register("cobbled_deepslate_stairs", stairs(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28890 = register("cobbled_deepslate_slab", slab(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28891 = register("cobbled_deepslate_wall", wall(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28892 = register("polished_deepslate", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_28893 = register("polished_deepslate_stairs", stairs(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28894 = register("polished_deepslate_slab", slab(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28895 = register("polished_deepslate_wall", wall(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28896 = register("deepslate_tiles", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_28897 = register("deepslate_tile_stairs", stairs(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28898 = register("deepslate_tile_slab", slab(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28899 = register("deepslate_tile_wall", wall(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28900 = register("deepslate_bricks", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_28901 = register("deepslate_brick_stairs", stairs(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28902 = register("deepslate_brick_slab", slab(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28903 = register("deepslate_brick_wall", wall(class_3620.DEEPSLATE_GRAY));
	public static final class_2248 field_28904 = register("chiseled_deepslate", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_29031 = register("cobbled_deepslate", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_29032 = register("smooth_basalt", cube(class_3620.BLACK, 1.5F, 6.0F));
	public static final class_2248 field_29219 = register("deepslate_coal_ore", cube(class_3620.DEEPSLATE_GRAY, 4.5F, 3.0F));
	public static final class_2248 field_29222 = register("cracked_deepslate_bricks", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_29223 = register("cracked_deepslate_tiles", cube(class_3620.DEEPSLATE_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_37544 = register("mangrove_propagule", plant(class_3620.DARK_GREEN, false, class_2741.STAGE, class_2741.AGE_4, class_2741.field_12508, class_2741.HANGING));
	public static final class_2248 field_37545 = register("mangrove_log", pillar(class_3620.RED, 2.0F));
	public static final class_2248 field_37546 = register("mangrove_roots", cube(class_3620.SPRUCE_BROWN, 0.7F, 0.7F, class_2741.field_12508));
	public static final class_2248 field_37547 = register("muddy_mangrove_roots", pillar(class_3620.SPRUCE_BROWN, 1.5F));
	public static final class_2248 field_37557 = register("mud_bricks", cube(class_3620.TERRACOTTA_LIGHT_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_37558 = register("mud_brick_stairs", stairs(class_3620.TERRACOTTA_LIGHT_GRAY));
	public static final class_2248 field_37562 = register("mud_brick_slab", slab(class_3620.TERRACOTTA_LIGHT_GRAY));
	public static final class_2248 field_37567 = register("mud_brick_wall", wall(class_3620.TERRACOTTA_LIGHT_GRAY));
	public static final class_2248 field_37576 = register("mud", cube(class_3620.TERRACOTTA_CYAN, 0.5F, 0.5F));
	public static final class_2248 field_38420 = register("reinforced_deepslate", cube(class_3620.DEEPSLATE_GRAY, 55.0F, 1200.0F));
	/**
	 * Vanilla's chiseled bookshelf also has six SLOT_n_OCCUPIED booleans, which this block lacks.
	 */
	public static final class_2248 field_40276 = register("chiseled_bookshelf", entity(of(class_3620.OAK_TAN, 1.5F, 1.5F), () -> class_2591.CHISELED_BOOKSHELF, class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_40295 = register("bamboo_mosaic", cube(class_3620.YELLOW, 2.0F, 2.0F));
	public static final class_2248 field_42729 = register("cherry_log", pillar(class_3620.TERRACOTTA_WHITE, 2.0F));
	public static final class_2248 field_42734 = register("torchflower", plant(class_3620.DARK_GREEN, false));
	public static final class_2248 field_42749 = register("torchflower_crop", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_1));
	public static final class_2248 field_42750 = register("pink_petals", plant(class_3620.DARK_GREEN, false, class_2741.HORIZONTAL_FACING, class_2741.FLOWER_AMOUNT));
	/**
	 * Vanilla's pitcher crop also has HALF for its two-block stage; this one has only AGE_4.
	 */
	public static final class_2248 field_43228 = register("pitcher_crop", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_4));
	public static final class_2248 field_43229 = register("pitcher_plant", tall(class_3620.DARK_GREEN, false));
	public static final class_2248 field_46282 = register("pumpkin", cube(class_3620.ORANGE, 1.0F, 1.0F));
	public static final class_2248 field_46283 = register("melon", cube(class_3620.LIME, 1.0F, 1.0F));
	public static final class_2248 field_46284 = register("attached_pumpkin_stem", floorPlant(class_3620.DARK_GREEN, false, floor -> floor.method_27852(class_2246.field_10362), class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_46285 = register("attached_melon_stem", floorPlant(class_3620.DARK_GREEN, false, floor -> floor.method_27852(class_2246.field_10362), class_2741.HORIZONTAL_FACING));
	public static final class_2248 field_46286 = register("pumpkin_stem", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_7));
	public static final class_2248 field_46287 = register("melon_stem", new class_2302(of(class_3620.DARK_GREEN, 0.0F, 0.0F), class_2741.AGE_7));
	public static final class_2248 field_47030 = register("polished_tuff", cube(class_3620.TERRACOTTA_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_47031 = register("polished_tuff_slab", slab(class_3620.TERRACOTTA_GRAY));
	public static final class_2248 field_47032 = register("polished_tuff_stairs", stairs(class_3620.TERRACOTTA_GRAY));
	public static final class_2248 field_47033 = register("polished_tuff_wall", wall(class_3620.TERRACOTTA_GRAY));
	public static final class_2248 field_47034 = register("chiseled_tuff", cube(class_3620.TERRACOTTA_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_47035 = register("tuff_bricks", cube(class_3620.TERRACOTTA_GRAY, 1.5F, 6.0F));
	public static final class_2248 field_47036 = register("tuff_brick_slab", slab(class_3620.TERRACOTTA_GRAY));
	public static final class_2248 field_47037 = register("tuff_brick_stairs", stairs(class_3620.TERRACOTTA_GRAY));
	public static final class_2248 field_47038 = register("tuff_brick_wall", wall(class_3620.TERRACOTTA_GRAY));
	public static final class_2248 field_47039 = register("chiseled_tuff_bricks", cube(class_3620.TERRACOTTA_GRAY, 1.5F, 6.0F));

	static {
		registerTagMembers();
	}

	private static class_2248 register(String id, class_2248 block) {
		class_2680 state = block.method_9564();
		// vanilla defaults that differ from each property's first value
		if (state.method_28498(class_2741.DOUBLE_BLOCK_HALF)) state = state.method_11657(class_2741.DOUBLE_BLOCK_HALF, class_2741.DoubleBlockHalf.LOWER);
		if (state.method_28498(class_2741.BLOCK_HALF)) state = state.method_11657(class_2741.BLOCK_HALF, class_2741.BlockHalf.BOTTOM);
		if (state.method_28498(class_2741.PICKLES) && state.method_28498(class_2741.field_12508)) state = state.method_11657(class_2741.field_12508, true);
		block.setDefaultState(state);
		return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
	}

	private static class_4970.class_2251 of(class_3620 color, float hardness, float resistance) {
		return class_4970.class_2251.create().mapColor(color).method_9629(hardness, resistance);
	}

	private static class_2248 cube(class_3620 color, float hardness, float resistance, class_2769<?>... properties) {
		return new class_2248(of(color, hardness, resistance), properties);
	}

	/** A block without collision (torches, fire, vines...). */
	private static class_2248 passable(class_3620 color, boolean replaceable, class_2769<?>... properties) {
		class_4970.class_2251 settings = of(color, 0.0F, 0.0F).noCollision();
		return new class_2248(replaceable ? settings.replaceable() : settings, properties);
	}

	/**
	 * Resistance always equals hardness here. That matches logs at 2.0/2.0, but not deepslate,
	 * which is 1.5/1.5 here against vanilla's 3.0/6.0, or hay, which is 1.5 here against vanilla's
	 * 0.5.
	 */
	private static class_2248 pillar(class_3620 color, float hardness) {
		return new class_2465(of(color, hardness, hardness));
	}

	/**
	 * Every block from stairs, slab and wall gets 2.0/6.0 whatever its material, while vanilla
	 * copies the base block's strength. Sandstone stairs, for example, are 2.0 here but 0.8 in
	 * vanilla.
	 */
	private static class_2248 stairs(class_3620 color) {
		return new class_2510(of(color, 2.0F, 6.0F));
	}

	private static class_2248 slab(class_3620 color) {
		return new class_2482(of(color, 2.0F, 6.0F));
	}

	private static class_2248 wall(class_3620 color) {
		return new class_2544(of(color, 2.0F, 6.0F));
	}

	private static class_2248 plant(class_3620 color, boolean replaceable, class_2769<?>... properties) {
		class_4970.class_2251 settings = of(color, 0.0F, 0.0F);
		return new class_2261(replaceable ? settings.replaceable() : settings, properties);
	}

	private static class_2248 tall(class_3620 color, boolean replaceable) {
		class_4970.class_2251 settings = of(color, 0.0F, 0.0F);
		return new class_2320(replaceable ? settings.replaceable() : settings);
	}

	/** A plant with its own ground rule. */
	private static class_2248 floorPlant(class_3620 color, boolean replaceable, Predicate<class_2680> floor, class_2769<?>... properties) {
		class_4970.class_2251 settings = of(color, 0.0F, 0.0F);
		return new class_2261(replaceable ? settings.replaceable() : settings, properties) {
			@Override
			protected boolean canPlantOnTop(class_2680 state) {
				return floor.test(state);
			}
		};
	}

	/** A collidable bush that grows on dirt-like ground (azaleas, bamboo). */
	private static class_2248 floorPlantSolidProps(class_3620 color, class_2769<?>... properties) {
		return new class_2248(of(color, 0.0F, 0.0F), properties) {
			@Override
			protected boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
				class_2680 floor = world.method_8320(pos.method_10074());
				// Only the DIRT tag, farmland or the block itself count as ground. Vanilla bamboo
				// also stands on sand, gravel and the bamboo sapling.
				return floor.method_26164(class_3481.DIRT) || floor.method_27852(class_2246.field_10362) || floor.method_27852(this);
			}
		};
	}

	private static class_2248 floorPlantSolid(class_3620 color) {
		return floorPlantSolidProps(color);
	}

	/** Seagrass, kelp and bubble columns: always hold still water; need a solid floor. */
	private static class_2248 waterPlant(class_3620 color, boolean replaceable, class_2769<?>... properties) {
		class_4970.class_2251 settings = of(color, 0.0F, 0.0F);
		return new class_2261(replaceable ? settings.replaceable() : settings, properties) {
			@Override
			protected class_3610 getFluidState(class_2680 state) {
				return class_3612.field_15910.getDefaultState();
			}

			// A solid top or the same block is enough for all three. A bubble column can therefore
			// sit on plain stone here, while vanilla's needs soul sand, magma or another bubble
			// column below. Vanilla seagrass and kelp also refuse magma, a check this rule lacks.
			@Override
			protected boolean canPlantOnTop(class_2680 floor) {
				return isSolidTop(floor) || floor.method_27852(this);
			}
		};
	}

	/** A full-width block lower than a cube (farmland, dirt path, lily pad). */
	private static class_2248 shaped(class_4970.class_2251 settings, double height, class_2769<?>... properties) {
		class_265 shape = class_265.cuboid(0, 0, 0, 1, height, 1);
		return new class_2248(settings, properties) {
			@Override
			protected class_265 getCollisionShape(class_2680 state) {
				return shape;
			}
		};
	}

	private static class_2248 entity(class_4970.class_2251 settings, Supplier<class_2591<?>> type, class_2769<?>... properties) {
		return new BlockWithEntity(settings, type, properties);
	}

	private static class_2248 screen(class_4970.class_2251 settings, String titleKey, int slots, class_2769<?>... properties) {
		return new ScreenBlock(settings, titleKey, slots, properties);
	}

	private static class_2248 lit(class_2248 block) {
		block.setDefaultState(block.method_9564().method_11657(class_2741.LIT, true));
		return block;
	}

	/**
	 * Any floor whose collision shape covers the whole top face passes. Fungi, roots, sprouts,
	 * mushrooms and the bamboo sapling therefore accept stone or planks here, whereas vanilla
	 * limits each of them to its own ground blocks.
	 */
	private static boolean isSolidTop(class_2680 floor) {
		return class_2248.method_9501(floor.method_26204().getCollisionShape(floor), class_2350.UP);
	}

	private static boolean isDeadBushFloor(class_2680 floor) {
		String path = class_7923.field_41175.method_10221(floor.method_26204()).method_12832();
		return floor.method_26164(class_3481.DIRT) || floor.method_27852(field_10102) || floor.method_27852(field_10534) || path.endsWith("terracotta");
	}

	/** Vanilla blocks without a constant here, registered so the vanilla block tags have their members. */
	private static void registerTagMembers() {
		String[] woods = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped"};
		String[] colors = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
		class_3620[] dyed = {class_3620.WHITE, class_3620.ORANGE, class_3620.MAGENTA, class_3620.LIGHT_BLUE, class_3620.YELLOW, class_3620.LIME, class_3620.PINK,
			class_3620.GRAY, class_3620.LIGHT_GRAY, class_3620.CYAN, class_3620.PURPLE, class_3620.BLUE, class_3620.BROWN, class_3620.GREEN, class_3620.RED, class_3620.BLACK};
		class_3620[] terracotta = {class_3620.TERRACOTTA_WHITE, class_3620.TERRACOTTA_ORANGE, class_3620.TERRACOTTA_MAGENTA, class_3620.TERRACOTTA_LIGHT_BLUE,
			class_3620.TERRACOTTA_YELLOW, class_3620.TERRACOTTA_LIME, class_3620.TERRACOTTA_PINK, class_3620.TERRACOTTA_GRAY, class_3620.TERRACOTTA_LIGHT_GRAY,
			class_3620.TERRACOTTA_CYAN, class_3620.TERRACOTTA_PURPLE, class_3620.TERRACOTTA_BLUE, class_3620.TERRACOTTA_BROWN, class_3620.TERRACOTTA_GREEN,
			class_3620.TERRACOTTA_RED, class_3620.TERRACOTTA_BLACK};
		register("terracotta", cube(class_3620.ORANGE, 1.25F, 4.2F));
		for (int i = 0; i < colors.length; i++) {
			String color = colors[i];
			register(color + "_wool", cube(dyed[i], 0.8F, 0.8F));
			register(color + "_carpet", new class_2577(of(dyed[i], 0.1F, 0.1F)));
			register(color + "_terracotta", cube(terracotta[i], 1.25F, 4.2F));
			register(color + "_bed", new class_2244(of(dyed[i], 0.2F, 0.2F)));
		}
		class_3620[] planks = {class_3620.OAK_TAN, class_3620.SPRUCE_BROWN, class_3620.PALE_YELLOW, class_3620.DIRT_BROWN, class_3620.ORANGE, class_3620.BROWN,
			class_3620.RED, class_3620.TERRACOTTA_WHITE, class_3620.YELLOW, class_3620.DULL_RED, class_3620.DARK_AQUA};
		for (int i = 0; i < woods.length; i++) {
			String wood = woods[i];
			class_3620 color = planks[i];
			register(wood + "_planks", cube(color, 2.0F, 3.0F));
			register(wood + "_stairs", new class_2510(of(color, 2.0F, 3.0F)));
			register(wood + "_slab", new class_2482(of(color, 2.0F, 3.0F)));
			register(wood + "_fence", new class_2354(of(color, 2.0F, 3.0F)));
			register(wood + "_fence_gate", new class_2349(of(color, 2.0F, 3.0F)));
			register(wood + "_door", new class_2323(of(color, 3.0F, 3.0F)));
			register(wood + "_trapdoor", new class_2533(of(color, 3.0F, 3.0F)));
			// Wooden buttons here have no FACE property, unlike vanilla's. Through passable they
			// and the pressure plates below get hardness 0, where vanilla gives both 0.5.
			register(wood + "_button", passable(class_3620.CLEAR, false, class_2741.HORIZONTAL_FACING, class_2741.POWERED));
			register(wood + "_pressure_plate", passable(color, false, class_2741.POWERED));
			if (i < 8) {
				register("stripped_" + wood + "_log", pillar(color, 2.0F));
				register(wood + "_wood", pillar(color, 2.0F));
				register("stripped_" + wood + "_wood", pillar(color, 2.0F));
			}
			if (i >= 3 && i < 8) {
				register(wood + "_leaves", new class_2397(of(i == 7 ? class_3620.PINK : class_3620.DARK_GREEN, 0.2F, 0.2F)));
			}
			if (i < 8 && i != 6) {
				register(wood + "_sapling", plant(class_3620.DARK_GREEN, false, class_2741.STAGE));
			}
		}
		register("crimson_stem", pillar(class_3620.DULL_RED, 2.0F));
		register("warped_stem", pillar(class_3620.DARK_AQUA, 2.0F));
		register("iron_door", new class_2323(of(class_3620.IRON_GRAY, 5.0F, 5.0F)));
		register("iron_trapdoor", new class_2533(of(class_3620.IRON_GRAY, 5.0F, 5.0F)));
		register("nether_brick_fence", new class_2354(of(class_3620.DARK_RED, 2.0F, 6.0F)));
		String[] ores = {"iron", "gold", "diamond", "redstone", "lapis", "copper", "emerald"};
		for (String ore : ores) {
			register(ore + "_ore", cube(class_3620.STONE_GRAY, 3.0F, 3.0F));
			register("deepslate_" + ore + "_ore", cube(class_3620.DEEPSLATE_GRAY, 4.5F, 3.0F));
		}
		register("nether_gold_ore", cube(class_3620.DARK_RED, 3.0F, 3.0F));
		register("wither_rose", plant(class_3620.DARK_GREEN, false));
	}
}
