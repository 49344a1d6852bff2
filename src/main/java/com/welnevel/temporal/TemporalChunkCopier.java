/*
 * Returns the overworld chunk at the given chunk x and z. TemporalChunkManager uses it as the
 * chunk for a temporal world.
 */
package com.welnevel.temporal;

import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class TemporalChunkCopier {

    private TemporalChunkCopier() {}

    public static class_2818 getSourceChunk(class_3218 overworld, class_1923 pos) {
        return overworld.method_8497(pos.field_9181, pos.field_9180);
    }
}
