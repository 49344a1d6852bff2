/*
 * Holds one overworld reference in a static field shared by every caller. It is null until
 * setOverworld is called.
 */
package com.welnevel.temporal;

import net.minecraft.class_3218;

public final class TemporalWorldContext {

    private static class_3218 overworld;

    private TemporalWorldContext() {}

    public static void setOverworld(class_3218 world) {
        overworld = world;
    }

    public static class_3218 getOverworld() {
        return overworld;
    }
}
