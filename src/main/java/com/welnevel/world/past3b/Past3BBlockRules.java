/*
 * Classifies block states for the 3BYA world and maps each state to its replacement there.
 * transformNaturalBlock first handles a few exact blocks. It then turns any state that passes the
 * fluid-state method_15769 check and is not ice, snow, vegetation or artificial into one fixed
 * block, and everything else into air. isNaturalBlock applies that same combined test, plus a
 * non-air check, as a predicate. The helpers mix block tags with pattern matching on the registry
 * path, with the namespace dropped.
 */
package com.welnevel.world.past3b;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

public final class Past3BBlockRules {
  /**
   * Exact registry paths counted as artificial. isArtificialBlock consults this set only after its
   * tag test and after rejecting paths ending in terracotta. Unlike the list in the 1B remover, it
   * also holds glass, tinted_glass and farmland.
   */
  private static final Set<String> ARTIFICIAL_BLOCK_IDS = Set.of(
      "chest", "trapped_chest", "barrel", "crafting_table", "furnace", "blast_furnace",
      "smoker", "brewing_stand", "stonecutter", "grindstone", "smithing_table",
      "cartography_table", "fletching_table", "loom", "lectern", "composter",
      "bookshelf", "chiseled_bookshelf", "jukebox", "note_block", "beehive",
      "torch", "wall_torch", "soul_torch", "soul_wall_torch", "lantern", "soul_lantern",
      "campfire", "soul_campfire", "bell", "flower_pot", "decorated_pot", "ladder",
      "scaffolding", "glass", "tinted_glass", "iron_bars", "chain", "anvil",
      "chipped_anvil", "damaged_anvil", "hopper", "cauldron", "water_cauldron",
      "lava_cauldron", "powder_snow_cauldron", "iron_door", "iron_trapdoor",
      "redstone_wire", "redstone_torch", "redstone_wall_torch", "repeater",
      "comparator", "lever", "observer", "dispenser", "dropper", "piston",
      "sticky_piston", "piston_head", "moving_piston", "daylight_detector",
      "tripwire", "tripwire_hook", "lightning_rod", "crafter", "rail", "powered_rail",
      "detector_rail", "activator_rail", "spawner", "trial_spawner", "vault",
      "reinforced_deepslate", "end_portal_frame", "end_portal", "nether_portal",
      "jigsaw", "structure_block", "structure_void", "command_block",
      "chain_command_block", "repeating_command_block", "bricks", "mud_bricks",
      "dried_kelp_block", "hay_block", "target", "honeycomb_block", "honey_block",
      "slime_block", "lodestone", "respawn_anchor", "farmland"
  );

  private Past3BBlockRules() {}

  /**
   * Order decides the result. The exact-block cases come before the natural test, so the states
   * returned unchanged below survive as they are instead of going through the natural test or the
   * air fallback.
   */
  public static class_2680 transformNaturalBlock(class_2680 state) {
    if (state.method_26215()) {
      return class_2246.field_10124.method_9564();
    }

    if (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)) {
      return class_2246.field_10124.method_9564();
    }
    // Converted to the same fixed block that natural states receive further down.
    if (state.method_27852(class_2246.field_10194)) {
      return class_2246.field_10340.method_9564();
    }
    if (state.method_27852(class_2246.field_28888) || state.method_27852(class_2246.field_9987)) {
      return state;
    }
    if (state.method_27852(class_2246.field_10375)) {
      return state;
    }
    // Same combination as isNaturalBlock apart from the non-air check, which was handled at the
    // top.
    if (state.method_26227().method_15769() && !isIce(state) && !isSnow(state) && !isVegetation(state) && !isArtificialBlock(state)) {
      return class_2246.field_10340.method_9564();
    }

