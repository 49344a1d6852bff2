/*
 * Maps block states to what a past terrain layer keeps, using one artificial-block test shared by
 * all its rules. transformNaturalBlock runs a fixed order of checks on a state and its height and
 * returns a replacement, choosing field_10382 or field_10124 by SEA_LEVEL. isNaturalBlock and
 * isRestorableNaturalTerrain only classify states. isArtificialBlock combines block tags, the
 * ARTIFICIAL_BLOCK_IDS set and name patterns on the registry path. All members are static and hold
 * no mutable state, so no setup or call order is needed.
 */
package com.welnevel.world.past1b;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

public final class Past1BBlockRules {
    /**
     * Heights at or below this value get the field_10382 default state instead of field_10124. The
     * bound is inclusive, so y = 100 is filled and y = 101 is not.
     */
    private static final int SEA_LEVEL = 100;
    /**
     * One below SEA_LEVEL. At y = 99 a field_10219 block becomes field_10566, while at y = 100 it
     * falls through to the later checks.
     */
    private static final int GRASS_TO_DIRT_MAX_Y = 99;

    private Past1BBlockRules() {
    }

    /**
     * The first five checks return at once, so a state caught by one of them is never seen by the
     * later ones. After them the state is rewritten step by step rather than returned, which lets
     * the final sea-level fill act on anything an earlier step cleared. Example: a tree-tagged
     * block at y = 100 yields field_10382 and at y = 101 yields field_10124; field_10194 becomes
     * field_10566 at any height.
     */
    public static class_2680 transformNaturalBlock(class_2680 state, int worldY) {
        // Any state whose fluid matches class_3612.field_15908 is replaced whatever its block,
        // with the same sea-level split the tree rule uses.
        if (state.method_26227().method_39360(class_3612.field_15908)) {
            return worldY <= SEA_LEVEL
                ? class_2246.field_10382.method_9564()
                : class_2246.field_10124.method_9564();
        }

        // Returns before the sea-level fill, so ice below SEA_LEVEL becomes field_10124, not
        // field_10382.
        if (isIce(state)) {
            return class_2246.field_10124.method_9564();
        }

        // Converted at every height, unlike the field_10219 rule below, which stops at
        // GRASS_TO_DIRT_MAX_Y.
        if (state.method_27852(class_2246.field_10194)) {
            return class_2246.field_10566.method_9564();
        }

        // Above GRASS_TO_DIRT_MAX_Y a field_10219 state is not returned here. It continues through
        // the removal checks below and is returned unchanged if none of them match.
        if (state.method_27852(class_2246.field_10219) && worldY <= GRASS_TO_DIRT_MAX_Y) {
            return class_2246.field_10566.method_9564();
        }

        if (isTreeBlock(state)) {
            return worldY <= SEA_LEVEL
                ? class_2246.field_10382.method_9564()
                : class_2246.field_10124.method_9564();
        }

        // Working copy that the following steps may overwrite; each later test sees the result of
        // the earlier ones.
        class_2680 transformedState = state;

        // The field_15503 tag, giant mushroom, vegetation and snow checks all clear the state to
        // field_10124.
        if (transformedState.method_26164(class_3481.field_15503)
            || isGiantMushroomBlock(transformedState)
            || isTerrestrialVegetation(transformedState)
            || isSnow(transformedState)) {
            transformedState = class_2246.field_10124.method_9564();
        }

        // A further fixed list of single blocks, matched by identity and also cleared to
        // field_10124.
        if (transformedState.method_27852(class_2246.field_10362)
            || transformedState.method_27852(class_2246.field_10293)
            || transformedState.method_27852(class_2246.field_10609)
            || transformedState.method_27852(class_2246.field_10247)
            || transformedState.method_27852(class_2246.field_10341)
            || transformedState.method_27852(class_2246.field_46283)
            || transformedState.method_27852(class_2246.field_46282)
            || transformedState.method_27852(class_2246.field_10147)
            || transformedState.method_27852(class_2246.field_10009)
            || transformedState.method_27852(class_2246.field_46287)
            || transformedState.method_27852(class_2246.field_46285)
            || transformedState.method_27852(class_2246.field_46286)
            || transformedState.method_27852(class_2246.field_46284)
            || transformedState.method_27852(class_2246.field_10302)
            || transformedState.method_27852(class_2246.field_9974)) {
            transformedState = class_2246.field_10124.method_9564();
        }

        // Same test isNaturalBlock uses, so any state isNaturalBlock rejects as artificial is
        // removed here.
        if (isArtificialBlock(transformedState)) {
            transformedState = class_2246.field_10124.method_9564();
        }

        // Runs last so it also fills states cleared by the steps above, when method_26215 holds
        // for them; at y = 101 or higher they are left as they are.
        if (worldY <= SEA_LEVEL && transformedState.method_26215()) {
            transformedState = class_2246.field_10382.method_9564();
        }

        return transformedState;
    }

