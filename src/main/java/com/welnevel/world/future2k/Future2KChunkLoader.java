package com.welnevel.world.future2k;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_2960;

public final class Future2KChunkLoader {
    private static final class_2960 FUTURE_2K_ID = class_2960.method_60655("welnevel", "future2k");

    private Future2KChunkLoader() {
    }

    /**
     * Every chunk of the welnevel:future2k dimension is initialized as it loads. Other
     * dimensions are ignored.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!world.method_27983().method_29177().equals(FUTURE_2K_ID)) {
                return;
            }
            Future2KChunkInitializer.ensureInitialized(world, chunk);
        });
    }
}
