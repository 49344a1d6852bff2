/*
 * Rewrites one chunk of the past400k world from the matching chunk of a source world and the
 * village structure pieces recorded there. process first gathers the bounding boxes of village
 * pieces that overlap the chunk. When called through migrateAndApply, it then fills positions
 * outside those boxes with transformed source terrain. Finally it clears residual material inside
 * the boxes. Both passes write through the same section array and set flags in changedSections, so
 * only touched sections get method_12253 afterwards. Positions recorded in
 * Past400kModificationState are left alone, except agricultural water inside a box, and the result
 * is the number of blocks written.
 */
package com.welnevel.world.past400k;

import com.welnevel.world.past.Past10Modifier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3612;
import net.minecraft.class_7045;
import net.minecraft.class_7924;

public final class Past400kVillageRemover {
    private Past400kVillageRemover() {
    }

    /**
     * Runs only the residual-removal pass, so it returns zero when no village piece overlaps this
     * chunk.
     */
    public static int apply(class_3218 sourceWorld, class_3218 past400kWorld, class_2818 past400kChunk) {
        return process(sourceWorld, past400kWorld, past400kChunk, false);
    }

    /**
     * Also runs the terrain-restoration pass before residual removal, even when the chunk has no
     * village boxes.
     */
    public static int migrateAndApply(class_3218 sourceWorld, class_3218 past400kWorld, class_2818 past400kChunk) {
        return process(sourceWorld, past400kWorld, past400kChunk, true);
    }

