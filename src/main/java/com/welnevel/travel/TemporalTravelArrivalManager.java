package com.welnevel.travel;

import com.welnevel.network.payload.TemporalArrivalPayload;
import com.welnevel.time.TemporalEra;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Tells a player's client that a time travel has landed, so it plays the arrival sound and HUD
 * shake. The payload goes out a couple of ticks after the teleport, and only if the player is
 * still in the destination world.
 */
public final class TemporalTravelArrivalManager {
    /**
     * With a delay of 2, the first end-of-tick call lowers the count to 1 and the second sends.
     * By then the paradox tick has seen the travel, so an arrival that ended in a Temporal
     * Collapse (which moves the player again and has its own whiteout) is dropped.
     */
    private static final int ARRIVAL_DELAY_TICKS = 2;

    /**
     * One pending arrival per player. A second travel before the payload is sent replaces the
     * first, so only the latest arrival is announced.
     */
    private static final Map<UUID, PendingArrival> PENDING_ARRIVALS = new LinkedHashMap<>();
    private static boolean registered;

    private TemporalTravelArrivalManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        ServerTickEvents.END_SERVER_TICK.register(TemporalTravelArrivalManager::processPendingArrivals);
        // Queued arrivals belong to the server that queued them.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> PENDING_ARRIVALS.clear());
    }

    /**
     * Called after a teleport that changed the world. The travel length is decided here, from both
     * ends of the trip.
     */
    public static void queue(class_3222 player, class_5321<class_1937> origin, class_5321<class_1937> destination) {
        if (player == null || destination == null) {
            return;
        }

        PENDING_ARRIVALS.put(
                player.method_5667(),
                new PendingArrival(destination, isLongTravel(origin, destination), ARRIVAL_DELAY_TICKS)
        );
    }

    /**
     * A trip between the Present and Past10 is short. A trip with any other era at either end is
     * long. Worlds that are no era, such as the Nether, do not make a trip long.
     */
    private static boolean isLongTravel(class_5321<class_1937> origin, class_5321<class_1937> destination) {
        return isDistantEra(origin) || isDistantEra(destination);
    }

    private static boolean isDistantEra(class_5321<class_1937> worldKey) {
        return TemporalEra.fromWorldKey(worldKey)
                .map(era -> era != TemporalEra.PRESENT && era != TemporalEra.PAST_10)
                .orElse(false);
    }

    private static void processPendingArrivals(MinecraftServer server) {
        if (PENDING_ARRIVALS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, PendingArrival>> iterator = PENDING_ARRIVALS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingArrival> entry = iterator.next();
            PendingArrival arrival = entry.getValue();

            int remainingTicks = arrival.remainingTicks() - 1;

            if (remainingTicks > 0) {
                entry.setValue(new PendingArrival(arrival.destination(), arrival.longTravel(), remainingTicks));
                continue;
            }

            iterator.remove();

            class_3222 player = server.method_3760().method_14602(entry.getKey());

            // Players who went offline, or who are no longer in the destination, get nothing.
            if (player == null || !player.method_51469().method_27983().equals(arrival.destination())) {
                continue;
            }

            if (!ServerPlayNetworking.canSend(player, TemporalArrivalPayload.ID)) {
                continue;
            }

            // The client compares this id with its world's id before playing the effect.
            ServerPlayNetworking.send(player, new TemporalArrivalPayload(
                    arrival.destination().method_29177().toString(),
                    arrival.longTravel()
            ));
        }
    }

    private record PendingArrival(class_5321<class_1937> destination, boolean longTravel, int remainingTicks) {
    }
}
