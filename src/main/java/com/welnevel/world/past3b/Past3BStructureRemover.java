/*
 * Clears structure blocks from a Past3B chunk using the structure starts that the source world
 * holds for the same chunk position. The bounding boxes of those starts' children that overlap the
 * chunk in X and Z are clipped to the chunk. Inside them, each position whose source state is
 * field_10194, qualifies as agricultural water or is a structure material is set to air in Past3B.
 * Positions outside all boxes are never read or written. getState and setState convert a world Y
 * to a section and record changed sections, so each section is recounted once at the end.
 */
package com.welnevel.world.past3b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/**
 * Rimuove in modo chirurgico materiali strutturali dai pezzi delle strutture
 * naturali. Usa i bounding box originali dei pezzi, quindi non tocca blocchi
 * simili generati altrove.
 */
public final class Past3BStructureRemover
{
    /**
     * Matched against the path of the block's registry id only, so the namespace is ignored. It is
     * checked after the tag tests and before the name patterns, so listed names that no pattern
     * covers, such as "chest" or "obsidian", still count.
     */
    private static final Set<String> STRUCTURE_BLOCK_IDS = Set.of(
            "chest", "trapped_chest", "barrel", "crafting_table", "furnace", "blast_furnace", "smoker",
            "brewing_stand", "stonecutter", "grindstone", "smithing_table", "cartography_table",
            "fletching_table", "loom", "lectern", "composter", "bookshelf", "chiseled_bookshelf",
            "jukebox", "note_block", "beehive", "torch", "wall_torch", "soul_torch", "soul_wall_torch",
            "redstone_torch", "redstone_wall_torch", "lantern", "soul_lantern", "sea_lantern",
            "campfire", "soul_campfire", "bell", "flower_pot", "decorated_pot", "ladder",
            "scaffolding", "iron_bars", "chain", "anvil", "chipped_anvil", "damaged_anvil", "hopper",
            "cauldron", "water_cauldron", "lava_cauldron", "powder_snow_cauldron", "iron_door",
            "iron_trapdoor", "redstone_wire", "repeater", "comparator", "lever", "observer",
            "dispenser", "dropper", "piston", "sticky_piston", "piston_head", "moving_piston",
            "daylight_detector", "tripwire", "tripwire_hook", "lightning_rod", "crafter", "rail",
            "powered_rail", "detector_rail", "activator_rail", "spawner", "trial_spawner", "vault",
            "reinforced_deepslate", "end_portal_frame", "end_portal", "nether_portal", "jigsaw",
            "structure_block", "structure_void", "command_block", "chain_command_block",
            "repeating_command_block", "bricks", "mud_bricks", "dried_kelp_block", "hay_block",
            "target", "honeycomb_block", "honey_block", "slime_block", "lodestone",
            "respawn_anchor", "cobblestone", "mossy_cobblestone", "stone_bricks",
            "mossy_stone_bricks", "cracked_stone_bricks", "end_stone_bricks", "sandstone",
            "red_sandstone", "prismarine", "prismarine_bricks", "dark_prismarine",
            "nether_bricks", "red_nether_bricks", "blackstone", "gilded_blackstone",
            "polished_blackstone", "purpur_block", "purpur_pillar", "quartz_block",
            "quartz_bricks", "quartz_pillar", "bone_block", "obsidian", "crying_obsidian",
            "netherrack", "magma_block", "gold_block", "iron_block", "emerald_block",
            "lapis_block", "diamond_block", "redstone_block", "coal_block", "copper_block",
            "exposed_copper", "weathered_copper", "oxidized_copper", "tuff", "tuff_bricks",
            "deepslate_bricks", "deepslate_tiles", "suspicious_sand", "suspicious_gravel"
    );

    private Past3BStructureRemover()
    {
    }

    /**
     * Sostituisce con aria, nel chunk Past3B, i materiali strutturali che la vera
     * Overworld ha dentro i bounding box dei pezzi di struttura.
     */
    public static int apply(class_3218 sourceOverworld, class_2818 past3bChunk)
    {
        // Returns the number of Past3B positions turned into air.
        return process(sourceOverworld, past3bChunk);
    }

    /**
     * Stesso comportamento di apply.
     */
    public static int migrateAndApply(class_3218 sourceOverworld, class_2818 past3bChunk)
    {
        return process(sourceOverworld, past3bChunk);
    }

