/*
 * A network payload that carries a selected replay tick and a main-hand flag. Its codec is built
 * from two field codecs rather than hand-written write and read methods, and it does not clamp the
 * tick.
 */
package com.welnevel.nearpast;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SelectNearPastReplayPointPayload(int tick, boolean mainHand) implements class_8710 {
    public static final class_9154<SelectNearPastReplayPointPayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "select_near_past_replay_point")
    );
    /**
     * The field codecs are paired with their accessors in declaration order, and the record's
     * constructor rebuilds the payload from the decoded values.
     */
    public static final class_9139<class_9129, SelectNearPastReplayPointPayload> CODEC = class_9139.method_56435(
            class_9135.field_48550,
            SelectNearPastReplayPointPayload::tick,
            class_9135.field_48547,
            SelectNearPastReplayPointPayload::mainHand,
            SelectNearPastReplayPointPayload::new
    );

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
