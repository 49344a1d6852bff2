/*
 * Hooks chunk loading so that each chunk loaded in ModDimensions.PAST1B_WORLD goes through
 * Past1BChunkInitializer.ensureInitialized; chunks of other worlds are ignored, and nothing
 * happens until register is called.
 */
package com.welnevel.world.past1b;

import com.welnevel.registry.ModDimensions;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;

public final class Past1BChunkLoader {
    private Past1BChunkLoader() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!world.method_27983().equals(ModDimensions.PAST1B_WORLD)) {
                return;
            }
            Past1BChunkInitializer.ensureInitialized(world, chunk);
        });
    }
}