    /**
     * True only for a state that fails method_26215, is neither field_10382 nor field_10164, and
     * is not artificial by isArtificialBlock. No height is considered.
     */
    public static boolean isNaturalBlock(class_2680 state) {
        if (state.method_26215()) {
            return false;
        }

        if (state.method_27852(class_2246.field_10382) || state.method_27852(class_2246.field_10164)) {
            return false;
        }

        return !isArtificialBlock(state);
    }

    /**
     * True for the three listed blocks and for any block whose registry path ends in "terracotta",
     * such as a path "white_terracotta".
     */
    public static boolean isRestorableNaturalTerrain(class_2680 state) {
        if (state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_9989)
            || state.method_27852(class_2246.field_29032)) {
            return true;
        }

        // Takes the path string from method_12832 on the block's identifier in the
        // class_7923.field_41175 registry; only its suffix is tested.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.endsWith("terracotta");
    }

    /**
     * Tests run from exemptions to broad name patterns, and the first match decides, so a state
     * exempted early is never reached by the patterns. Example: "oak_planks" in none of the tags
     * misses the set and the stone-name checks, then matches the "_planks" suffix and returns
     * true. "white_terracotta" in no tag returns false before any suffix check.
     */
    private static boolean isArtificialBlock(class_2680 state) {
        // States passing method_26215 are never treated as artificial.
        if (state.method_26215()) {
            return false;
        }

        // The same three blocks isRestorableNaturalTerrain accepts. They are exempted before the
        // tag checks, so no tag can mark them artificial.
        if (state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_9989)
            || state.method_27852(class_2246.field_29032)) {
            return false;
        }

        // A match on any of these block tags marks the state artificial, whatever its name.
        if (state.method_26164(class_3481.field_15471)
            || state.method_26164(class_3481.field_15481)
            || state.method_26164(class_3481.field_15479)
            || state.method_26164(class_3481.field_16443)
            || state.method_26164(class_3481.field_15499)
            || state.method_26164(class_3481.field_15494)
            || state.method_26164(class_3481.field_17619)
            || state.method_26164(class_3481.field_15477)
            || state.method_26164(class_3481.field_15468)
            || state.method_26164(class_3481.field_15502)
            || state.method_26164(class_3481.field_15491)) {
            return true;
        }

        // From here on only the registry path string is tested, so any block with a matching path
        // is treated alike.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();

        // Terracotta-suffixed paths are exempt here, but only after the tag checks above, so a
        // tagged terracotta block still counts as artificial.
        if (path.endsWith("terracotta")) {
            return false;
        }

        // Exact match on the whole path. "chest" hits, but "oak_chest" would not and would fall
        // through to the pattern checks.
        if (ARTIFICIAL_BLOCK_IDS.contains(path)) {
            return true;
        }

        // Substring match, so a path such as "mossy_cobblestone_wall" is caught here before the
        // suffix checks.
        if (path.contains("cobblestone")
            || path.contains("cobbled_deepslate")) {
            return true;
        }

        // Suffix checks for shaped variants; "stone_stairs" matches "_stairs".
        if (path.endsWith("_stairs")
            || path.endsWith("_slab")
            || path.endsWith("_wall")
            || path.endsWith("_fence")
            || path.endsWith("_fence_gate")
            || path.endsWith("_door")
            || path.endsWith("_trapdoor")
            || path.endsWith("_button")
            || path.endsWith("_pressure_plate")
            || path.endsWith("_sign")
            || path.endsWith("_wall_sign")
            || path.endsWith("_hanging_sign")
            || path.endsWith("_wall_hanging_sign")) {
            return true;
        }

        // Suffix and "stripped_" prefix checks. They mark any such path artificial even though the
        // tag checks above did not match it.
        if (path.endsWith("_planks")
            || path.endsWith("_wood")
            || path.endsWith("_hyphae")
            || path.startsWith("stripped_")) {
            return true;
        }

        // Prefixes plus infix forms. "_brick_" and "_tile_" catch the word in the middle of a
        // path, not only at its end.
        if (path.startsWith("polished_")
            || path.startsWith("smooth_")
            || path.startsWith("cut_")
            || path.startsWith("chiseled_")
            || path.startsWith("cracked_")
            || path.startsWith("mossy_")
            || path.endsWith("_bricks")
            || path.contains("_brick_")
            || path.endsWith("_tiles")
            || path.contains("_tile_")) {
            return true;
        }

        if (path.contains("glass")
            || path.contains("glass_pane")
            || path.endsWith("_wool")
            || path.endsWith("_carpet")
            || path.endsWith("_bed")
            || path.endsWith("terracotta")
            || path.endsWith("_concrete")
            || path.endsWith("_concrete_powder")) {
            return true;
        }

        // Last exact names and the "waxed_" prefix. A path matching none of them returns false, so
        // unlisted blocks count as not artificial.
        return path.equals("iron_block")
            || path.equals("gold_block")
            || path.equals("diamond_block")
            || path.equals("emerald_block")
            || path.equals("lapis_block")
            || path.equals("redstone_block")
            || path.equals("coal_block")
            || path.equals("netherite_block")
            || path.equals("raw_iron_block")
            || path.equals("raw_gold_block")
            || path.equals("raw_copper_block")
            || path.equals("copper_block")
            || path.equals("exposed_copper")
            || path.equals("weathered_copper")
            || path.equals("oxidized_copper")
            || path.startsWith("waxed_");
    }

    /**
     * Tag field_15475 plus two single blocks. transformNaturalBlock replaces these by height
     * instead of only clearing them.
     */
    private static boolean isTreeBlock(class_2680 state) {
        return state.method_26164(class_3481.field_15475)
            || state.method_27852(class_2246.field_37546)
            || state.method_27852(class_2246.field_37547);
    }

    /**
     * Fixed identity list. A block not listed here is cleared only if another check in
     * transformNaturalBlock catches it.
     */
    private static boolean isTerrestrialVegetation(class_2680 state) {
        return state.method_27852(class_2246.field_10479)
            || state.method_27852(class_2246.field_10214)
            || state.method_27852(class_2246.field_10112)
            || state.method_27852(class_2246.field_10313)
            || state.method_27852(class_2246.field_10428)
            || state.method_27852(class_2246.field_10182)
            || state.method_27852(class_2246.field_42750)
            || state.method_27852(class_2246.field_10449)
            || state.method_27852(class_2246.field_10086)
            || state.method_27852(class_2246.field_10226)
            || state.method_27852(class_2246.field_10573)
            || state.method_27852(class_2246.field_10270)
            || state.method_27852(class_2246.field_10048)
            || state.method_27852(class_2246.field_10156)
            || state.method_27852(class_2246.field_10315)
            || state.method_27852(class_2246.field_10554)
            || state.method_27852(class_2246.field_9995)
            || state.method_27852(class_2246.field_10548)
            || state.method_27852(class_2246.field_10583)
            || state.method_27852(class_2246.field_10378)
            || state.method_27852(class_2246.field_10430)
            || state.method_27852(class_2246.field_10003)
            || state.method_27852(class_2246.field_16999)
            || state.method_27852(class_2246.field_10029)
            || state.method_27852(class_2246.field_10424)
            || state.method_27852(class_2246.field_10211)
            || state.method_27852(class_2246.field_10108)
            || state.method_27852(class_2246.field_10597)
            || state.method_27852(class_2246.field_28675)
            || state.method_27852(class_2246.field_28676)
            || state.method_27852(class_2246.field_28411)
            || state.method_27852(class_2246.field_28680)
            || state.method_27852(class_2246.field_28681)
            || state.method_27852(class_2246.field_28678)
            || state.method_27852(class_2246.field_28679)
            || state.method_27852(class_2246.field_28673)
            || state.method_27852(class_2246.field_28674)
            || state.method_27852(class_2246.field_28677)
            || state.method_27852(class_2246.field_28686)
            || state.method_27852(class_2246.field_28682)
            || state.method_27852(class_2246.field_28683)
            || state.method_27852(class_2246.field_28684)
            || state.method_27852(class_2246.field_43229)
            || state.method_27852(class_2246.field_43228)
            || state.method_27852(class_2246.field_42734)
            || state.method_27852(class_2246.field_42749);
    }

    /**
     * Three blocks matched by identity; transformNaturalBlock clears any of them to field_10124.
     */
    public static boolean isGiantMushroomBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10580)
            || state.method_27852(class_2246.field_10240)
            || state.method_27852(class_2246.field_10556);
    }

    /**
     * Three blocks matched by identity. In transformNaturalBlock they are cleared and may then get
     * the sea-level fill.
     */
    public static boolean isSnow(class_2680 state) {
        return state.method_27852(class_2246.field_10477)
            || state.method_27852(class_2246.field_10491)
            || state.method_27852(class_2246.field_27879);
    }

    /**
     * Checked before the tree rule in transformNaturalBlock, which clears any match to field_10124
     * at every height.
     */
    public static boolean isIce(class_2680 state) {
        return state.method_27852(class_2246.field_10295)
            || state.method_27852(class_2246.field_10225)
            || state.method_27852(class_2246.field_10384)
            || state.method_27852(class_2246.field_10110);
    }

    /**
     * Matched against the whole registry path, never as substrings. Set.of throws
     * IllegalArgumentException on a duplicate element, so adding an entry already present fails
     * when the class initializes.
     */
    private static final Set<String> ARTIFICIAL_BLOCK_IDS = Set.of(
        "chest", "brewing_stand", "farmland", "trapped_chest", "barrel",
        "crafting_table", "furnace", "blast_furnace", "smoker", "stonecutter",
        "grindstone", "smithing_table", "cartography_table", "fletching_table",
        "loom", "lectern", "composter", "bookshelf", "chiseled_bookshelf",
        "jukebox", "note_block", "beehive",

        "torch", "wall_torch", "soul_torch", "soul_wall_torch", "lantern",
        "soul_lantern", "campfire", "soul_campfire", "bell", "flower_pot",
        "decorated_pot", "ladder", "scaffolding", "glass", "tinted_glass",
        "iron_bars", "chain", "anvil", "chipped_anvil", "damaged_anvil",
        "hopper", "cauldron", "water_cauldron", "lava_cauldron",
        "powder_snow_cauldron", "iron_door", "iron_trapdoor",

        "redstone_wire", "redstone_torch", "redstone_wall_torch", "repeater",
        "comparator", "lever", "observer", "dispenser", "dropper", "piston",
        "sticky_piston", "piston_head", "moving_piston", "daylight_detector",
        "tripwire", "tripwire_hook", "lightning_rod", "crafter", "rail",
        "powered_rail", "detector_rail", "activator_rail",

        "spawner", "trial_spawner", "vault", "reinforced_deepslate",
        "end_portal_frame", "end_portal", "nether_portal", "jigsaw",
        "structure_block", "structure_void", "command_block",
        "chain_command_block", "repeating_command_block",

        "bricks", "mud_bricks", "dried_kelp_block", "hay_block", "target",
        "honeycomb_block", "honey_block", "slime_block", "lodestone",
        "respawn_anchor"
    );
}
