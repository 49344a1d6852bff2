/*
 * Carries one server request for a frame capture: a recording key, a replay tick and a persistence
 * flag. CODEC pairs write and read, so both sides handle the three fields in the same order.
 * Negative ticks become 0 in both directions.
 */
package com.welnevel.nearpast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CaptureNearPastVisualFramePayload(long recordingKey, int replayTick, boolean persistent) implements class_8710 {
    public static final class_8710.class_9154<CaptureNearPastVisualFramePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("welnevel", "capture_near_past_visual_frame")
    );
    public static final class_9139<class_9129, CaptureNearPastVisualFramePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> CaptureNearPastVisualFramePayload.write(payload, buf),
            buf -> CaptureNearPastVisualFramePayload.read(buf)
    );

    private static void write(CaptureNearPastVisualFramePayload payload, class_9129 buf) {
        buf.method_52974(payload.recordingKey());
        // The tick is clamped here and again in read(), so a negative tick arrives as 0 even when
        // the sender did not clamp it.
        buf.method_10804(Math.max(0, payload.replayTick()));
        buf.method_52964(payload.persistent());
    }

    private static CaptureNearPastVisualFramePayload read(class_9129 buf) {
        return new CaptureNearPastVisualFramePayload(buf.readLong(), Math.max(0, buf.method_10816()), buf.readBoolean());
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
