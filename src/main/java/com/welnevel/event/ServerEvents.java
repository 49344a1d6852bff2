package com.welnevel.event;

import com.welnevel.temporal.TemporalWorldContext;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1937;

public final class ServerEvents {

    public static void register() {
        // Only the overworld is kept as the temporal source; other dimensions are ignored.
        ServerWorldEvents.LOAD.register((server, world) -> {
            // LOAD fires for every world, so this check runs for each dimension and sets the
            // source again whenever the overworld loads.
            if (world.method_27983().equals(class_1937.field_25179)) {
                TemporalWorldContext.setOverworld(world);
                System.out.println("[WelneVel] Overworld registered as temporal source");
            }
        });
    }
}
