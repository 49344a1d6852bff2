package com.welnevel.client.nearpast;

import com.welnevel.client.mixin.MinecraftClientAccessor;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_9779;

/**
 * Captures the preview frames the server asks for. After the next world render, the world is
 * rendered once more into a 320x180 framebuffer, read back and handed to NearPastVisualFrameStore.
 */
@Environment(EnvType.CLIENT)
public final class NearPastVisualRecorderClient {
    /**
     * Requests normally come every 100 ticks and are served on the next frame, so only a stalled
     * renderer lets them pile up; the oldest are dropped beyond this.
     */
    private static final int MAX_PENDING_CAPTURES = 8;

    private static final List<CaptureRequest> PENDING_CAPTURES = new ArrayList<>();
    /**
     * Created on the first capture and reused afterwards; its size never changes.
     */
    private static class_276 captureFramebuffer;
    private static boolean capturing;

    private NearPastVisualRecorderClient() {}

    /**
     * A request for a tick that is already pending only upgrades it to persistent.
     */
    public static void requestCapture(long recordingKey, int replayTick, boolean persistent) {
        synchronized (PENDING_CAPTURES) {
            for (int index = 0; index < PENDING_CAPTURES.size(); index++) {
                CaptureRequest request = PENDING_CAPTURES.get(index);
                if (request.recordingKey() == recordingKey && request.replayTick() == replayTick) {
                    PENDING_CAPTURES.set(index, new CaptureRequest(recordingKey, replayTick, request.persistent() || persistent));
                    return;
                }
            }
            PENDING_CAPTURES.add(new CaptureRequest(recordingKey, replayTick, persistent));
            while (PENDING_CAPTURES.size() > MAX_PENDING_CAPTURES) {
                PENDING_CAPTURES.remove(0);
            }
        }
    }

    /**
     * Forgets pending requests, so none is served in the next connection.
     */
    public static void reset() {
        synchronized (PENDING_CAPTURES) {
            PENDING_CAPTURES.clear();
        }
    }

    /**
     * True only while the capture's own world render runs.
     */
    public static boolean isCapturing() {
        return capturing;
    }

    /**
     * Called at the end of every world render. One capture serves every pending request, since
     * they all ask for the current view.
     */
    public static void captureAfterWorldRender(class_757 gameRenderer, class_9779 tickCounter) {
        List<CaptureRequest> requests;
        synchronized (PENDING_CAPTURES) {
            if (PENDING_CAPTURES.isEmpty()) return;
            requests = List.copyOf(PENDING_CAPTURES);
            PENDING_CAPTURES.clear();
        }

        class_310 client = class_310.method_1551();
        // Without a world or player there is nothing to show, and the requests are dropped.
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_1011 image = renderFrame(client, gameRenderer, tickCounter);
        if (image == null) return;
        try {
            for (CaptureRequest request : requests) {
                NearPastVisualFrameStore.storeFrame(request.recordingKey(), request.replayTick(), image, request.persistent());
            }
        } finally {
            // The store copies the pixels, so the read-back image is released here.
            image.close();
        }
    }

    /**
     * The client's framebuffer is swapped for the capture framebuffer while the world renders, so
     * every pass that binds "the main framebuffer" draws into the small one. The original is put
     * back and bound again even if the render fails.
     */
    private static class_1011 renderFrame(class_310 client, class_757 gameRenderer, class_9779 tickCounter) {
        class_276 mainFramebuffer = client.method_1522();
        MinecraftClientAccessor accessor = (MinecraftClientAccessor) (Object) client;
        capturing = true;
        try {
            if (captureFramebuffer == null) {
                captureFramebuffer = new class_6367(NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT, true, false);
            }
            accessor.welnevel$setFramebuffer(captureFramebuffer);
            captureFramebuffer.method_1235(true);
            gameRenderer.method_3188(tickCounter);
            return class_318.method_1663(captureFramebuffer);
        } catch (RuntimeException exception) {
            System.err.println("[WelneVel Near Past] Frame capture failed: " + exception);
            return null;
        } finally {
            accessor.welnevel$setFramebuffer(mainFramebuffer);
            mainFramebuffer.method_1235(true);
            capturing = false;
        }
    }

    @Environment(EnvType.CLIENT)
    private record CaptureRequest(long recordingKey, int replayTick, boolean persistent) {}
}
