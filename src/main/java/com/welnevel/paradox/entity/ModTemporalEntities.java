/*
 * Defines the temporal echo entity type under welnevel:temporal_echo and supplies its default
 * attributes. The type is registered by a static initializer when the class first loads.
 * register() then attaches the standard mob attribute set from class_1308, and it must run before
 * any echo is created.
 */
package com.welnevel.paradox.entity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModTemporalEntities {
    public static final class_2960 TEMPORAL_ECHO_ID = class_2960.method_60655("welnevel", "temporal_echo");
    public static final class_1299<TemporalEchoEntity> TEMPORAL_ECHO = class_2378.method_10230(
            class_7923.field_41177,
            TEMPORAL_ECHO_ID,
            class_1299.class_1300.method_5903(TemporalEchoEntity::new, class_1311.field_17715)
                    .method_17687(0.6F, 1.8F)
                    .method_27299(128)
                    .method_27300(1)
                    .method_5904()
                    .method_5901()
                    .method_5905(TEMPORAL_ECHO_ID.toString())
    );

    private ModTemporalEntities() {
    }

    public static void register() {
        FabricDefaultAttributeRegistry.register(TEMPORAL_ECHO, class_1308.method_26828());
    }
}
