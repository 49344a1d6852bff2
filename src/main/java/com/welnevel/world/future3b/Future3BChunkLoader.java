/*
 * Hooks chunk loading for the future3b dimension only. Each loaded chunk is sanitized at once, a
 * transformed chunk whose sanitizing changed blocks is flagged for rebuild, and every such chunk
 * is queued with EraChunkInitializationManager for later initialization.
 */
package com.welnevel.world.future3b;

import com.welnevel.world.init.EraChunkInitializationManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_2960;

public final class Future3BChunkLoader {
    private static final class_2960 FUTURE_3B_ID = class_2960.method_60655("welnevel", "future3b");

    private Future3BChunkLoader() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, future3BChunk) -> {
            if (!world.method_27983().method_29177().equals(FUTURE_3B_ID)) {
                return;
            }

            long chunkKey = future3BChunk.method_12004().method_8324();
            Future3BChunkState state = Future3BChunkState.get(world);
            int sanitizedBlocks = Future3BImmediateSanitizer.sanitize(world, future3BChunk);
            // Untransformed chunks need no flag, because a full build runs for them anyway.
            if (sanitizedBlocks > 0 && state.isTransformed(chunkKey)) {
                state.markRebuildPending(chunkKey);
            }

            EraChunkInitializationManager.enqueue(world, future3BChunk);
        });
    }

}
