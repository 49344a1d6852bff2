/*
 * A network payload that carries a recording key and one checkpoint tick, marking which
 * checkpoint's visuals to store. write sends the key, then the tick clamped to non-negative, and
 * read mirrors this order and clamps the tick again.
 */
package com.welnevel.nearpast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StoreNearPastCheckpointVisualsPayload(long recordingKey, int checkpointTick) implements class_8710 {
    public static final class_9154<StoreNearPastCheckpointVisualsPayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "store_near_past_checkpoint_visuals")
    );
    public static final class_9139<class_9129, StoreNearPastCheckpointVisualsPayload> CODEC = class_9139.method_56438(StoreNearPastCheckpointVisualsPayload::write, StoreNearPastCheckpointVisualsPayload::read);

    private static void write(StoreNearPastCheckpointVisualsPayload payload, class_9129 buf) {
        buf.method_52974(payload.recordingKey());
        // The tick follows the key, matching the argument order in read.
        buf.method_10804(Math.max(0, payload.checkpointTick()));
    }

    private static StoreNearPastCheckpointVisualsPayload read(class_9129 buf) {
        // The long is read first because write sent the key before the tick.
        return new StoreNearPastCheckpointVisualsPayload(buf.readLong(), Math.max(0, buf.method_10816()));
    }

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