    /**
     * Restoration runs before removal with the same boxes and skips every position inside a box,
     * so the two passes never write the same position; the returned count is their sum.
     */
    private static int process(
        class_3218 sourceWorld,
        class_3218 past400kWorld,
        class_2818 past400kChunk,
        boolean restoreOldTerrain
    ) {
        class_1923 chunkPos = past400kChunk.method_12004();
        // The source chunk is fetched at the same x and z, so world positions inside the past400k
        // chunk address the same blocks in the source chunk.
        class_2818 sourceChunk = sourceWorld.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        List<class_3341> villageBoxes = collectVillagePieceBoxes(sourceWorld, chunkPos);
        Past400kModificationState modificationState = Past400kModificationState.get(past400kWorld);
        class_2826[] sections = past400kChunk.method_12006();
        // One flag per section index; only setState sets them, and they decide which sections get
        // the post-pass below.
        boolean[] changedSections = new boolean[sections.length];
        int changedBlocks = 0;

        if (restoreOldTerrain) {
            changedBlocks += restoreNaturalTerrainOutsideVillages(
                sourceWorld,
                sourceChunk,
                past400kChunk,
                sections,
                changedSections,
                villageBoxes,
                modificationState
            );
        }

        if (!villageBoxes.isEmpty()) {
            changedBlocks += removeVillageResiduals(
                sourceWorld,
                sourceChunk,
                past400kChunk,
                sections,
                changedSections,
                villageBoxes,
                modificationState
            );
        }

        // Sections that were never written are skipped, and null sections never get a flag because
        // setState ignores them.
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            if (!changedSections[sectionIndex]) {
                continue;
            }
            class_2826 section = sections[sectionIndex];
            if (section != null) {
                section.method_12253();
            }
        }
        if (changedBlocks > 0) {
            past400kChunk.method_12008(true);
        }
        return changedBlocks;
    }

    /**
     * Queries the source world's structure starts for this chunk whose structure is in tag
     * field_37045 of registry field_41246, and keeps each piece box that overlaps the chunk's x/z
     * columns; height is not checked here. For a chunk spanning x 32..47, a box spanning x 40..50
     * is kept because 50 ≥ 32 and 40 ≤ 47, but a box spanning 48..60 is dropped.
     */
    private static List<class_3341> collectVillagePieceBoxes(class_3218 sourceWorld, class_1923 chunkPos) {
        class_2378<class_3195> structureRegistry = sourceWorld.method_30349()
            .method_30530(class_7924.field_41246);
        List<class_3449> villageStarts = sourceWorld.method_27056().method_41035(
            chunkPos,
            structure -> structureRegistry.method_47983(structure).method_40220(class_7045.field_37045)
        );
        if (villageStarts.isEmpty()) {
            // Returns an immutable empty list; callers only read the boxes.
            return List.of();
        }

        int chunkMinX = chunkPos.method_8326();
        int chunkMaxX = chunkPos.method_8327();
        int chunkMinZ = chunkPos.method_8328();
        int chunkMaxZ = chunkPos.method_8329();
        List<class_3341> boxes = new ArrayList<>();

        for (class_3449 start : villageStarts) {
            // Null starts and starts for which method_16657 is false contribute no boxes.
            if (start == null || !start.method_16657()) {
                continue;
            }
            for (class_3443 piece : start.method_14963()) {
                if (piece == null) {
                    continue;
                }
                class_3341 box = piece.method_14935();
                if (box.method_35418() < chunkMinX || box.method_35415() > chunkMaxX
                    || box.method_35420() < chunkMinZ || box.method_35417() > chunkMaxZ) {
                    continue;
                }
                boxes.add(box);
            }
        }
        return boxes;
    }

    /**
     * Visits every position in the chunk but writes only where the past400k state satisfies
     * method_26215, the position is unrecorded in the modification state, and it lies outside
     * every box. The source block goes through Past10Modifier and then transformNaturalBlock with
     * its height, so a block that fails method_26215 is never overwritten here.
     */
    private static int restoreNaturalTerrainOutsideVillages(
        class_3218 sourceWorld,
        class_2818 sourceChunk,
        class_2818 past400kChunk,
        class_2826[] sections,
        boolean[] changedSections,
        List<class_3341> villageBoxes,
        Past400kModificationState modificationState
    ) {
        int restoredBlocks = 0;
        int chunkStartX = past400kChunk.method_12004().method_8326();
        int chunkStartZ = past400kChunk.method_12004().method_8328();
        int bottomY = past400kChunk.method_31607();
        int topY = past400kChunk.method_31600();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (int worldY = bottomY; worldY < topY; worldY++) {
            for (int localX = 0; localX < 16; localX++) {
                int worldX = chunkStartX + localX;
                for (int localZ = 0; localZ < 16; localZ++) {
                    int worldZ = chunkStartZ + localZ;
                    class_2680 currentState = getState(past400kChunk, sections, localX, worldY, localZ);
                    if (!currentState.method_26215()) {
                        continue;
                    }

                    // The single mutable position is reused, so it must be set before both the
                    // modification lookup and the source read.
                    mutablePos.method_10103(worldX, worldY, worldZ);
                    if (modificationState.hasModification(mutablePos)
                        || isInsideAnyBox(villageBoxes, worldX, worldY, worldZ)) {
                        continue;
                    }

                    class_2680 sourceState = sourceChunk.method_8320(mutablePos);
                    class_2680 naturalState = Past10Modifier.transformSyncedBlock(sourceWorld, mutablePos, sourceState);
                    // The restorability check applies to the Past10-transformed state, not to the
                    // raw source block.
                    if (!Past400kBlockRules.isRestorableNaturalTerrain(naturalState)) {
                        continue;
                    }
                    class_2680 targetState = Past400kBlockRules.transformNaturalBlock(naturalState, worldY);
                    // A transformed result that satisfies method_26215 would change nothing, so it
                    // is neither written nor counted.
                    if (targetState.method_26215()) {
                        continue;
                    }

                    setState(past400kChunk, sections, changedSections, localX, worldY, localZ, targetState);
                    restoredBlocks++;
                }
            }
        }
        return restoredBlocks;
    }

    /**
     * Clips each box to the chunk's columns and height, then clears a position to the default
     * state of field_10124 when any of three holds: the source has agricultural water there, the
     * source fluid is field_15908, or the current past400k block is residual village material.
     * Overlapping boxes may visit a position twice, but on the second visit it already equals the
     * target and is not counted again.
     */
    private static int removeVillageResiduals(
        class_3218 sourceWorld,
        class_2818 sourceChunk,
        class_2818 past400kChunk,
        class_2826[] sections,
        boolean[] changedSections,
        List<class_3341> villageBoxes,
        Past400kModificationState modificationState
    ) {
        int removedBlocks = 0;
        int chunkMinX = past400kChunk.method_12004().method_8326();
        int chunkMaxX = past400kChunk.method_12004().method_8327();
        int chunkMinZ = past400kChunk.method_12004().method_8328();
        int chunkMaxZ = past400kChunk.method_12004().method_8329();
        int bottomY = past400kChunk.method_31607();
        int topY = past400kChunk.method_31600();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (class_3341 box : villageBoxes) {
            // For example, a chunk spanning x 32..47 and a box spanning 40..50 give minX 40 and
            // maxX 47, so localX runs from 8 to 15.
            int minX = Math.max(chunkMinX, box.method_35415());
            int maxX = Math.min(chunkMaxX, box.method_35418());
            int minZ = Math.max(chunkMinZ, box.method_35417());
            int maxZ = Math.min(chunkMaxZ, box.method_35420());
            int minY = Math.max(bottomY, box.method_35416());
            // topY is exclusive, as the restoration loop's worldY < topY shows, so the inclusive
            // bound is topY - 1.
            int maxY = Math.min(topY - 1, box.method_35419());
            for (int worldY = minY; worldY <= maxY; worldY++) {
                for (int worldX = minX; worldX <= maxX; worldX++) {
                    int localX = worldX - chunkMinX;
                    for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                        int localZ = worldZ - chunkMinZ;
                        class_2680 currentState = getState(past400kChunk, sections, localX, worldY, localZ);
                        mutablePos.method_10103(worldX, worldY, worldZ);
                        class_2680 sourceState = sourceChunk.method_8320(mutablePos);
                        // Water and lava are tested on the source block, so they trigger clearing
                        // whatever the past400k chunk currently holds at that position.
                        boolean agriculturalWater = isAgriculturalWater(sourceWorld, mutablePos, sourceState);
                        boolean villageLava = sourceState.method_26227().method_39360(class_3612.field_15908);
                        if (!agriculturalWater && !villageLava && !Past400kBlockRules.isVillageResidualMaterial(currentState)) {
                            continue;
                        }
                        // Recorded modifications protect a position from clearing unless it is
                        // agricultural water, which is cleared regardless.
                        if (!agriculturalWater && modificationState.hasModification(mutablePos)) {
                            continue;
                        }

                        class_2680 targetState = class_2246.field_10124.method_9564();
                        if (!currentState.equals(targetState)) {
                            // When the old state reports method_31709, method_12041 is called on
                            // the chunk for that position before the state is replaced.
                            if (currentState.method_31709()) {
                                past400kChunk.method_12041(mutablePos);
                            }
                            setState(past400kChunk, sections, changedSections, localX, worldY, localZ, targetState);
                            removedBlocks++;
                        }
                    }
                }
            }
        }
        return removedBlocks;
    }

    /**
     * True only when the source fluid is field_15910 and at least one neighbour, in the directions
     * of class_2353.field_11062, is one of the nine listed blocks. Neighbours are read from the
     * whole source world rather than the source chunk, so the test also works at chunk edges.
     */
    private static boolean isAgriculturalWater(
        class_3218 sourceWorld,
        class_2338 position,
        class_2680 sourceState
    ) {
        if (!sourceState.method_26227().method_39360(class_3612.field_15910)) {
            return false;
        }

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2680 neighbour = sourceWorld.method_8320(position.method_10093(direction));
            if (neighbour.method_27852(class_2246.field_10362)
                || neighbour.method_27852(class_2246.field_10293)
                || neighbour.method_27852(class_2246.field_10609)
                || neighbour.method_27852(class_2246.field_10247)
                || neighbour.method_27852(class_2246.field_10341)
                || neighbour.method_27852(class_2246.field_46286)
                || neighbour.method_27852(class_2246.field_46284)
                || neighbour.method_27852(class_2246.field_46287)
                || neighbour.method_27852(class_2246.field_46285)) {
                return true;
            }
        }
        return false;
    }

    private static class_2680 findFoundationReplacement(
        class_3218 sourceWorld,
        class_2818 sourceChunk,
        class_2338 position,
        int pieceMinY
    ) {
        class_2338.class_2339 probe = position.method_25503();
        int minimumY = Math.max(sourceChunk.method_31607(), pieceMinY - 12);
        for (int worldY = pieceMinY - 1; worldY >= minimumY; worldY--) {
            probe.method_33098(worldY);
            class_2680 sourceState = sourceChunk.method_8320(probe);
            class_2680 naturalState = Past10Modifier.transformSyncedBlock(sourceWorld, probe, sourceState);
            class_2680 transformedState = Past400kBlockRules.transformNaturalBlock(naturalState, worldY);
            if (!transformedState.method_26215()
                && transformedState.method_26227().method_15769()
                && !Past400kBlockRules.isSnow(transformedState)
                && !Past400kBlockRules.isIce(transformedState)) {
                return transformedState;
            }
        }
        return pieceMinY < 0 ? class_2246.field_10340.method_9564() : class_2246.field_10566.method_9564();
    }

    /**
     * An empty list yields false, which lets restoration cover the whole chunk when no village is
     * present.
     */
    private static boolean isInsideAnyBox(List<class_3341> boxes, int worldX, int worldY, int worldZ) {
        for (class_3341 box : boxes) {
            if (box.method_47593(worldX, worldY, worldZ)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The section index counts 16-block steps from the chunk bottom, and worldY & 15 gives the
     * height inside that section. With bottom -64 and y -60, the index is 4 >> 4 = 0 and the
     * offset is -60 & 15 = 4. Indices outside the array and null sections read as the default
     * state of field_10124.
     */
    private static class_2680 getState(class_2818 chunk, class_2826[] sections, int localX, int worldY, int localZ) {
        int sectionIndex = (worldY - chunk.method_31607()) >> 4;
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return class_2246.field_10124.method_9564();
        }
        class_2826 section = sections[sectionIndex];
        if (section == null) {
            return class_2246.field_10124.method_9564();
        }
        return section.method_12254(localX, worldY & 15, localZ);
    }

    /**
     * Uses the same index arithmetic as getState. A write that would go outside the array or into
     * a null section is dropped without setting a flag.
     */
    private static void setState(
        class_2818 chunk,
        class_2826[] sections,
        boolean[] changedSections,
        int localX,
        int worldY,
        int localZ,
        class_2680 state
    ) {
        int sectionIndex = (worldY - chunk.method_31607()) >> 4;
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return;
        }
        class_2826 section = sections[sectionIndex];
        if (section == null) {
            return;
        }
        section.method_16675(localX, worldY & 15, localZ, state);
        changedSections[sectionIndex] = true;
    }
}
