package com.welnevel.paradox.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

/**
 * Server side of the paradox payloads: registers the collapse payload and sends it to the player
 * whose timeline collapses, which starts the client whiteout.
 */
public final class TemporalParadoxNetworking {
    private static boolean registered;

    private TemporalParadoxNetworking() {
    }

    /**
     * Repeated calls return early, so the payload type is registered only once. The client
     * registers its receiver in TemporalParadoxClient.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        PayloadTypeRegistry.playS2C().register(TemporalCollapsePayload.ID, TemporalCollapsePayload.CODEC);
    }

    /**
     * A client without the mod cannot receive the payload, so nothing is sent to it; the collapse
     * itself still happens on the server.
     */
    public static void sendCollapse(class_3222 player, int durationTicks) {
        if (player == null || !ServerPlayNetworking.canSend(player, TemporalCollapsePayload.ID)) {
            return;
        }

        ServerPlayNetworking.send(player, new TemporalCollapsePayload(durationTicks));
    }
}
