/*
 * Copies every block state of one chunk into another, column by column, across the source chunk's
 * full height range.
 */
package com.welnevel.temporal;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

public final class ChunkBlockCopier {

    private ChunkBlockCopier() {}

    public static void copyBlocks(class_2818 source, class_2818 target) {
        class_2338.class_2339 pos = new class_2338.class_2339();

        // The height bounds come only from the source. The target must accept the same Y range for
        // every write to land.
        int minY = source.method_31607();
        int maxY = source.method_31600();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minY; y < maxY; y++) {

                    // The position is the source chunk's base x and z plus the local offset, so
                    // each state is written to the same world coordinates in the target.
                    pos.method_10103(
                        source.method_12004().method_8326() + x,
                        y,
                        source.method_12004().method_8328() + z
                    );

                    class_2680 state = source.method_8320(pos);
                    target.method_12010(pos, state, false);
                }
            }
        }
    }
}