    /**
     * Returns 0 before touching the source chunk when no overlapping pieces exist. Otherwise it
     * reads source states from the source world's chunk at the same position.
     */
    private static int process(class_3218 sourceOverworld, class_2818 past3bChunk)
    {
            class_1923 chunkPos = past3bChunk.method_12004();
            List<class_3341> boxes = collectStructurePieceBoxes(sourceOverworld, chunkPos);
            if (boxes.isEmpty())
            {
                return 0;
            }

            class_2818 originalChunk = sourceOverworld.method_8497(chunkPos.field_9181, chunkPos.field_9180);
            class_2826[] sections = past3bChunk.method_12006();
            // Holds one flag per section, set by setState, so a section hit by several overlapping
            // boxes is still recounted only once.
            boolean[] changedSections = new boolean[sections.length];
            int minX = chunkPos.method_8326();
            int maxX = chunkPos.method_8327();
            int minZ = chunkPos.method_8328();
            int maxZ = chunkPos.method_8329();
            int minY = past3bChunk.method_31607();
            // The code treats method_31600 as one above the top, so 1 is subtracted to get an
            // inclusive bound like the box bounds.
            int maxY = past3bChunk.method_31600() - 1;
            class_2338.class_2339 pos = new class_2338.class_2339();
            int changed = 0;

            for (class_3341 box : boxes)
            {
                // Each box is clipped to the chunk and to its height. A box spanning X 10..40
                // against a chunk spanning X 16..31 gives x0 16 and x1 31, and a box with no
                // overlap gives x0 > x1, so no iterations run.
                int x0 = Math.max(minX, box.method_35415());
                int x1 = Math.min(maxX, box.method_35418());
                int z0 = Math.max(minZ, box.method_35417());
                int z1 = Math.min(maxZ, box.method_35420());
                int y0 = Math.max(minY, box.method_35416());
                int y1 = Math.min(maxY, box.method_35419());

                for (int y = y0; y <= y1; y++)
                {
                    for (int x = x0; x <= x1; x++)
                    {
                        // Because x and z were clipped, the local offsets from the chunk start
                        // stay within 0..15.
                        int lx = x - minX;
                        for (int z = z0; z <= z1; z++)
                        {
                            int lz = z - minZ;
                            pos.method_10103(x, y, z);
                            // Whether to clear a position is decided from the source world's
                            // state, so whatever Past3B now holds there is cleared regardless of
                            // what it is.
                            class_2680 oldState = originalChunk.method_8320(pos);
                            boolean pathOrAgriculturalWater =
                                    oldState.method_27852(class_2246.field_10194)
                                    || isAgriculturalWater(sourceOverworld, pos, oldState);
                            if (!pathOrAgriculturalWater && !isStructureMaterial(oldState))
                            {
                                continue;
                            }

                            class_2680 newState = class_2246.field_10124.method_9564();
                            // getState reports air for a missing or out-of-range section, so such
                            // positions are skipped by the check below and never counted.
                            class_2680 currentState = getState(past3bChunk, sections, lx, y, lz);
                            if (currentState.equals(newState))
                            {
                                continue;
                            }

                            // Any block entity at the position is removed before its block is
                            // replaced.
                            if (currentState.method_31709())
                            {
                                past3bChunk.method_12041(pos);
                            }
                            // setState also flags this section for the recount after the loop.
                            setState(past3bChunk, sections, changedSections, lx, y, lz, newState);
                            changed++;
                        }
                    }
                }
            }

            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
            {
                if (changedSections[sectionIndex] && sections[sectionIndex] != null)
                {
                    sections[sectionIndex].method_12253();
                }
            }

            // The chunk is flagged for saving only if at least one position changed.
            if (changed > 0)
            {
                past3bChunk.method_12008(true);
            }

            return changed;
    }

