/*
 * Keeps fire out of chunk data moved between eras. isFire recognises two fire blocks, and
 * withoutCopiedFire swaps either one for the default state of another block while leaving other
 * states as they are. snapshotFire records every fire block in a chunk along with its world
 * position, and restoreFire writes those recorded states back into the chunk. A caller can take a
 * snapshot before an operation that overwrites the chunk and restore the fire afterwards.
 */
package com.welnevel.world.sync;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

public final class EraFireIsolation {
    private EraFireIsolation() {
    }

    public static boolean isFire(class_2680 state) {
        return state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089);
    }

    public static class_2680 withoutCopiedFire(class_2680 state) {
        return isFire(state) ? class_2246.field_10124.method_9564() : state;
    }

    /**
     * The map keeps scan order: sections from bottom to top, then Y, X and Z within each section.
     * Keys are world coordinates, not section-local ones.
     */
    public static Map<class_2338, class_2680> snapshotFire(class_2818 chunk) {
        Map<class_2338, class_2680> fireBlocks = new LinkedHashMap<>();
        class_2826[] sections = chunk.method_12006();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];

            // Skip sections whose palette contains no fire at all
            if (section == null || !section.method_19523(EraFireIsolation::isFire)) {
                continue;
            }

            // Sections are 16 blocks tall and start at the chunk's bottom Y. For example, a bottom
            // of -64 and section index 5 give a starting Y of 16.
            int sectionStartY = bottomY + sectionIndex * 16;

            for (int localY = 0; localY < 16; localY++) {
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (!isFire(state)) {
                            continue;
                        }

                        fireBlocks.put(
                                new class_2338(startX + localX, sectionStartY + localY, startZ + localZ),
                                state
                        );
                    }
                }
            }
        }

        return fireBlocks;
    }

    public static void restoreFire(
            class_3218 world,
            class_2818 chunk,
            Map<class_2338, class_2680> fireBlocks
    ) {
        // An empty snapshot returns before anything else runs, so the chunk flag at the end is
        // never set.
        if (fireBlocks.isEmpty()) {
            return;
        }

        for (Map.Entry<class_2338, class_2680> entry : fireBlocks.entrySet()) {
            // Each write passes false as the third argument to the chunk. The position is then
            // reported to the world's chunk manager. The flag on the chunk is set once, after all
            // the writes, rather than once per block.
            chunk.method_12010(entry.getKey(), entry.getValue(), false);
            world.method_14178().method_14128(entry.getKey());
        }

        chunk.method_12008(true);
    }
}
