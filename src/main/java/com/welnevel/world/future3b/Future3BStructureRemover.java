package com.welnevel.world.future3b;

import com.welnevel.world.past.PlayerModificationState;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

public final class Future3BStructureRemover {

    /**
     * Compared by exact string equality against the path string built in isStructureMaterial; the
     * prefix, suffix and contains rules there cover many more ids than this set lists.
     */
    private static final Set<String> STRUCTURE_BLOCK_IDS = Set.of(
            "chest", "trapped_chest", "barrel", "crafting_table", "furnace", "blast_furnace",
            "smoker", "brewing_stand", "stonecutter", "grindstone", "smithing_table",
            "cartography_table", "fletching_table", "loom", "lectern", "composter",
            "bookshelf", "chiseled_bookshelf", "jukebox", "note_block", "beehive",
            "torch", "wall_torch", "soul_torch", "soul_wall_torch", "redstone_torch",
            "redstone_wall_torch", "lantern", "soul_lantern", "sea_lantern", "campfire",
            "soul_campfire", "bell", "flower_pot", "decorated_pot", "ladder", "scaffolding",
            "iron_bars", "chain", "anvil", "chipped_anvil", "damaged_anvil", "hopper",
            "cauldron", "water_cauldron", "lava_cauldron", "powder_snow_cauldron",
            "iron_door", "iron_trapdoor", "redstone_wire", "repeater", "comparator", "lever",
            "observer", "dispenser", "dropper", "piston", "sticky_piston", "piston_head",
            "moving_piston", "daylight_detector", "tripwire", "tripwire_hook", "lightning_rod",
            "crafter", "rail", "powered_rail", "detector_rail", "activator_rail", "spawner",
            "trial_spawner", "vault", "reinforced_deepslate", "end_portal_frame", "end_portal",
            "nether_portal", "jigsaw", "structure_block", "structure_void", "command_block",
            "chain_command_block", "repeating_command_block", "bricks", "mud_bricks",
            "dried_kelp_block", "hay_block", "target", "honeycomb_block", "honey_block",
            "slime_block", "lodestone", "respawn_anchor", "cobblestone", "mossy_cobblestone",
            "stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks", "end_stone_bricks",
            "sandstone", "red_sandstone", "prismarine", "prismarine_bricks", "dark_prismarine",
            "nether_bricks", "red_nether_bricks", "blackstone", "gilded_blackstone",
            "polished_blackstone", "purpur_block", "purpur_pillar", "quartz_block",
            "quartz_bricks", "quartz_pillar", "bone_block", "obsidian", "crying_obsidian",
            "netherrack", "magma_block", "gold_block", "iron_block", "emerald_block",
            "lapis_block", "diamond_block", "redstone_block", "coal_block", "copper_block",
            "exposed_copper", "weathered_copper", "oxidized_copper", "tuff", "tuff_bricks",
            "deepslate_bricks", "deepslate_tiles", "suspicious_sand", "suspicious_gravel"
    );

    private Future3BStructureRemover() {
    }

    public static int apply(
            class_3218 structureSourceWorld,
            class_2818 future3BChunk,
            PlayerModificationState world400kModifications,
            PlayerModificationState world3BModifications
    ) {
        // Returns the number of positions changed in future3BChunk; 0 when no structure piece box
        // reaches this chunk column.
        return process(structureSourceWorld, future3BChunk, world400kModifications, world3BModifications);
    }

    public static int migrateAndApply(
            class_3218 structureSourceWorld,
            class_2818 future3BChunk,
            PlayerModificationState world400kModifications,
            PlayerModificationState world3BModifications
    ) {
        // Does the same work as apply; both calls go through process.
        return process(structureSourceWorld, future3BChunk, world400kModifications, world3BModifications);
    }

