/*
 * A network payload that carries a checkpoint rename: the checkpoint's tick, its new name and
 * which hand was used. write sends the tick clamped to non-negative, then the name limited to 192
 * characters, then the hand flag, and read takes them back in that same order.
 */
package com.welnevel.nearpast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RenameNearPastCheckpointPayload(int tick, String name, boolean mainHand) implements class_8710 {
    public static final class_9154<RenameNearPastCheckpointPayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "rename_near_past_checkpoint")
    );
    public static final class_9139<class_9129, RenameNearPastCheckpointPayload> CODEC = class_9139.method_56438(RenameNearPastCheckpointPayload::write, RenameNearPastCheckpointPayload::read);

    private static void write(RenameNearPastCheckpointPayload payload, class_9129 buf) {
        buf.method_10804(Math.max(0, payload.tick()));
        // 192 matches the checkpoint-name limit in OpenNearPastTimelinePayload and in read below.
        buf.method_10788(payload.name(), 192);
        buf.method_52964(payload.mainHand());
    }

    private static RenameNearPastCheckpointPayload read(class_9129 buf) {
        // The arguments are read left to right, which matches the order write used.
        return new RenameNearPastCheckpointPayload(Math.max(0, buf.method_10816()), buf.method_10800(192), buf.readBoolean());
    }

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
