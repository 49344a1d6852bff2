/*
 * Classifies block states for the past400k era and maps each one to the state it takes there.
 * transformNaturalBlock runs an ordered chain in which the first matching rule wins. The chain is
 * built from the public predicates here plus the private isCrop and isArtificialBlock.
 * isArtificialBlock layers three tests: block tags, then the exact ARTIFICIAL_BLOCK_IDS paths,
 * then prefix, suffix and substring patterns on the block's registry path. The class holds no
 * mutable state, so its methods do not depend on call order.
 */
package com.welnevel.world.past400k;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

public final class Past400kBlockRules {

    public static final int SEA_LEVEL = 63;
    public static final int MIN_SNOW_LAYER_Y = Integer.MIN_VALUE;

    /**
     * Exact registry paths, written without a namespace, that count as artificial. Matching is by
     * whole string, so each variant such as chipped_anvil or wall_torch needs its own entry.
     * Set.of throws IllegalArgumentException on a duplicate element, so adding a name that is
     * already present makes class initialization fail.
     */
    private static final Set<String> ARTIFICIAL_BLOCK_IDS = Set.of(
            "chest", "brewing_stand", "farmland", "trapped_chest", "barrel",
            "crafting_table", "furnace", "blast_furnace", "smoker", "stonecutter",
            "grindstone", "smithing_table", "cartography_table", "fletching_table",
            "loom", "lectern", "composter", "bookshelf", "chiseled_bookshelf",
            "jukebox", "note_block", "beehive", "torch", "wall_torch", "soul_torch",
            "soul_wall_torch", "lantern", "soul_lantern", "campfire", "soul_campfire",
            "bell", "flower_pot", "decorated_pot", "ladder", "scaffolding", "glass",
            "tinted_glass", "iron_bars", "chain", "anvil", "chipped_anvil",
            "damaged_anvil", "hopper", "cauldron", "water_cauldron", "lava_cauldron",
            "powder_snow_cauldron", "iron_door", "iron_trapdoor", "redstone_wire",
            "redstone_torch", "redstone_wall_torch", "repeater", "comparator", "lever",
            "observer", "dispenser", "dropper", "piston", "sticky_piston", "piston_head",
            "moving_piston", "daylight_detector", "tripwire", "tripwire_hook",
            "lightning_rod", "crafter", "rail", "powered_rail", "detector_rail",
            "activator_rail", "spawner", "trial_spawner", "vault", "reinforced_deepslate",
            "end_portal_frame", "end_portal", "nether_portal", "jigsaw", "structure_block",
            "structure_void", "command_block", "chain_command_block", "repeating_command_block",
            "bricks", "mud_bricks", "dried_kelp_block", "hay_block", "target",
            "honeycomb_block", "honey_block", "slime_block", "lodestone", "respawn_anchor"
    );

    private Past400kBlockRules() {}

    /**
     * Delegates with Integer.MIN_VALUE as worldY, for callers that have no height to pass.
     */
    public static class_2680 transformNaturalBlock(class_2680 state) {
        return transformNaturalBlock(state, Integer.MIN_VALUE);
    }

    /**
     * Checks run top to bottom and the first hit returns, so a block caught by an earlier branch
     * never reaches a later one. For example, anything matched at the vegetation branch is never
     * tested by isArtificialBlock or isIce. A state that matches nothing is returned as the same
     * instance rather than a default state, so its properties survive.
     */
    public static class_2680 transformNaturalBlock(class_2680 state, int worldY) {
        // States for which method_26215 holds pass through untouched.
        if (state.method_26215()) return state;

        // field_10375 is returned as it is before any other rule, so no later branch can change
        // it.
        if (state.method_27852(class_2246.field_10375)) return state;

        // This check and the marine plant check below both return the default state of
        // field_10295, which isIce also counts; any properties of the original state are dropped.
        if (state.method_27852(class_2246.field_10382)) return class_2246.field_10295.method_9564();
        if (isMarinePlant(state)) return class_2246.field_10295.method_9564();

        // field_10194 is swapped for the default state of field_10566 instead of joining the
        // removal group below.
        if (state.method_27852(class_2246.field_10194)) return class_2246.field_10566.method_9564();

        // Trees, the field_15503 tag, field_37544, terrestrial vegetation, fungi and crops all
        // collapse to the default state of field_10124.
        if (isTreeBlock(state) || state.method_26164(class_3481.field_15503)
                || state.method_27852(class_2246.field_37544) || isTerrestrialVegetation(state)
                || isFungus(state) || isCrop(state)) {
            return class_2246.field_10124.method_9564();
        }

        // Artificial blocks get the same default state of field_10124 as the vegetation group.
        if (isArtificialBlock(state)) return class_2246.field_10124.method_9564();

        // Every block isIce counts, field_10295 included, comes out as the default state of
        // field_10295.
        if (isIce(state)) return class_2246.field_10295.method_9564();

        return state;
    }