    private static int process(
            class_3218 structureSourceWorld,
            class_2818 future3BChunk,
            PlayerModificationState world400kModifications,
            PlayerModificationState world3BModifications
    ) {
        class_1923 chunkPos = future3BChunk.method_12004();
        // Boxes come from structureSourceWorld but are applied to future3BChunk at the same chunk
        // position.
        List<class_3341> boxes = collectStructurePieceBoxes(structureSourceWorld, chunkPos);
        if (boxes.isEmpty()) {
            return 0;
        }

        class_2818 sourceChunk = structureSourceWorld.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        class_2826[] sourceSections = sourceChunk.method_12006();
        class_2826[] destinationSections = future3BChunk.method_12006();
        boolean[] changedSections = new boolean[destinationSections.length];
        int minY = future3BChunk.method_31607();
        int maxYExclusive = future3BChunk.method_31600();
        // Positions already handled through an overlapping box
        BitSet visitedPositions = new BitSet(Math.max(0, (maxYExclusive - minY) * 256));

        Map<Long, class_2680> modifications = world400kModifications.getChunkModifications(chunkPos);
        Map<Long, class_2680> localModifications = world3BModifications.getChunkModifications(chunkPos);
        // Keyed by reference, so isStructureMaterial and its string checks run once per distinct
        // state object instead of once per block.
        Map<class_2680, Boolean> structureMaterialCache = new IdentityHashMap<>();
        int minX = chunkPos.method_8326();
        int maxX = chunkPos.method_8327();
        int minZ = chunkPos.method_8328();
        int maxZ = chunkPos.method_8329();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        int changedBlocks = 0;

        for (class_3341 box : boxes) {
            // Clamp the box to this chunk column and height range so localX and localZ stay within
            // 0..15 and visitedIndex stays inside the bitset. Box maxima are inclusive, so the top
            // limit is maxYExclusive - 1.
            int boxMinX = Math.max(minX, box.method_35415());
            int boxMaxX = Math.min(maxX, box.method_35418());
            int boxMinZ = Math.max(minZ, box.method_35417());
            int boxMaxZ = Math.min(maxZ, box.method_35420());
            int boxMinY = Math.max(minY, box.method_35416());
            int boxMaxY = Math.min(maxYExclusive - 1, box.method_35419());
            // Skip boxes whose clamped range is empty.
            if (boxMinX > boxMaxX || boxMinY > boxMaxY || boxMinZ > boxMaxZ) {
                continue;
            }

            for (int y = boxMinY; y <= boxMaxY; y++) {
                int relativeY = y - minY;
                // With minY = -64, y = 0 gives relativeY 64 and section 4.
                int sectionIndex = relativeY >> 4;
                if (sectionIndex < 0 || sectionIndex >= destinationSections.length || destinationSections[sectionIndex] == null) {
                    continue;
                }

                for (int x = boxMinX; x <= boxMaxX; x++) {
                    int localX = x - minX;
                    for (int z = boxMinZ; z <= boxMaxZ; z++) {
                        int localZ = z - minZ;
                        int visitedIndex = (relativeY * 256) + (localZ * 16) + localX;
                        // Overlapping boxes share positions; each position is checked and counted
                        // at most once.
                        if (visitedPositions.get(visitedIndex)) {
                            continue;
                        }
                        visitedPositions.set(visitedIndex);

                        mutablePos.method_10103(x, y, z);
                        long packedPos = mutablePos.method_10063();
                        // Player-modified blocks are left untouched
                        if (modifications.containsKey(packedPos) || localModifications.containsKey(packedPos)) {
                            continue;
                        }

                        class_2680 sourceState = getState(sourceChunk, sourceSections, localX, y, localZ);
                        boolean structureMaterial = structureMaterialCache.computeIfAbsent(sourceState, state -> isStructureMaterial(state));
                        // A position goes on only if its source state is field_10194, is a
                        // structure material, or its method_26227() result fails method_15769().
                        if (!sourceState.method_27852(class_2246.field_10194)
                                && !structureMaterial
                                && sourceState.method_26227().method_15769()) {
                            continue;
                        }

                        class_2680 currentState = getState(future3BChunk, destinationSections, localX, y, localZ);
                        // Nothing is written or counted when the destination state passes
                        // method_26215 or is field_23151.
                        if (currentState.method_26215() || currentState.method_27852(class_2246.field_23151)) {
                            continue;
                        }

                        // These two chest blocks go through the chunk's method_12010. Every other
                        // state is written straight into the section below.
                        boolean disappearingChest = currentState.method_27852(class_2246.field_10034) || currentState.method_27852(class_2246.field_10380);
                        if (disappearingChest) {
                            future3BChunk.method_12010(mutablePos, class_2246.field_10124.method_9564(), false);
                        } else if (currentState.method_31709()) {
                            // The direct section write bypasses the chunk, so for states where
                            // method_31709 holds, method_12041 runs on mutablePos first.
                            future3BChunk.method_12041(mutablePos);
                        }

                        if (!disappearingChest) {
                            // y & 15 gives the y inside the section, also for negative y: -60 & 15
                            // = 4.
                            destinationSections[sectionIndex].method_16675(localX, y & 15, localZ, class_2246.field_10124.method_9564());
                        }
                        // Chest positions also mark their section and add to the count.
                        changedSections[sectionIndex] = true;
                        changedBlocks++;
                    }
                }
            }
        }

        // method_12253 runs once per changed section after all writes, not once per block.
        for (int i = 0; i < destinationSections.length; i++) {
            if (changedSections[i] && destinationSections[i] != null) {
                destinationSections[i].method_12253();
            }
        }
        // The chunk is marked only when at least one position changed.
        if (changedBlocks > 0) {
            future3BChunk.method_12008(true);
        }
        return changedBlocks;
    }

