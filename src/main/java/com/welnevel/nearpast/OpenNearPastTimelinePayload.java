/*
 * A network payload that opens the timeline view for a recording. It carries the hand used, the
 * recording key, the tick range, a travel flag, named checkpoints, and preview samples of
 * position, orientation and held item. write and read mirror each other: they cap checkpoints at
 * 512 and samples at 320, limit checkpoint names to 192 characters and item ids to 128, and clamp
 * ticks to non-negative.
 */
package com.welnevel.nearpast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenNearPastTimelinePayload(
        boolean mainHand,
        long recordingKey,
        int firstTick,
        int lastTick,
        boolean travelAvailable,
        List<OpenNearPastTimelinePayload.Checkpoint> checkpoints,
        List<OpenNearPastTimelinePayload.PreviewSample> samples
) implements class_8710 {
    private static final int MAX_SAMPLES = 320;
    private static final int MAX_CHECKPOINTS = 512;
    private static final int MAX_ITEM_ID_LENGTH = 128;
    public static final class_9154<OpenNearPastTimelinePayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "open_near_past_timeline")
    );
    public static final class_9139<class_9129, OpenNearPastTimelinePayload> CODEC = class_9139.method_56438(OpenNearPastTimelinePayload::write, OpenNearPastTimelinePayload::read);

    private static void write(OpenNearPastTimelinePayload payload, class_9129 buf) {
        buf.method_52964(payload.mainHand());
        buf.method_52974(payload.recordingKey());
        buf.method_10804(Math.max(0, payload.firstTick()));
        // lastTick is raised to firstTick when it is lower, so a normal range is never sent
        // inverted.
        buf.method_10804(Math.max(payload.firstTick(), payload.lastTick()));
        buf.method_52964(payload.travelAvailable());
        int checkpointCount = Math.min(MAX_CHECKPOINTS, payload.checkpoints().size());
        buf.method_10804(checkpointCount);
        for (int i = 0; i < checkpointCount; i++) {
            Checkpoint checkpoint = payload.checkpoints().get(i);
            buf.method_10804(Math.max(0, checkpoint.tick()));
            // 192 must match the limit used when reading the name.
            buf.method_10788(checkpoint.name(), 192);
        }
        int count = Math.min(MAX_SAMPLES, payload.samples().size());
        buf.method_10804(count);
        // Each sample is written as tick, x, y, z, yaw, pitch and item id, which is the order read
        // rebuilds it in.
        for (int i = 0; i < count; i++) {
            PreviewSample sample = payload.samples().get(i);
            buf.method_10804(Math.max(0, sample.tick()));
            buf.method_52940(sample.x());
            buf.method_52940(sample.y());
            buf.method_52940(sample.z());
            buf.method_52941(sample.yaw());
            buf.method_52941(sample.pitch());
            buf.method_10788(sample.heldItemId(), MAX_ITEM_ID_LENGTH);
        }
    }

    private static OpenNearPastTimelinePayload read(class_9129 buf) {
        boolean mainHand = buf.readBoolean();
        long recordingKey = buf.readLong();
        int firstTick = Math.max(0, buf.method_10816());
        // After clamping, lastTick >= firstTick >= 0 always holds on the receiving side.
        int lastTick = Math.max(firstTick, buf.method_10816());
        boolean travelAvailable = buf.readBoolean();
        // Counts from the buffer are clamped to 0..512 before sizing the list.
        int checkpointCount = Math.min(MAX_CHECKPOINTS, Math.max(0, buf.method_10816()));
        List<Checkpoint> checkpoints = new ArrayList<>(checkpointCount);
        for (int i = 0; i < checkpointCount; i++) {
            int tick = Math.max(0, buf.method_10816());
            // The tick is read into its own variable first, so it comes before the name, just as
            // write sent it.
            checkpoints.add(new Checkpoint(tick, buf.method_10800(192)));
        }
        int count = Math.min(MAX_SAMPLES, Math.max(0, buf.method_10816()));
        List<PreviewSample> samples = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates these arguments left to right, which keeps the reads in write's
            // order.
            samples.add(new PreviewSample(
                    Math.max(0, buf.method_10816()),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.method_10800(MAX_ITEM_ID_LENGTH)
            ));
        }
        return new OpenNearPastTimelinePayload(mainHand, recordingKey, firstTick, lastTick, travelAvailable, List.copyOf(checkpoints), List.copyOf(samples));
    }

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record PreviewSample(
            int tick,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            String heldItemId
    ) {
    }

    public record Checkpoint(int tick, String name) {
    }
}
