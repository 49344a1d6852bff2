/*
 * Builds static registry keys for eight eras: future2k, future400k, future3b, future6b, past10,
 * past400k, past1b and past3b. All keys are created when the class is initialised, so the first
 * call to register, or the first read of any field, makes them all available. TemporalShardManager
 * uses PAST10_WORLD to check whether an era command actually moved a player. Nothing here reads
 * the dimension-type keys.
 */
package com.welnevel.registry;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Each name has two keys with the same id, welnevel:<name>. One is the world key and one is
 * the dimension-type key, and they live in different registries.
 */
public final class ModDimensions {
    /**
     * The first argument chooses the registry. Every world key uses field_41223 and every
     * dimension-type key uses field_41241, which is why the same id can appear twice without
     * clashing.
     */
    public static final class_5321<class_1937> FUTURE_2K_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "future2k"));
    public static final class_5321<class_2874> FUTURE_2K_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "future2k"));
    public static final class_5321<class_1937> FUTURE_400K_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "future400k"));
    public static final class_5321<class_2874> FUTURE_400K_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "future400k"));
    public static final class_5321<class_1937> PAST3B_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "past3b"));
    public static final class_5321<class_2874> PAST3B_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "past3b"));
    public static final class_5321<class_1937> PAST1B_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "past1b"));
    public static final class_5321<class_2874> PAST1B_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "past1b"));
    public static final class_5321<class_1937> PAST400K_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "past400k"));
    public static final class_5321<class_2874> PAST400K_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "past400k"));
    /**
     * TemporalShardManager compares a player's current world against this key to confirm arrival
     * in past10, to keep the visit countdown running and to limit shard drops to that world.
     */
    public static final class_5321<class_1937> PAST10_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "past10"));
    public static final class_5321<class_2874> PAST10_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "past10"));
    public static final class_5321<class_1937> FUTURE_3B_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "future3b"));
    public static final class_5321<class_2874> FUTURE_3B_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "future3b"));
    public static final class_5321<class_1937> FUTURE_6B_WORLD =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("welnevel", "future6b"));
    public static final class_5321<class_2874> FUTURE_6B_DIMENSION_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("welnevel", "future6b"));

    /**
     * A holder of constants only, so it cannot be instantiated.
     */
    private ModDimensions() {
    }

    /**
     * Prints a confirmation line and does nothing else. Calling it still triggers class
     * initialisation, which creates every key above.
     */
    public static void register() {
        System.out.println("[WelneVel] Chiavi delle dimensioni registrate");
    }
}
