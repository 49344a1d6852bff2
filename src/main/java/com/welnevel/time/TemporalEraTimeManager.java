package com.welnevel.time;

import com.welnevel.paradox.TemporalParadoxState;

import java.util.Optional;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Gives every era its own time of day. All worlds share the Overworld's clock, so on each travel
 * the clock is saved for the era being left and set back to the time the destination era had when
 * it was last left.
 */
public final class TemporalEraTimeManager {
    private TemporalEraTimeManager() {
    }

    /**
     * Must run before the teleport, while the player is still in the origin world. Callers only
     * call it when the world changes. An era that was never left keeps the running clock, so the
     * first visit arrives at the current time.
     */
    public static void prepareTravel(class_3222 player, class_3218 destination) {
        if (player == null || destination == null) {
            return;
        }

        class_3218 origin = player.method_51469();

        if (origin.method_27983().equals(destination.method_27983())) {
            return;
        }

        MinecraftServer server = origin.method_8503();
        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            return;
        }

        // The saved times live in the global state, because the clock is shared by all players.
        TemporalParadoxState state = TemporalParadoxState.get(overworld);

        Optional<TemporalEra> originEra = TemporalEra.fromWorldKey(origin.method_27983());
        Optional<TemporalEra> destinationEra = TemporalEra.fromWorldKey(destination.method_27983());

        // Worlds that are not eras, such as the Nether, have no time of their own to keep.
        originEra.ifPresent(era -> state.rememberEraTime(era.commandId(), origin.method_8532()));

        if (destinationEra.isEmpty()) {
            return;
        }

        Long savedTime = destinationEra.map(era -> state.savedEraTime(era.commandId())).orElse(null);

        if (savedTime == null || savedTime == destination.method_8532()) {
            return;
        }

        // Set on every world, as /time set does. Only the Overworld owns the clock; for the other
        // worlds this is a no-op that keeps them in step.
        for (class_3218 world : server.method_3738()) {
            world.method_29199(savedTime);
        }
    }
}
