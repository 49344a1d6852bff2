/*
 * Persists the set of chunk keys marked processed for extra trees, saved as a long array under
 * ProcessedChunks. get always fetches the state from the overworld's persistent state manager
 * under one id, so every world shares a single set. markProcessed calls method_80 only when the
 * key is new, so marking the same chunk again triggers nothing.
 */
package com.welnevel.world.future400k;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class Future400kExtraTreeState extends class_18 {
    /**
     * Changing this id makes get load a different saved entry, which starts out empty.
     */
    private static final String STATE_ID = "welnevel_future400k_extra_trees_v2";
    private static final String PROCESSED_CHUNKS_KEY = "ProcessedChunks";
    private static final class_18.class_8645<Future400kExtraTreeState> TYPE = new class_18.class_8645<>(
            Future400kExtraTreeState::new,
            Future400kExtraTreeState::fromNbt,
            class_4284.field_45077
    );

    private final Set<Long> processedChunks = new HashSet<>();

    private static Future400kExtraTreeState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        Future400kExtraTreeState state = new Future400kExtraTreeState();
        long[] savedChunks = nbt.method_10565(PROCESSED_CHUNKS_KEY);
        for (long chunkKey : savedChunks) {
            state.processedChunks.add(chunkKey);
        }
        return state;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // The set has no order, so the order of the saved array is arbitrary.
        long[] savedChunks = processedChunks.stream().mapToLong(Long::longValue).toArray();
        nbt.method_10564(PROCESSED_CHUNKS_KEY, savedChunks);
        return nbt;
    }

    public boolean isProcessed(long chunkKey) {
        return processedChunks.contains(chunkKey);
    }

    public void markProcessed(long chunkKey) {
        if (processedChunks.add(chunkKey)) {
            method_80();
        }
    }

    public static Future400kExtraTreeState get(class_3218 world) {
        // The overworld is used whichever world is passed in.
        class_3218 overworld = world.method_8503().method_30002();
        return overworld.method_17983().method_17924(TYPE, STATE_ID);
    }
}
