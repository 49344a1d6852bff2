/*
 * A network payload that carries a recording key and up to 512 checkpoint ticks, whose stored
 * visuals are to be pruned. write sends the key, a count and then each tick clamped to
 * non-negative, and read mirrors this, clamping the count to 0..512 and each tick again.
 */
package com.welnevel.nearpast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PruneNearPastCheckpointVisualsPayload(long recordingKey, List<Integer> checkpointTicks) implements class_8710 {
    private static final int MAX_CHECKPOINTS = 512;
    public static final class_9154<PruneNearPastCheckpointVisualsPayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "prune_near_past_checkpoint_visuals")
    );
    public static final class_9139<class_9129, PruneNearPastCheckpointVisualsPayload> CODEC = class_9139.method_56438(PruneNearPastCheckpointVisualsPayload::write, PruneNearPastCheckpointVisualsPayload::read);

    private static void write(PruneNearPastCheckpointVisualsPayload payload, class_9129 buf) {
        buf.method_52974(payload.recordingKey());
        // The count written equals the number of ticks that follow, so read stays aligned.
        int count = Math.min(MAX_CHECKPOINTS, payload.checkpointTicks().size());
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            // Each Integer is unboxed here, so a null element would throw instead of being
            // written.
            buf.method_10804(Math.max(0, payload.checkpointTicks().get(i)));
        }
    }

    private static PruneNearPastCheckpointVisualsPayload read(class_9129 buf) {
        long recordingKey = buf.readLong();
        // A negative or oversized count from the buffer is clamped to 0..512.
        int count = Math.min(MAX_CHECKPOINTS, Math.max(0, buf.method_10816()));
        List<Integer> ticks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ticks.add(Math.max(0, buf.method_10816()));
        }
        return new PruneNearPastCheckpointVisualsPayload(recordingKey, List.copyOf(ticks));
    }

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
