/*
 * Registers the client receivers for near-past payloads and a disconnect hook, doing so only once.
 * The open, capture and store payloads are handed to the client thread before they open the
 * checkpoint screen, request a frame capture or persist the buffered frames. The prune payload
 * calls the frame store straight from the receiver, and scene payloads are accepted and ignored.
 */
package com.welnevel.client.nearpast;

import com.welnevel.nearpast.CaptureNearPastVisualFramePayload;
import com.welnevel.nearpast.NearPastScenePayload;
import com.welnevel.nearpast.OpenNearPastTimelinePayload;
import com.welnevel.nearpast.PruneNearPastCheckpointVisualsPayload;
import com.welnevel.nearpast.StoreNearPastCheckpointVisualsPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public final class NearPastClient {
    private static boolean registered;

    private NearPastClient() {}

    public static void register() {
        if (registered) return;
        registered = true;
        ClientPlayNetworking.registerGlobalReceiver(OpenNearPastTimelinePayload.ID, (payload, context) ->
                context.client().execute(() -> context.client().method_1507(new NearPastCheckpointSelectionScreen(payload))));
        ClientPlayNetworking.registerGlobalReceiver(CaptureNearPastVisualFramePayload.ID, (payload, context) ->
                context.client().execute(() -> NearPastVisualRecorderClient.requestCapture(
                        payload.recordingKey(), payload.replayTick(), payload.persistent())));
        ClientPlayNetworking.registerGlobalReceiver(StoreNearPastCheckpointVisualsPayload.ID, (payload, context) ->
                context.client().execute(() -> NearPastVisualFrameStore.persistBufferedWindow(
                        payload.recordingKey(), payload.checkpointTick())));
        // Unlike the others, this handler is not passed to the client thread, so pruning runs on
        // whatever thread invokes the receiver.
        ClientPlayNetworking.registerGlobalReceiver(PruneNearPastCheckpointVisualsPayload.ID, (payload, context) ->
                NearPastVisualFrameStore.pruneStoredFrames(payload.recordingKey(), payload.checkpointTicks()));
        ClientPlayNetworking.registerGlobalReceiver(NearPastScenePayload.ID, (payload, context) -> {
            // Received but not handled on the client.
        });
        // Disconnecting resets the recorder and drops the volatile frame buffer, so nothing
        // buffered carries over into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            NearPastVisualRecorderClient.reset();
            NearPastVisualFrameStore.clearVolatileBuffer();
        });
    }
}