    private static boolean isStructureMaterial(class_2680 state) {
        // A state that passes method_26215 never counts as structure material, even if its id
        // would match a rule below.
        if (state.method_26215()) {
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
                || state.method_26164(class_3481.field_36265)) {
            return true;
        }

        // Later checks work on this string alone, so every block whose id matches a pattern
        // counts, whatever the block is.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        if (STRUCTURE_BLOCK_IDS.contains(path)) {
            return true;
        }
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
        if (path.endsWith("_planks")
                || path.endsWith("_wood")
                || path.endsWith("_hyphae")
                || path.startsWith("stripped_")) {
            return true;
        }
        if (path.startsWith("polished_")
                || path.startsWith("smooth_")
                || path.startsWith("cut_")
                || path.startsWith("chiseled_")
                || path.startsWith("cracked_")
                || path.startsWith("mossy_")
                || path.startsWith("waxed_")
                || path.endsWith("_bricks")
                || path.contains("_brick_")
                || path.endsWith("_tiles")
                || path.contains("_tile_")) {
            return true;
        }
        return path.contains("sandstone")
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

    private static List<class_3341> collectStructurePieceBoxes(class_3218 sourceWorld, class_1923 chunkPos) {
        List<class_3449> starts = sourceWorld.method_27056()
                .method_41035(chunkPos, structure -> true);
        if (starts.isEmpty()) {
            return List.of();
        }

        int minX = chunkPos.method_8326();
        int maxX = chunkPos.method_8327();
        int minZ = chunkPos.method_8328();
        int maxZ = chunkPos.method_8329();
        List<class_3341> boxes = new ArrayList<>();
        for (class_3449 start : starts) {
            if (start == null || !start.method_16657()) {
                continue;
            }
            for (class_3443 piece : start.method_14963()) {
                if (piece == null) {
                    continue;
                }
                class_3341 box = piece.method_14935();
                // Only X and Z are tested, with inclusive bounds. Y is clamped later in process.
                if (box.method_35418() >= minX && box.method_35415() <= maxX && box.method_35420() >= minZ && box.method_35417() <= maxZ) {
                    boxes.add(box);
                }
            }
        }
        return boxes;
    }

    private static class_2680 getState(class_2818 chunk, class_2826[] sections, int localX, int worldY, int localZ) {
        // The index comes from this chunk's own method_31607, so the source and destination chunks
        // are each indexed from their own minimum.
        int sectionIndex = (worldY - chunk.method_31607()) >> 4;
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            // Out-of-range and null sections read as the field_10124 default state, the same state
            // process writes into cleared positions.
            return class_2246.field_10124.method_9564();
        }
        class_2826 section = sections[sectionIndex];
        if (section == null) {
            return class_2246.field_10124.method_9564();
        }
        return section.method_12254(localX, worldY & 15, localZ);
    }
}
