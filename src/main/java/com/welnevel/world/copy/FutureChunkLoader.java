/*
 * On each chunk load in the welnevel:future400k dimension, ensures the chunk is initialized, then
 * runs dirt and grass normalization on ruined chunks that lack the soil flag, recording the flag
 * in the shared FutureChunkState so later loads skip it.
 */
package com.welnevel.world.copy;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

public final class FutureChunkLoader {
    private static final class_2960 FUTURE_400K_ID = class_2960.method_60655("welnevel", "future400k");

    private FutureChunkLoader() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((class_3218 world, class_2818 chunk) -> {
            // Only chunks of the welnevel:future400k dimension are handled; every other world
            // returns here.
            if (!world.method_27983().method_29177().equals(FUTURE_400K_ID)) {
                return;
            }

            FutureChunkInitializer.ensureInitialized(world, chunk);

            long chunkKey = chunk.method_12004().method_8324();
            FutureChunkState state = FutureChunkState.get(world);
            // The soil flag is set only after normalization, so a chunk is normalized at most
            // once; flagging the chunk as changed lets the rewritten blocks be saved.
            if (state.isRuined(chunkKey) && !state.isSoilNormalizationUpdated(chunkKey)) {
                ChunkCopier.normalizeDirtAndGrass(world, chunk);
                state.markSoilNormalizationUpdated(chunkKey);
                chunk.method_12008(true);
            }
        });
    }
}
