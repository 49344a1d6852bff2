/*
 * Builds the transformed version of a chunk by reading blocks from a source chunk at the same
 * position and writing into a destination chunk. apply writes only the blocks whose transformed
 * state differs, and only in sections that need it. copyAndApply also copies every unchanged
 * block, so the destination ends up matching the transformed source. Positions tracked in the
 * PlayerModificationState go through transformPlayerModifiedBlock; all others go through
 * transformNaturalBlock with a per-call cache. The Result reports the changed count, the tracked
 * positions visited, and the normal tree logs that became field_23151.
 */
package com.welnevel.world.future3b;

import com.welnevel.world.past.PlayerModificationState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;

public final class Future3BModifier {
    private Future3BModifier() {
    }

    /**
     * changedBlocks counts positions whose state differs from the source. playerModifiedBlocks
     * counts tracked positions visited in processed sections, whether they changed or not.
     * mineralizedLogPositions holds packed world positions.
     */
    public record Result(int changedBlocks, int playerModifiedBlocks, Set<Long> mineralizedLogPositions) {
    }

    /**
     * Destination blocks outside the processed sections, and unchanged blocks inside them, keep
     * whatever they held before.
     */
    public static Result apply(
            class_2818 sourceChunk,
            class_2818 futureChunk,
            PlayerModificationState modificationState
    ) {
        return process(sourceChunk, futureChunk, modificationState, false);
    }

    /**
     * This mode always marks the chunk for saving, even when no block differs.
     */
    public static Result copyAndApply(
            class_2818 sourceChunk,
            class_2818 futureChunk,
            PlayerModificationState modificationState
    ) {
        return process(sourceChunk, futureChunk, modificationState, true);
    }

