/*
 * Hooks chunk loading so that every chunk loaded in the Past3B dimension goes through
 * Past3BChunkInitializer, which itself decides what still needs doing.
 */
package com.welnevel.world.past3b;

import com.welnevel.registry.ModDimensions;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;

public final class Past3BChunkLoader {
    private Past3BChunkLoader() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!world.method_27983().equals(ModDimensions.PAST3B_WORLD)) {
                return;
            }

            Past3BChunkInitializer.ensureInitialized(world, chunk);
        });
    }
}
