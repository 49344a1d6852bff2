/*
 * Resolves a chunk for a temporal world by returning the overworld chunk at the same chunk
 * position.
 */
package com.welnevel.temporal;

import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class TemporalChunkManager {

    private TemporalChunkManager() {}

    public static class_2818 getOrCreateChunk(
        class_3218 temporalWorld,
        class_1923 pos
    ) {
        class_3218 overworld = TemporalWorldContext.getOverworld();
        // TemporalWorldContext.setOverworld must have been called before this, otherwise lookups
        // fail with this exception.
        if (overworld == null) {
            throw new IllegalStateException("Overworld not registered.");
        }

        return TemporalChunkCopier.getSourceChunk(overworld, pos);
    }
}
