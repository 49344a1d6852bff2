/*
 * Hooks chunk loading so each chunk loaded in the welnevel:future6b dimension is first sanitized
 * by Future6BImmediateSanitizer and then queued with EraChunkInitializationManager. If the
 * sanitizer changed blocks in a chunk already marked transformed, the chunk is flagged for
 * rebuild, so the queued initialization skips the fast path and recopies it from future3b.
 */
package com.welnevel.world.future6b;

import com.welnevel.world.init.EraChunkInitializationManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_2960;

public final class Future6BChunkLoader
{
    private static final class_2960 FUTURE_6B_ID = class_2960.method_60655("welnevel", "future6b");

    private Future6BChunkLoader()
    {
    }

    public static void register()
    {
        ServerChunkEvents.CHUNK_LOAD.register((world, futureChunk) ->
        {
            // The world is matched by comparing the identifier of its key with FUTURE_6B_ID.
            if (!world.method_27983().method_29177().equals(FUTURE_6B_ID))
            {
                return;
            }

            long chunkKey = futureChunk.method_12004().method_8324();
            Future6BChunkState state = Future6BChunkState.get(world);

            int sanitizedBlocks = Future6BImmediateSanitizer.sanitize(world, futureChunk);

            if (sanitizedBlocks > 0 && state.isTransformed(chunkKey))
            {
                state.markRebuildPending(chunkKey);
            }

            EraChunkInitializationManager.enqueue(world, futureChunk);
        });

        System.out.println("[WelneVel Future6B] Immediate safe loader registered");
    }
}