    /**
     * Air never matches. Any other state matches if it is field_10362, carries one of the listed
     * tags, has its registry path in STRUCTURE_BLOCK_IDS, or fits one of the name patterns below.
     */
    private static boolean isStructureMaterial(class_2680 state)
    {
        if (state.method_26215())
        {
            return false;
        }

        if (state.method_27852(class_2246.field_10362)
                || state.method_26164(class_3481.field_20341)
                || state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15481)
                || state.method_26164(class_3481.field_15479)
                || state.method_26164(class_3481.field_16443)
                || state.method_26164(class_3481.field_15499)
                || state.method_26164(class_3481.field_15494)
                || state.method_26164(class_3481.field_17619)
                || state.method_26164(class_3481.field_15477)
                || state.method_26164(class_3481.field_15468)
                || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15491)
                || state.method_26164(class_3481.field_36265))
        {
            return true;
        }

        // Only the path part of the registry id is used; for example, "oak_stairs" matches through
        // the "_stairs" suffix below.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        if (STRUCTURE_BLOCK_IDS.contains(path))
        {
            return true;
        }

        // Several rules are plain substring tests, so "glass" also matches paths like
        // "red_stained_glass_pane", and the "terracotta" suffix covers both plain and coloured
        // terracotta.
        return path.endsWith("_stairs")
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
                || path.endsWith("_wall_hanging_sign")
                || path.endsWith("_planks")
                || path.endsWith("_wood")
                || path.endsWith("_hyphae")
                || path.startsWith("stripped_")
                || path.startsWith("polished_")
                || path.startsWith("smooth_")
                || path.startsWith("cut_")
                || path.startsWith("chiseled_")
                || path.startsWith("cracked_")
                || path.startsWith("mossy_")
                || path.startsWith("waxed_")
                || path.endsWith("_bricks")
                || path.contains("_brick_")
                || path.endsWith("_tiles")
                || path.contains("_tile_")
                || path.contains("sandstone")
                || path.contains("cobblestone")
                || path.contains("cobbled_deepslate")
                || path.contains("prismarine")
                || path.contains("blackstone")
                || path.contains("nether_brick")
                || path.startsWith("purpur_")
                || path.startsWith("quartz_")
                || path.endsWith("terracotta")
                || path.endsWith("_concrete")
                || path.endsWith("_concrete_powder")
                || path.contains("glass");
    }

    /** Distingue l'acqua agricola dalle sorgenti naturali del paesaggio. */
    private static boolean isAgriculturalWater(class_3218 sourceOverworld, class_2338 position, class_2680 state)
    {
        // Only states whose fluid state is field_15910 can qualify; any other fluid, or none,
        // returns false.
        if (!state.method_26227().method_39360(class_3612.field_15910))
        {
            return false;
        }

        // Checks the horizontal neighbours at the same Y in the source world. Water qualifies when
        // any of them is field_10362, has tag field_20341, or is one of the four other listed
        // blocks; matches only above or below do not count.
        for (class_2350 direction : class_2350.class_2353.field_11062)
        {
            // Neighbours are read from the source world rather than from the chunk being
            // processed, so they can lie in an adjacent chunk.
            class_2680 neighbor = sourceOverworld.method_8320(position.method_10093(direction));
            if (neighbor.method_27852(class_2246.field_10362)
                    || neighbor.method_26164(class_3481.field_20341)
                    || neighbor.method_27852(class_2246.field_46286)
                    || neighbor.method_27852(class_2246.field_46284)
                    || neighbor.method_27852(class_2246.field_46287)
                    || neighbor.method_27852(class_2246.field_46285))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the bounding boxes of the children of every structure start that the source world's
     * accessor reports for this chunk position, because the predicate accepts every structure. A
     * box is kept only if its X and Z ranges overlap the chunk. Y is not filtered here; process
     * clips it later.
     */
    private static List<class_3341> collectStructurePieceBoxes(class_3218 sourceOverworld, class_1923 pos)
    {
        List<class_3449> starts = sourceOverworld.method_27056().method_41035(pos, structure -> true);
        if (starts.isEmpty())
        {
            return List.of();
        }

        int minX = pos.method_8326();
        int maxX = pos.method_8327();
        int minZ = pos.method_8328();
        int maxZ = pos.method_8329();
        List<class_3341> boxes = new ArrayList<>();

        for (class_3449 start : starts)
        {
            // Null starts and starts for which method_16657 returns false contribute no boxes.
            if (start == null || !start.method_16657())
            {
                continue;
            }

            for (class_3443 piece : start.method_14963())
            {
                if (piece == null)
                {
                    continue;
                }

                class_3341 box = piece.method_14935();
                // Inclusive overlap test on X and Z. For example, a box spanning X 0..16 overlaps
                // a chunk spanning X 16..31, because 16 >= 16 and 0 <= 31.
                if (box.method_35418() >= minX && box.method_35415() <= maxX
                        && box.method_35420() >= minZ && box.method_35417() <= maxZ)
                {
                    boxes.add(box);
                }
            }
        }

        return boxes;
    }

    /**
     * Finds the section as (y - bottomY) >> 4, so a bottom of -64 and y 5 give 69 >> 4 = 4, with
     * local Y 5 & 15 = 5. The y & 15 step gives the offset within the section only when the bottom
     * Y is a multiple of 16.
     */
    private static class_2680 getState(class_2818 chunk, class_2826[] sections, int lx, int y, int lz)
    {
        int sectionIndex = (y - chunk.method_31607()) >> 4;
        // A Y outside the section array, or a null section, reads as air, which process treats as
        // nothing to change.
        if (sectionIndex < 0 || sectionIndex >= sections.length)
        {
            return class_2246.field_10124.method_9564();
        }

        class_2826 section = sections[sectionIndex];
        if (section == null)
        {
            return class_2246.field_10124.method_9564();
        }

        return section.method_12254(lx, y & 15, lz);
    }

    private static void setState(
            class_2818 chunk,
            class_2826[] sections,
            boolean[] changedSections,
            int lx,
            int y,
            int lz,
            class_2680 state
    )
    {
        // Uses the same index calculation as getState, so a state read and then written lands in
        // the same section and at the same local Y.
        int sectionIndex = (y - chunk.method_31607()) >> 4;
        if (sectionIndex < 0 || sectionIndex >= sections.length)
        {
            // Positions outside the array or in a null section are silently ignored, and
            // changedSections stays unset for them.
            return;
        }

        class_2826 section = sections[sectionIndex];
        if (section == null)
        {
            return;
        }

        section.method_16675(lx, y & 15, lz, state);
        // Only a section that was actually written gets flagged here, which is the flag process
        // uses to decide what to recount.
        changedSections[sectionIndex] = true;
    }
}