    /**
     * True for anything that is not method_26215, not field_10382 or field_10164, and not
     * artificial. Trees, vegetation and ice therefore still count as natural here, even though
     * transformNaturalBlock replaces them.
     */
    public static boolean isNaturalBlock(class_2680 state) {
        if (state.method_26215()) return false;
        if (state.method_27852(class_2246.field_10382) || state.method_27852(class_2246.field_10164)) return false;
        return !isArtificialBlock(state);
    }

    /**
     * Tag field_15475 plus two individually listed blocks.
     */
    public static boolean isTreeBlock(class_2680 state) {
        return state.method_26164(class_3481.field_15475) || state.method_27852(class_2246.field_37546)
                || state.method_27852(class_2246.field_37547);
    }

    public static boolean isMarinePlant(class_2680 state) {
        return state.method_27852(class_2246.field_9993) || state.method_27852(class_2246.field_10463)
                || state.method_27852(class_2246.field_10376) || state.method_27852(class_2246.field_10238)
                || state.method_27852(class_2246.field_10476);
    }

    /**
     * Like the other fixed lists here, this compares the block with method_27852 and ignores state
     * properties, so covering another block means adding a clause.
     */
    public static boolean isTerrestrialVegetation(class_2680 state) {
        return state.method_27852(class_2246.field_10479) || state.method_27852(class_2246.field_10214)
                || state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10313)
                || state.method_27852(class_2246.field_10428) || state.method_27852(class_2246.field_10182)
                || state.method_27852(class_2246.field_42750) || state.method_27852(class_2246.field_10449)
                || state.method_27852(class_2246.field_10086) || state.method_27852(class_2246.field_10226)
                || state.method_27852(class_2246.field_10573) || state.method_27852(class_2246.field_10270)
                || state.method_27852(class_2246.field_10048) || state.method_27852(class_2246.field_10156)
                || state.method_27852(class_2246.field_10315) || state.method_27852(class_2246.field_10554)
                || state.method_27852(class_2246.field_9995) || state.method_27852(class_2246.field_10548)
                || state.method_27852(class_2246.field_10583) || state.method_27852(class_2246.field_10378)
                || state.method_27852(class_2246.field_10430) || state.method_27852(class_2246.field_10003)
                || state.method_27852(class_2246.field_16999) || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_10424) || state.method_27852(class_2246.field_10211)
                || state.method_27852(class_2246.field_10108) || state.method_27852(class_2246.field_10597)
                || state.method_27852(class_2246.field_28675) || state.method_27852(class_2246.field_28676)
                || state.method_27852(class_2246.field_28411) || state.method_27852(class_2246.field_28680)
                || state.method_27852(class_2246.field_28681) || state.method_27852(class_2246.field_28678)
                || state.method_27852(class_2246.field_28679) || state.method_27852(class_2246.field_28673)
                || state.method_27852(class_2246.field_28674) || state.method_27852(class_2246.field_28677)
                || state.method_27852(class_2246.field_28686) || state.method_27852(class_2246.field_28682)
                || state.method_27852(class_2246.field_28683) || state.method_27852(class_2246.field_28684)
                || state.method_27852(class_2246.field_43229) || state.method_27852(class_2246.field_43228)
                || state.method_27852(class_2246.field_42734) || state.method_27852(class_2246.field_42749);
    }

    public static boolean isFungus(class_2680 state) {
        return state.method_27852(class_2246.field_10251) || state.method_27852(class_2246.field_10559)
                || state.method_27852(class_2246.field_10580) || state.method_27852(class_2246.field_10240)
                || state.method_27852(class_2246.field_10556) || state.method_27852(class_2246.field_22121)
                || state.method_27852(class_2246.field_22114);
    }

    /**
     * Past400kChangeTracker treats these blocks, together with the isIce ones, as climate-specific
     * and never propagates them.
     */
    public static boolean isSnow(class_2680 state) {
        return state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_27879);
    }

    /**
     * Shared by the last rule of transformNaturalBlock and by
     * Past400kChangeTracker.isClimateSpecific.
     */
    public static boolean isIce(class_2680 state) {
        return state.method_27852(class_2246.field_10295) || state.method_27852(class_2246.field_10225)
                || state.method_27852(class_2246.field_10384) || state.method_27852(class_2246.field_10110);
    }

    /**
     * Private, so crops only matter through transformNaturalBlock.
     */
    private static boolean isCrop(class_2680 state) {
        return state.method_27852(class_2246.field_10362) || state.method_27852(class_2246.field_10293)
                || state.method_27852(class_2246.field_10609) || state.method_27852(class_2246.field_10247)
                || state.method_27852(class_2246.field_10341) || state.method_27852(class_2246.field_46283)
                || state.method_27852(class_2246.field_46282) || state.method_27852(class_2246.field_10147)
                || state.method_27852(class_2246.field_10009) || state.method_27852(class_2246.field_46287)
                || state.method_27852(class_2246.field_46285) || state.method_27852(class_2246.field_46286)
                || state.method_27852(class_2246.field_46284) || state.method_27852(class_2246.field_10302)
                || state.method_27852(class_2246.field_9974);
    }


    /**
     * Accepts eight listed blocks plus any block whose registry path ends in terracotta, such as
     * red_terracotta or a glazed variant. It extends isRestorableNaturalTerrain with the last six
     * of these blocks.
     */
    public static boolean isVillageResidualMaterial(class_2680 state) {
        if (state.method_26215()) return false;
        if (state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_9979) || state.method_27852(class_2246.field_10344)
                || state.method_27852(class_2246.field_10467) || state.method_27852(class_2246.field_10483)
                || state.method_27852(class_2246.field_10361) || state.method_27852(class_2246.field_10518)) return true;
        // Falls back to the block's registry path; endsWith also matches the bare path terracotta.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.endsWith("terracotta");
    }

    /**
     * Narrower than isVillageResidualMaterial: only field_10445, field_9989 and terracotta paths.
     * isArtificialBlock exempts these same two blocks, so the two methods agree on them.
     */
    public static boolean isRestorableNaturalTerrain(class_2680 state) {
        if (state.method_26215()) return false;

        if (state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_9989)) return true;

        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.endsWith("terracotta");
    }

    /**
     * Tests run from identity checks to tags to string patterns and return at the first match. The
     * broad patterns catch many blocks without listing them: oak_stairs via _stairs,
     * stone_brick_wall via _brick_ and _wall, polished_andesite via polished_, deepslate_tiles via
     * _tiles.
     */
    private static boolean isArtificialBlock(class_2680 state) {
        if (state.method_26215()) return false;
        // field_10445 and field_9989 are exempted before any tag or name rule, so none of the
        // later patterns can mark them artificial.
        if (state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_9989)) {
            return false;
        }

        // Eleven block tags, checked before the registry lookup.
        if (state.method_26164(class_3481.field_15471) || state.method_26164(class_3481.field_15481)
                || state.method_26164(class_3481.field_15479) || state.method_26164(class_3481.field_16443)
                || state.method_26164(class_3481.field_15499) || state.method_26164(class_3481.field_15494)
                || state.method_26164(class_3481.field_17619) || state.method_26164(class_3481.field_15477)
                || state.method_26164(class_3481.field_15468) || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15491)) {
            return true;
        }

        // From here on only the path of the block's registry identifier is used, compared as plain
        // strings.
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        String path = id.method_12832();
        if (ARTIFICIAL_BLOCK_IDS.contains(path)) return true;

        // A substring match, so any path naming these materials counts, such as cobblestone_stairs
        // or cobbled_deepslate_wall.
        if (path.contains("cobblestone") || path.contains("cobbled_deepslate")) return true;
        if (path.endsWith("_stairs") || path.endsWith("_slab") || path.endsWith("_wall")
                || path.endsWith("_fence") || path.endsWith("_fence_gate")
                || path.endsWith("_door") || path.endsWith("_trapdoor")
                || path.endsWith("_button") || path.endsWith("_pressure_plate")
                || path.endsWith("_sign") || path.endsWith("_wall_sign")
                || path.endsWith("_hanging_sign") || path.endsWith("_wall_hanging_sign")) {
            return true;
        }
        // Anything ending in _planks, _wood or _hyphae, and every stripped_ variant.
        if (path.endsWith("_planks") || path.endsWith("_wood") || path.endsWith("_hyphae")
                || path.startsWith("stripped_")) return true;
        // Prefixes plus brick and tile fragments; contains("_brick_") catches compound names like
        // stone_brick_stairs, whose suffix is not _bricks.
        if (path.startsWith("polished_") || path.startsWith("smooth_") || path.startsWith("cut_")
                || path.startsWith("chiseled_") || path.startsWith("cracked_") || path.startsWith("mossy_")
                || path.endsWith("_bricks") || path.contains("_brick_")
                || path.endsWith("_tiles") || path.contains("_tile_")) return true;
        // Any path containing glass counts, along with paths ending in wool, carpet or bed.
        if (path.contains("glass") || path.contains("glass_pane")
                || path.endsWith("_wool") || path.endsWith("_carpet") || path.endsWith("_bed")) return true;
        if (path.endsWith("_concrete") || path.endsWith("_concrete_powder")) return true;

        // An exact list of storage and copper blocks, plus anything prefixed with waxed_. A path
        // that reaches here and matches none of these returns false, so the block is not
        // artificial.
        return path.equals("iron_block") || path.equals("gold_block")
                || path.equals("diamond_block") || path.equals("emerald_block")
                || path.equals("lapis_block") || path.equals("redstone_block")
                || path.equals("coal_block") || path.equals("netherite_block")
                || path.equals("raw_iron_block") || path.equals("raw_gold_block")
                || path.equals("raw_copper_block") || path.equals("copper_block")
                || path.equals("exposed_copper") || path.equals("weathered_copper")
                || path.equals("oxidized_copper") || path.startsWith("waxed_");
    }
}
