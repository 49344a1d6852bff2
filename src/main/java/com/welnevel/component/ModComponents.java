package com.welnevel.component;

import com.mojang.serialization.Codec;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.class_9331;

/**
 * Item data components of the mod, registered under welnevel ids when this class loads. Each one
 * has a codec for saving and a packet codec, because the client reads them too (the charge bar and
 * tooltip of the Time Jumper).
 */
public final class ModComponents {
    /**
     * The temporal epoch a collapse artifact was made in. Items start at 0 and are stamped with
     * the current epoch when crafted.
     */
    public static final class_9331<Integer> TEMPORAL_ITEM_EPOCH = register(
            "temporal_item_epoch",
            Codec.INT,
            class_9135.field_48550
    );
    /**
     * Remaining charges of a Time Jumper. TimeJumperDeviceItem clamps the value when it reads it.
     */
    public static final class_9331<Integer> TIME_JUMPER_USES = register(
            "time_jumper_uses",
            Codec.INT,
            class_9135.field_48550
    );
    /**
     * The commandId of the era a Time Jumper travels to.
     */
    public static final class_9331<String> SELECTED_ERA = register(
            "selected_era",
            Codec.STRING,
            class_9135.field_48554
    );

    private ModComponents() {
    }

    /**
     * Must run before ModItems loads, because the item settings there use these components. The
     * call only loads this class; the static fields above do the registering.
     */
    public static void register() {
        System.out.println("[WelneVel] Item components registered");
    }

    private static <T> class_9331<T> register(
            String path,
            Codec<T> codec,
            class_9139<? super class_9129, T> packetCodec
    ) {
        class_9331<T> type = class_9331.<T>method_57873()
                .method_57881(codec)
                .method_57882(packetCodec)
                .method_57880();
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60655("welnevel", path), type);
    }
}
