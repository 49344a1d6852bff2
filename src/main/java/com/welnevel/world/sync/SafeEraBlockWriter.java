/*
 * Writes one block into an already obtained chunk by calling the world's method_8652 inside
 * PastPropagationContext.runPropagation, and reports whether that write was accepted.
 */
package com.welnevel.world.sync;

import com.welnevel.world.past.PastPropagationContext;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class SafeEraBlockWriter {
    // Notify listeners (2) | force state (16).
    private static final int PROPAGATION_FLAGS = 18;

    private SafeEraBlockWriter() {
    }

    public static boolean setBlock(class_3218 world, class_2818 loadedChunk, class_2338 pos, class_2680 newState) {
        // Refuses a null chunk, a position whose two horizontal coordinates shifted by 4 don't
        // match the chunk (20 belongs to chunk 1, -1 to chunk -1), or a height below method_31607
        // or at or above method_31600.
        if (loadedChunk == null
                || loadedChunk.method_12004().field_9181 != pos.method_10263() >> 4
                || loadedChunk.method_12004().field_9180 != pos.method_10260() >> 4
                || pos.method_10264() < world.method_31607()
                || pos.method_10264() >= world.method_31600()) {
            return false;
        }

        class_2680 currentState = loadedChunk.method_8320(pos);
        if (currentState.equals(newState)) {
            return false;
        }

        // A one-element array lets the lambda pass the result of method_8652 back out.
        boolean[] changed = {false};
        PastPropagationContext.runPropagation(() -> changed[0] = world.method_8652(pos, newState, PROPAGATION_FLAGS));

        // Only an accepted write calls method_12008 on the chunk and passes pos to method_15513.
        if (changed[0]) {
            loadedChunk.method_12008(true);
            world.method_14178().method_17293().method_15513(pos);
        }

        return changed[0];
    }
}
