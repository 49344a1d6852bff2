/*
 * Registers a CHUNK_LOAD listener that passes each chunk loaded in the past400k dimension to
 * Past400kChunkInitializer.ensureInitialized and ignores all other dimensions.
 */
package com.welnevel.world.past400k;

import com.welnevel.registry.ModDimensions;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;

public final class Past400kChunkLoader {
    private Past400kChunkLoader() {}

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!world.method_27983().equals(ModDimensions.PAST400K_WORLD)) return;
            Past400kChunkInitializer.ensureInitialized(world, chunk);
        });
    }
}
