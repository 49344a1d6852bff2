/*
 * Replaces each block state that isGiantMushroomBlock accepts in a chunk with water at or below
 * SEA_LEVEL and with air above it, and returns how many blocks it changed. Sections are scanned
 * one at a time and written directly. A section's counts are refreshed only if something in it
 * changed, and the chunk is flagged for saving only if any block changed.
 */
package com.welnevel.world.past1b;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;

public final class Past1BGiantMushroomCleanup {

    /**
     * Inclusive bound: a cleared block at y 100 becomes water, at y 101 air. Keep it equal to the
     * value in Past1BLavaCleanup.
     */
    private static final int SEA_LEVEL = 100;

    private Past1BGiantMushroomCleanup() {
    }

    public static int apply(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int minY = chunk.method_31607();
        int changed = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // This section-wide test skips null sections, empty sections and sections holding no
            // matching state before the 4,096-position scan, but the per-position check below
            // still decides what is replaced.
            if (section == null || section.method_38292() || !section.method_19523(Past1BGiantMushroomCleanup::isGiantMushroomBlock)) {
                continue;
            }

            // Sections are 16 tall and stacked from the chunk's bottom Y. For example, minY -64
            // and sectionIndex 10 give sectionMinY 96, so localY 4 is y 100 (water) and localY 5
            // is y 101 (air).
            int sectionMinY = minY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 current = section.method_12254(localX, localY, localZ);
                        if (!isGiantMushroomBlock(current)) {
                            continue;
                        }

                        class_2680 natural = worldY <= SEA_LEVEL
                                ? class_2246.field_10382.method_9564()
                                : class_2246.field_10124.method_9564();
                        if (current.equals(natural)) {
                            continue;
                        }

                        section.method_16675(localX, localY, localZ, natural);
                        sectionChanged = true;
                        changed++;
                    }
                }
            }

            // Direct section writes need the section's block counts recomputed, and this happens
            // once per changed section.
            if (sectionChanged) {
                section.method_12253();
            }
        }

        if (changed > 0) {
            chunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Compares only the block type, so every property variant of these three blocks matches.
     */
    private static boolean isGiantMushroomBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10580)
                || state.method_27852(class_2246.field_10240)
                || state.method_27852(class_2246.field_10556);
    }
}