    // Fallback for every other state: states failing the method_15769 check, ice, snow, vegetation
    // and artificial blocks all become air.
    return class_2246.field_10124.method_9564();
  }

  /**
   * Ignores the exact-block cases of transformNaturalBlock, so a state can be natural here yet be
   * kept or cleared there.
   */
  public static boolean isNaturalBlock(class_2680 state) {
    return !state.method_26215()
        && state.method_26227().method_15769()
        && !isIce(state)
        && !isSnow(state)
        && !isVegetation(state)
        && !isArtificialBlock(state);
  }

  private static boolean isArtificialBlock(class_2680 state) {
    // These three blocks are never artificial, whatever tags they carry;
    // isRestorableNaturalTerrain names the same three.
    if (state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_9989) || state.method_27852(class_2246.field_29032)) {
      return false;
    }
    if (state.method_26164(class_3481.field_15471) || state.method_26164(class_3481.field_15481) || state.method_26164(class_3481.field_15479)
        || state.method_26164(class_3481.field_16443) || state.method_26164(class_3481.field_15499) || state.method_26164(class_3481.field_15494)
        || state.method_26164(class_3481.field_17619) || state.method_26164(class_3481.field_15477) || state.method_26164(class_3481.field_15468)
        || state.method_26164(class_3481.field_15502) || state.method_26164(class_3481.field_15491)) {
      return true;
    }

    class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
    String path = id.method_12832();
    // Terracotta paths are rejected before the set and the name patterns. For example,
    // white_terracotta is not artificial unless one of the tags above already matched.
    if (path.endsWith("terracotta")) {
      return false;
    }
    if (ARTIFICIAL_BLOCK_IDS.contains(path)) {
      return true;
    }
    // Catches cobbled_deepslate, which appears in no list.
    if (path.contains("cobblestone") || path.contains("cobbled_deepslate")) {
      return true;
    }
    if (path.endsWith("_stairs") || path.endsWith("_slab") || path.endsWith("_wall")
        || path.endsWith("_fence") || path.endsWith("_fence_gate") || path.endsWith("_door")
        || path.endsWith("_trapdoor") || path.endsWith("_button") || path.endsWith("_pressure_plate")
        || path.endsWith("_sign") || path.endsWith("_wall_sign") || path.endsWith("_hanging_sign")
        || path.endsWith("_wall_hanging_sign")) {
      return true;
    }

    // Last resort on name patterns and exact metal blocks. For example, waxed_cut_copper matches
    // by prefix, copper_block by exact name, and any path containing glass matches.
    return path.endsWith("_planks") || path.endsWith("_wood") || path.endsWith("_hyphae") || path.startsWith("stripped_")
        || path.startsWith("polished_") || path.startsWith("smooth_") || path.startsWith("cut_")
        || path.startsWith("chiseled_") || path.startsWith("cracked_") || path.startsWith("mossy_")
        || path.endsWith("_bricks") || path.contains("_brick_") || path.endsWith("_tiles") || path.contains("_tile_")
        || path.contains("glass") || path.endsWith("_wool") || path.endsWith("_carpet") || path.endsWith("_bed")
        || path.endsWith("_concrete") || path.endsWith("_concrete_powder") || path.equals("iron_block")
        || path.equals("gold_block") || path.equals("diamond_block") || path.equals("emerald_block")
        || path.equals("lapis_block") || path.equals("redstone_block") || path.equals("coal_block")
        || path.equals("netherite_block") || path.equals("raw_iron_block") || path.equals("raw_gold_block")
        || path.equals("raw_copper_block") || path.equals("copper_block") || path.equals("exposed_copper")
        || path.equals("weathered_copper") || path.equals("oxidized_copper") || path.startsWith("waxed_");
  }

  /**
   * Tags are tested first, then substrings of the path, so whole families match. For example,
   * twisting_vines_plant contains vines and brain_coral_fan contains coral.
   */
  private static boolean isVegetation(class_2680 state) {
    class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
    String path = id.method_12832();
    return state.method_26164(class_3481.field_15475)
        || state.method_26164(class_3481.field_15503)
        || isFlowerLike(state)
        || path.contains("grass")
        || path.contains("fern")
        || path.contains("sapling")
        || path.contains("mushroom")
        || path.contains("fungus")
        || path.contains("roots")
        || path.contains("vines")
        || path.equals("vine")
        || path.contains("moss")
        || path.contains("azalea")
        || path.contains("dripleaf")
        || path.contains("bamboo")
        || path.contains("cactus")
        || path.contains("sugar_cane")
        || path.contains("kelp")
        || path.contains("seagrass")
        || path.contains("coral")
        || path.contains("crop")
        || path.equals("wheat")
        || path.equals("carrots")
        || path.equals("potatoes")
        || path.equals("beetroots")
        || path.contains("stem")
        || path.equals("cocoa")
        || path.equals("nether_wart")
        || path.equals("dead_bush")
        || path.equals("lily_pad")
        || path.equals("spore_blossom")
        || path.equals("glow_lichen");
  }

  /**
   * Any path with the potted_ prefix counts, so potted_cactus is flower-like here.
   */
  public static boolean isFlowerLike(class_2680 state) {
    class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
    String path = id.method_12832();
    return state.method_26164(class_3481.field_20339)
        || path.startsWith("potted_")
        || path.contains("flower")
        || path.contains("tulip")
        || path.contains("orchid")
        || path.equals("poppy")
        || path.equals("dandelion")
        || path.equals("allium")
        || path.equals("azure_bluet")
        || path.equals("oxeye_daisy")
        || path.equals("lily_of_the_valley")
        || path.equals("wither_rose")
        || path.equals("lilac")
        || path.equals("rose_bush")
        || path.equals("peony");
  }

  /**
   * Matches the three blocks that isArtificialBlock always rejects, plus any path ending in
   * terracotta.
   */
  public static boolean isRestorableNaturalTerrain(class_2680 state) {
    return state.method_27852(class_2246.field_10445)
        || state.method_27852(class_2246.field_9989)
        || state.method_27852(class_2246.field_29032)
        || class_7923.field_41175.method_10221(state.method_26204()).method_12832().endsWith("terracotta");
  }

  /**
   * Exact matches only. These states fail the natural test, so transformNaturalBlock turns them
   * into air unless an earlier exact-block case applies.
   */
  private static boolean isSnow(class_2680 state) {
    return state.method_27852(class_2246.field_10477)
        || state.method_27852(class_2246.field_10491)
        || state.method_27852(class_2246.field_27879);
  }

  /**
   * Four exact blocks, handled in the natural test like the snow set.
   */
  private static boolean isIce(class_2680 state) {
    return state.method_27852(class_2246.field_10295)
        || state.method_27852(class_2246.field_10225)
        || state.method_27852(class_2246.field_10384)
        || state.method_27852(class_2246.field_10110);
  }
}