    private static Result process(
            class_2818 sourceChunk,
            class_2818 futureChunk,
            PlayerModificationState modificationState,
            boolean copySourceBlocks
    ) {
        // Both chunks must share a position, because world coordinates and tracked modifications
        // are taken from the source and applied to the destination.
        if (!sourceChunk.method_12004().equals(futureChunk.method_12004())) {
            throw new IllegalArgumentException(
                    "I chunk Future400k e Future3B non coincidono: "
                            + sourceChunk.method_12004()
                            + " / "
                            + futureChunk.method_12004()
            );
        }

        Map<Long, class_2680> modifications = modificationState.getChunkModifications(sourceChunk.method_12004());
        class_2826[] sourceSections = sourceChunk.method_12006();
        class_2826[] destinationSections = futureChunk.method_12006();
        // When the arrays differ in length, the extra sections of the longer one are ignored.
        int sectionCount = Math.min(sourceSections.length, destinationSections.length);
        int chunkStartX = sourceChunk.method_12004().method_8326();
        int chunkStartZ = sourceChunk.method_12004().method_8328();
        int bottomY = sourceChunk.method_31607();
        // Grouping once by section lets the inner loop look up a small int key instead of
        // rebuilding a packed world position for every block.
        Map<Integer, class_2680>[] modificationsBySection = groupModificationsBySection(modifications, sourceChunk, bottomY, sectionCount);
        // Block states are shared canonical instances, so identity lookup is enough to reuse a
        // transform for the same state.
        Map<class_2680, class_2680> transformationCache = new IdentityHashMap<>();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        int changedBlocks = 0;
        int playerModifiedBlocks = 0;
        Set<Long> mineralizedLogPositions = new HashSet<>();

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 sourceSection = sourceSections[sectionIndex];
            class_2826 destinationSection = destinationSections[sectionIndex];
            if (sourceSection == null || destinationSection == null) {
                continue;
            }

            Map<Integer, class_2680> sectionModifications = modificationsBySection[sectionIndex];
            boolean hasTrackedModifications = sectionModifications != null && !sectionModifications.isEmpty();
            boolean sourceHasBlocks = sourceSection.method_19523(state -> !state.method_26215());
            boolean destinationHasBlocks = destinationSection.method_19523(state -> !state.method_26215());
            // Tracked modifications force the full per-block path, even when no source block would
            // need transforming on its own.
            boolean requiresTransformation = hasTrackedModifications
                    || sourceSection.method_19523(Future3BBlockRules::requiresTransformation);

            // In apply mode, sections that are all air or have nothing to transform are left
            // untouched.
            if (!copySourceBlocks && (!sourceHasBlocks || !requiresTransformation)) {
                continue;
            }

            // In copy mode, a section with nothing to transform is bulk-copied. The copy is
            // skipped when both sections are all air, since they already match.
            if (copySourceBlocks && !requiresTransformation) {
                if (sourceHasBlocks || destinationHasBlocks) {
                    copySection(sourceSection, destinationSection);
                    destinationSection.method_12253();
                }
                continue;
            }

            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionWritten = false;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        int worldZ = chunkStartZ + localZ;
                        class_2680 currentState = sourceSection.method_12254(localX, localY, localZ);
                        boolean playerModified = hasTrackedModifications
                                && sectionModifications.containsKey(packLocalPosition(localX, localY, localZ));
                        class_2680 futureState;

                        if (!playerModified) {
                            futureState = transformWithCache(currentState, worldX, worldY, worldZ, transformationCache);
                        } else {
                            futureState = Future3BBlockRules.transformPlayerModifiedBlock(currentState, worldX, worldY, worldZ);
                            playerModifiedBlocks++;
                        }

                        // Logs are recorded whether or not the player modified them, using the
                        // world position in packed long form.
                        if (Future3BBlockRules.isNormalTreeLog(currentState)
                                && futureState.method_27852(class_2246.field_23151)) {
                            mutablePos.method_10103(worldX, worldY, worldZ);
                            mineralizedLogPositions.add(mutablePos.method_10063());
                        }

                        boolean environmentallyChanged = !currentState.equals(futureState);
                        // In copy mode, unchanged blocks still fall through, so the destination
                        // receives the source state.
                        if (!copySourceBlocks && !environmentallyChanged) {
                            continue;
                        }

                        // The chest path applies only when the state actually changes. An
                        // unchanged chest in copy mode is written like any other block.
                        boolean disappearingChest = environmentallyChanged
                                && (currentState.method_27852(class_2246.field_10034)
                                        || currentState.method_27852(class_2246.field_10380));
                        if (disappearingChest) {
                            mutablePos.method_10103(worldX, worldY, worldZ);
                            futureChunk.method_12010(mutablePos, futureState, false);
                        } else if (environmentallyChanged && currentState.method_31709()) {
                            mutablePos.method_10103(worldX, worldY, worldZ);
                            futureChunk.method_12041(mutablePos);
                        }

                        if (!disappearingChest) {
                            destinationSection.method_16675(localX, localY, localZ, futureState);
                        }
                        // This flag also covers unchanged copies, so copied sections are recounted
                        // too.
                        sectionWritten = true;
                        if (environmentallyChanged) {
                            changedBlocks++;
                        }
                    }
                }
            }
            if (sectionWritten) {
                destinationSection.method_12253();
            }
        }

        if (copySourceBlocks || changedBlocks > 0) {
            futureChunk.method_12008(true);
        }

        // Set.copyOf returns an immutable set for the caller.
        return new Result(changedBlocks, playerModifiedBlocks, Set.copyOf(mineralizedLogPositions));
    }

    /**
     * Writes all 4096 positions one by one, overwriting whatever the destination section held.
     */
    private static void copySection(class_2826 sourceSection, class_2826 destinationSection) {
        for (int localY = 0; localY < 16; localY++) {
            for (int localX = 0; localX < 16; localX++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    destinationSection.method_16675(
                            localX,
                            localY,
                            localZ,
                            sourceSection.method_12254(localX, localY, localZ)
                    );
                }
            }
        }
    }

    /**
     * Entries whose X or Z falls outside the source chunk, or whose Y falls outside the shared
     * section range, are dropped. A null array slot means that section has no tracked changes.
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, class_2680>[] groupModificationsBySection(
            Map<Long, class_2680> modifications,
            class_2818 sourceChunk,
            int bottomY,
            int sectionCount
    ) {
        Map<Integer, class_2680>[] grouped = new Map[sectionCount];
        if (modifications.isEmpty()) {
            return grouped;
        }

        int expectedChunkX = sourceChunk.method_12004().field_9181;
        int expectedChunkZ = sourceChunk.method_12004().field_9180;
        for (Map.Entry<Long, class_2680> entry : modifications.entrySet()) {
            long packedPos = entry.getKey();
            int worldX = class_2338.method_10061(packedPos);
            int worldY = class_2338.method_10071(packedPos);
            int worldZ = class_2338.method_10083(packedPos);
            // The shift floors negative coordinates, so X -1 gives chunk -1, not 0.
            if ((worldX >> 4) != expectedChunkX || (worldZ >> 4) != expectedChunkZ) {
                continue;
            }

            // floorDiv keeps the index correct below bottomY. With bottomY -64, Y -1 gives (63)/16
            // = section 3, and -1 & 15 gives local Y 15.
            int sectionIndex = Math.floorDiv(worldY - bottomY, 16);
            if (sectionIndex < 0 || sectionIndex >= sectionCount) {
                continue;
            }

            Map<Integer, class_2680> sectionMap = grouped[sectionIndex];
            if (sectionMap == null) {
                sectionMap = new HashMap<>();
                grouped[sectionIndex] = sectionMap;
            }
            sectionMap.put(packLocalPosition(worldX & 15, worldY & 15, worldZ & 15), entry.getValue());
        }

        return grouped;
    }

    /**
     * X uses bits 0 to 3, Z bits 4 to 7 and Y bits 8 to 11, so keys range from 0 to 4095. For
     * example, (3, 2, 5) packs to 3 + 80 + 512 = 595.
     */
    private static int packLocalPosition(int localX, int localY, int localZ) {
        return localX | (localZ << 4) | (localY << 8);
    }

    /**
     * States whose result depends on position always bypass the cache. Any other state is
     * transformed once, and that first result is reused at every later position in this call.
     */
    private static class_2680 transformWithCache(
            class_2680 state,
            int worldX,
            int worldY,
            int worldZ,
            Map<class_2680, class_2680> cache
    ) {
        if (Future3BBlockRules.isCoordinateSensitive(state)) {
            return Future3BBlockRules.transformNaturalBlock(state, worldX, worldY, worldZ);
        }

        class_2680 cachedState = cache.get(state);
        if (cachedState != null) {
            return cachedState;
        }

        class_2680 transformedState = Future3BBlockRules.transformNaturalBlock(state, worldX, worldY, worldZ);
        cache.put(state, transformedState);
        return transformedState;
    }
}
