/*
 * Replaces each block in a chunk whose fluid state is class_3612.field_15908 with water at or
 * below SEA_LEVEL and with air above it, and returns the number replaced. Sections without such a
 * state are skipped. A block entity at a replaced position is removed first, and section counts
 * and the chunk's save flag are refreshed only when something changed.
 */
package com.welnevel.world.past1b;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3612;

public final class Past1BLavaCleanup {

    /**
     * Past1B's sea level, an inclusive bound: y 100 and below get water.
     */
    private static final int SEA_LEVEL = 100;

    private Past1BLavaCleanup() {
    }

    public static int apply(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int minY = chunk.method_31607();
        // These are the world X and Z of the chunk's first column. Adding local 0–15 gives each
        // block's absolute position, which block-entity removal needs.
        int originX = chunk.method_12004().method_8326();
        int originZ = chunk.method_12004().method_8328();
        // One mutable position is reused for every hit instead of allocating a new one each time.
        class_2338.class_2339 pos = new class_2338.class_2339();
        int changed = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292() || !section.method_19523(state -> state.method_26227().method_39360(class_3612.field_15908))) {
                continue;
            }

            int sectionMinY = minY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;
                // The replacement depends only on worldY, so it is chosen once per layer rather
                // than per block.
                class_2680 natural = worldY <= SEA_LEVEL
                        ? class_2246.field_10382.method_9564()
                        : class_2246.field_10124.method_9564();

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 current = section.method_12254(localX, localY, localZ);
                        // Matching is by fluid state, so any state carrying this fluid is replaced
                        // whole, not only the plain fluid block.
                        if (!current.method_26227().method_39360(class_3612.field_15908)) {
                            continue;
                        }

                        pos.method_10103(originX + localX, worldY, originZ + localZ);
                        // The block entity is dropped before the state is overwritten, so none is
                        // left at a position that now holds water or air.
                        if (current.method_31709()) {
                            chunk.method_12041(pos);
                        }

                        section.method_16675(localX, localY, localZ, natural);
                        sectionChanged = true;
                        changed++;
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        if (changed > 0) {
            chunk.method_12008(true);
        }

        return changed;
    }
}
