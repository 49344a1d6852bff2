/*
 * Decides per block state what a cell becomes, with overloads that differ only in where neighbour
 * states are read from. The height-only transform(int, state) is the base. The world and chunk
 * overloads then also clear water found beside a field_10362 or crop cell, reading neighbours
 * either from the world or only from inside the given chunk.
 */
package com.welnevel.world.future2k;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * Block rules for the Future 2K dimension: water above sea level, water next
 * to farmland or village crops, and village crops themselves become air.
 */
public final class Future2KEnvironmentalRules {
    /**
     * Water strictly above this Y is cleared; water at 63 or below is kept by the height rule.
     */
    public static final int SEA_LEVEL = 63;

    private Future2KEnvironmentalRules() {}

    /**
     * Height-only variant: it never checks neighbours, so water at or below sea level survives
     * here even beside cultivation blocks.
     */
    public static class_2680 transform(class_2338 pos, class_2680 state) {
        return transform(pos.method_10264(), state);
    }

    /**
     * The neighbour test runs only when the height rule left water, so it affects only water at Y
     * 63 or below. For example, water at Y 60 beside a field_10362 cell becomes air. Neighbours
     * are read as they are at call time, so in an in-place chunk scan a neighbour rewritten
     * earlier in that scan is seen in its new state.
     */
    public static class_2680 transform(class_3218 world, class_2338 pos, class_2680 state) {
        class_2680 transformedState = transform(pos.method_10264(), state);
        if (transformedState.method_27852(class_2246.field_10382) && isVillageFarmWater(world, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return transformedState;
    }

    public static class_2680 transform(class_2818 chunk, class_2338 pos, class_2680 state) {
        class_2680 transformedState = transform(pos.method_10264(), state);
        if (transformedState.method_27852(class_2246.field_10382) && isVillageFarmWater(chunk, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return transformedState;
    }

    /**
     * Crops are cleared at any height. For water, Y 64 gives air and Y 63 keeps water.
     */
    public static class_2680 transform(int worldY, class_2680 state) {
        if (worldY > SEA_LEVEL && state.method_27852(class_2246.field_10382)) {
            return class_2246.field_10124.method_9564();
        }
        if (isVillageCrop(state)) return class_2246.field_10124.method_9564();
        return state;
    }

    private static boolean isVillageFarmWater(class_3218 world, class_2338 pos) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            if (isVillageCultivationBlock(world.method_8320(pos.method_10093(direction)))) return true;
        }
        return false;
    }

    private static boolean isVillageFarmWater(class_2818 chunk, class_2338 pos) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2338 neighbor = pos.method_10093(direction);
            // Neighbours outside the chunk are skipped, so water on a chunk border stays even
            // beside a cultivation block in the next chunk.
            if (!isInsideChunk(chunk, neighbor)) continue;
            if (isVillageCultivationBlock(chunk.method_8320(neighbor))) return true;
        }
        return false;
    }

    /**
     * Chunk X and Z use a flooring shift. Y must run from method_31607 inclusive up to
     * method_31600 exclusive.
     */
    private static boolean isInsideChunk(class_2818 chunk, class_2338 pos) {
        return pos.method_10263() >> 4 == chunk.method_12004().field_9181
                && pos.method_10260() >> 4 == chunk.method_12004().field_9180
                && pos.method_10264() >= chunk.method_31607()
                && pos.method_10264() < chunk.method_31600();
    }

    private static boolean isVillageCultivationBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10362) || isVillageCrop(state);
    }

    private static boolean isVillageCrop(class_2680 state) {
        return state.method_27852(class_2246.field_10293)
                || state.method_27852(class_2246.field_10609)
                || state.method_27852(class_2246.field_10247)
                || state.method_27852(class_2246.field_10341);
    }
}
