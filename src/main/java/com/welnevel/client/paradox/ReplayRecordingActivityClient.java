/*
 * Tells the server whether the local player is actively playing by sending a
 * ReplayRecordingActivityPayload at the end of client ticks. The last sent value and a tick
 * counter are shared static state. A change of state is sent at once, and an unchanged state is
 * repeated every HEARTBEAT_TICKS ticks. Both values are cleared on disconnect and on any tick
 * where sending isn't possible.
 */
package com.welnevel.client.paradox;

import com.welnevel.network.payload.ReplayRecordingActivityPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ReplayRecordingActivityClient {
    private static final int HEARTBEAT_TICKS = 20;
    /**
     * Null means nothing has been sent since the last reset, which makes the next valid tick send
     * no matter where the heartbeat counter stands.
     */
    private static Boolean lastSentActive;
    private static int heartbeatTicks;
    private static boolean registered;

    private ReplayRecordingActivityClient() {
    }

    /**
     * The guard keeps repeated calls from registering the tick and disconnect listeners twice.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        ClientTickEvents.END_CLIENT_TICK.register(ReplayRecordingActivityClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    private static void tick(class_310 client) {
        if (client.method_1562() == null
                || client.field_1724 == null
                || client.field_1687 == null
                || !ClientPlayNetworking.canSend(ReplayRecordingActivityPayload.ID)) {
            // Resetting here makes the first tick after the checks pass send at once instead of
            // waiting for the heartbeat.
            reset();
            return;
        }

        boolean pausingScreen = client.field_1755 != null && client.field_1755.method_25421();
        // Active requires method_1569() to be true, method_1493() to be false and no open screen
        // that reports itself as pausing.
        boolean active = client.method_1569() && !client.method_1493() && !pausingScreen;
        heartbeatTicks++;

        // Send on every state change, otherwise only as a periodic heartbeat.
        boolean stateChanged = lastSentActive == null || lastSentActive != active;
        // With an unchanged state the counter climbs from 0 after each send, so a send happens on
        // every 20th tick.
        if (!stateChanged && heartbeatTicks < HEARTBEAT_TICKS) {
            return;
        }

        ClientPlayNetworking.send(new ReplayRecordingActivityPayload(active));
        lastSentActive = active;
        heartbeatTicks = 0;
    }

    private static void reset() {
        lastSentActive = null;
        heartbeatTicks = 0;
    }
}
