/*
 * Copies into the destination chunk each source block state that passes preservedState at or above
 * minimumY, pairing sections by index. A section pair is skipped unless both sections exist and
 * the source section's method_19523 holds for the predicate. Each write is reported through
 * world.method_14178().method_14128 with its world position. Sections that were changed get
 * method_12253, and the chunk gets method_12008(true) when anything changed; the return value
 * counts the blocks written.
 */
package com.welnevel.world.path;

import java.util.function.Predicate;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

public final class EraNaturalStoneRestore {
    private EraNaturalStoneRestore() {
    }

    public static int restore(
        class_3218 world,
        class_2818 sourceChunk,
        class_2818 destinationChunk,
        Predicate<class_2680> preservedState,
        int minimumY
    ) {
        class_2826[] sourceSections = sourceChunk.method_12006();
        class_2826[] destinationSections = destinationChunk.method_12006();
        // Only indices present in both section arrays are visited.
        int sectionCount = Math.min(sourceSections.length, destinationSections.length);
        int bottomY = sourceChunk.method_31607();
        // World coordinates for the update calls come from the source chunk's position and bottom.
        int startX = sourceChunk.method_12004().method_8326();
        int startZ = sourceChunk.method_12004().method_8328();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 sourceSection = sourceSections[sectionIndex];
            class_2826 destinationSection = destinationSections[sectionIndex];
            if (sourceSection == null || destinationSection == null || !sourceSection.method_19523(preservedState)) {
                continue;
            }

            // With bottom -64, section 5 starts at -64 + 5 × 16 = 16.
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                // minimumY is inclusive, and it filters by height one layer at a time, so a
                // section straddling it is partly copied.
                if (worldY < minimumY) {
                    continue;
                }
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 sourceState = sourceSection.method_12254(localX, localY, localZ);
                        if (!preservedState.test(sourceState)) {
                            continue;
                        }
                        class_2680 destinationState = destinationSection.method_12254(localX, localY, localZ);
                        // Matching states are skipped, so the count and the update calls cover
                        // only real changes.
                        if (destinationState.equals(sourceState)) {
                            continue;
                        }

                        destinationSection.method_16675(localX, localY, localZ, sourceState);
                        world.method_14178().method_14128(new class_2338(startX + localX, worldY, startZ + localZ));
                        sectionChanged = true;
                        changedBlocks++;
                    }
                }
            }

            if (sectionChanged) {
                destinationSection.method_12253();
            }
        }

        if (changedBlocks > 0) {
            destinationChunk.method_12008(true);
        }
        return changedBlocks;
    }
}
