// Stand-in for Minecraft's Items (net.minecraft.item.Items).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The vanilla items: AIR, a block item under the vanilla item id for every vanilla block of the
 * stand-in that has one, and the spawn eggs of the stand-in's mob types.
 */
public final class class_1802 {
	public static final class_1792 field_8162 = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793()));

	/** Blocks that vanilla gives no item. */
	private static final Set<String> BLOCKS_WITHOUT_ITEM = Set.of(
			"moving_piston", "piston_head", "fire", "soul_fire", "wall_torch", "redstone_wall_torch", "soul_wall_torch",
			"water", "lava", "bubble_column", "bamboo_sapling", "frosted_ice", "tall_seagrass", "kelp_plant",
			"weeping_vines_plant", "twisting_vines_plant", "cave_vines_plant", "big_dripleaf_stem", "powder_snow",
			"attached_pumpkin_stem", "attached_melon_stem", "redstone_wire", "tripwire", "end_portal", "end_gateway",
			"nether_portal", "void_air", "cave_air");
	/** Blocks whose item has another id (seeds, crops). */
	private static final Map<String, String> ITEM_IDS = Map.ofEntries(
			Map.entry("wheat", "wheat_seeds"), Map.entry("carrots", "carrot"), Map.entry("potatoes", "potato"),
			Map.entry("beetroots", "beetroot_seeds"), Map.entry("cocoa", "cocoa_beans"),
			Map.entry("sweet_berry_bush", "sweet_berries"), Map.entry("cave_vines", "glow_berries"),
			Map.entry("pumpkin_stem", "pumpkin_seeds"), Map.entry("melon_stem", "melon_seeds"),
			Map.entry("torchflower_crop", "torchflower_seeds"), Map.entry("pitcher_crop", "pitcher_pod"));
	private static final List<String> SPAWN_EGG_MOBS = List.of(
			"villager", "fox", "polar_bear", "cod", "salmon", "pufferfish", "tropical_fish", "iron_golem", "snow_golem");
	/** Plain items that are not block items (recipe ingredients, ammunition). */
	private static final List<String> PLAIN_ITEMS = List.of("clock", "compass", "redstone", "arrow", "stick");

	static {
		List<class_2248> blocks = new ArrayList<>();
		class_7923.field_41175.forEach(blocks::add);
		for (class_2248 block : blocks) {
			class_2960 id = class_7923.field_41175.method_10221(block);
			if (!"minecraft".equals(id.method_12836()) || block == class_2246.field_10124 || BLOCKS_WITHOUT_ITEM.contains(id.method_12832())) {
				continue;
			}
			String itemId = ITEM_IDS.getOrDefault(id.method_12832(), id.method_12832());
			if (!class_7923.field_41178.method_10250(class_2960.method_60655("minecraft", itemId))) {
				register(itemId, new class_1747(block, new class_1792.class_1793()));
			}
		}
		for (String mob : SPAWN_EGG_MOBS) {
			class_2960 typeId = class_2960.method_60655("minecraft", mob);
			// Reading field_6147 makes sure EntityType has registered its types.
			if (class_1299.field_6147 != null && class_7923.field_41177.method_10250(typeId)) {
				@SuppressWarnings("unchecked")
				class_1299<? extends class_1308> type = (class_1299<? extends class_1308>) class_7923.field_41177.method_10223(typeId);
				register(mob + "_spawn_egg", new class_1826(type, new class_1792.class_1793()));
			}
		}
		for (String plain : PLAIN_ITEMS) {
			if (!class_7923.field_41178.method_10250(class_2960.method_60655("minecraft", plain))) {
				register(plain, new class_1792(new class_1792.class_1793()));
			}
		}
	}

	private class_1802() {
	}

	private static class_1792 register(String id, class_1792 item) {
		return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), item);
	}
}
