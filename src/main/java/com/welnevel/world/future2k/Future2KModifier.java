/*
 * Thin entry points for chunk copying and synced blocks, delegating to ChunkCopier and
 * Future2KEnvironmentalRules.
 */
package com.welnevel.world.future2k;

import com.welnevel.world.copy.ChunkCopier;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

public final class Future2KModifier {
    private Future2KModifier() {}

    public static int apply(class_2818 chunk) {
        return ChunkCopier.normalizeDirtAndGrass(chunk);
    }

    /**
     * Uses the height-only rule, so synced blocks get no neighbour check.
     */
    public static class_2680 transformSyncedBlock(class_2338 pos, class_2680 presentState) {
        return Future2KEnvironmentalRules.transform(pos, presentState);
    }
}
