/*
 * A network payload that asks for the scene at a tick, together with a main-hand flag. write sends
 * the tick clamped to non-negative, then the flag, and read clamps the tick again in case of a
 * negative value.
 */
package com.welnevel.nearpast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RequestNearPastScenePayload(int tick, boolean mainHand) implements class_8710 {
    public static final class_9154<RequestNearPastScenePayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "request_near_past_scene")
    );
    public static final class_9139<class_9129, RequestNearPastScenePayload> CODEC = class_9139.method_56438(RequestNearPastScenePayload::write, RequestNearPastScenePayload::read);

    private static void write(RequestNearPastScenePayload payload, class_9129 buf) {
        buf.method_10804(Math.max(0, payload.tick()));
        buf.method_52964(payload.mainHand());
    }

    private static RequestNearPastScenePayload read(class_9129 buf) {
        // The tick is read before the boolean, in the same order write sent them.
        return new RequestNearPastScenePayload(Math.max(0, buf.method_10816()), buf.readBoolean());
    }

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
