/*
 * Defines the short and long time-travel sound events and adds both to the sound registry when
 * register runs.
 */
package com.welnevel.sound;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {
    public static final class_2960 SHORT_TIME_TRAVEL_ID = class_2960.method_60655("welnevel", "viaggiocorto");
    public static final class_2960 LONG_TIME_TRAVEL_ID = class_2960.method_60655("welnevel", "viaggiolungo");

    /**
     * Each event is built from the id field above it, and register stores it under that same id,
     * so an id and its event must stay paired.
     */
    public static final class_3414 SHORT_TIME_TRAVEL = class_3414.method_47908(SHORT_TIME_TRAVEL_ID);
    public static final class_3414 LONG_TIME_TRAVEL = class_3414.method_47908(LONG_TIME_TRAVEL_ID);

    private ModSounds() {
    }

    public static void register() {
        class_2378.method_10230(class_7923.field_41172, SHORT_TIME_TRAVEL_ID, SHORT_TIME_TRAVEL);
        class_2378.method_10230(class_7923.field_41172, LONG_TIME_TRAVEL_ID, LONG_TIME_TRAVEL);
    }
}
