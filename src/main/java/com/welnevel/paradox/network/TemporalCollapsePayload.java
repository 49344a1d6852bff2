/*
 * A custom network payload that carries a single int tick duration under the id
 * welnevel:temporal_collapse. The codec reads and writes that value through the record accessor
 * and canonical constructor.
 */
package com.welnevel.paradox.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TemporalCollapsePayload(int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<TemporalCollapsePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("welnevel", "temporal_collapse"));
    public static final class_9139<class_9129, TemporalCollapsePayload> CODEC =
            class_9139.method_56434(class_9135.field_48550, TemporalCollapsePayload::durationTicks, TemporalCollapsePayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
