package com.welnevel.world.path;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

/**
 * Replaces the dirt paths left in an era chunk with the block that era uses in their place.
 */
public final class EraPathCleanup {
    private EraPathCleanup() {
    }

    /**
     * Writes replacement over every field_10194 in the chunk and returns how many blocks were
     * replaced. It runs on every load, so a chunk without paths costs only one palette check per
     * section.
     */
    public static int replacePaths(
        class_3218 world,
        class_2818 chunk,
        class_2680 replacement
    ) {
        class_2826[] sections = chunk.method_12006();
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // Sections whose palette holds no field_10194 are skipped without a per-block scan.
            if (section == null || !section.method_19523(EraPathCleanup::isPath)) {
                continue;
            }

            // With bottomY -64, section 5 starts at -64 + 5 × 16 = 16.
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        if (!isPath(section.method_12254(localX, localY, localZ))) {
                            continue;
                        }

                        section.method_16675(localX, localY, localZ, replacement);
                        // Every replaced position is reported, so players already watching the
                        // chunk see the change.
                        world.method_14178().method_14128(new class_2338(startX + localX, worldY, startZ + localZ));
                        sectionChanged = true;
                        changedBlocks++;
                    }
                }
            }

            if (sectionChanged) {
                // Runs once per changed section, after all its writes.
                section.method_12253();
            }
        }

        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }
        return changedBlocks;
    }

    private static boolean isPath(class_2680 state) {
        return state.method_27852(class_2246.field_10194);
    }
}
