/*
 * Client request to delete the checkpoint at a tick, with a flag naming the hand that holds the
 * device. Write and read handle the tick first and the flag second, and both clamp a negative tick
 * to 0.
 */
package com.welnevel.nearpast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record DeleteNearPastCheckpointPayload(int tick, boolean mainHand) implements class_8710 {
    public static final class_8710.class_9154<DeleteNearPastCheckpointPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("welnevel", "delete_near_past_checkpoint")
    );
    public static final class_9139<class_9129, DeleteNearPastCheckpointPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> DeleteNearPastCheckpointPayload.write(payload, buf),
            buf -> DeleteNearPastCheckpointPayload.read(buf)
    );

    private static void write(DeleteNearPastCheckpointPayload payload, class_9129 buf) {
        buf.method_10804(Math.max(0, payload.tick()));
        buf.method_52964(payload.mainHand());
    }

    private static DeleteNearPastCheckpointPayload read(class_9129 buf) {
        return new DeleteNearPastCheckpointPayload(Math.max(0, buf.method_10816()), buf.readBoolean());
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
