/*
 * Persists, per world, the set of chunk keys whose past10 initialization is done, storing each key
 * in its own compound inside a list under CopiedChunks. get uses the passed world's own storage,
 * so each world keeps a separate set. Every mutator calls method_80 only when the set really
 * changed.
 */
package com.welnevel.world.copy;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class Past10ChunkState extends class_18 {
    private static final String DATA_NAME = "welnevel_past10_copied_chunks";
    private final Set<Long> copiedChunks = new HashSet<>();

    /**
     * The third argument is null, unlike the class_4284 constant that FutureChunkState passes.
     */
    private static final class_18.class_8645<Past10ChunkState> TYPE = new class_18.class_8645<>(
            Past10ChunkState::new,
            Past10ChunkState::fromNbt,
            null
    );

    public static Past10ChunkState get(class_3218 world) {
        class_26 stateManager = world.method_17983();
        return stateManager.method_17924(TYPE, DATA_NAME);
    }

    public boolean isCopied(long chunkKey) {
        return copiedChunks.contains(chunkKey);
    }

    public void markCopied(long chunkKey) {
        if (copiedChunks.add(chunkKey)) {
            method_80();
        }
    }

    /**
     * Returns whether the key was present; once removed, isCopied reports false, so the loader
     * will copy that chunk again on its next pass.
     */
    public boolean removeCopied(long chunkKey) {
        boolean removed = copiedChunks.remove(chunkKey);
        if (removed) {
            method_80();
        }
        return removed;
    }

    /**
     * An already empty set returns early, so clearing it causes no method_80 call.
     */
    public void clear() {
        if (copiedChunks.isEmpty()) {
            return;
        }
        copiedChunks.clear();
        method_80();
    }

    public int size() {
        return copiedChunks.size();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 chunksList = new class_2499();
        for (long chunkKey : copiedChunks) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            chunksList.add(chunkNbt);
        }
        nbt.method_10566("CopiedChunks", chunksList);
        return nbt;
    }

    /**
     * A missing or differently typed CopiedChunks entry yields an empty state; inside the list,
     * compounds without a fitting ChunkPos entry are skipped, so one bad entry does not drop the
     * others.
     */
    private static Past10ChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past10ChunkState state = new Past10ChunkState();
        if (!nbt.method_10573("CopiedChunks", 9)) {
            return state;
        }

        class_2499 chunksList = nbt.method_10554("CopiedChunks", 10);
        for (int index = 0; index < chunksList.size(); index++) {
            class_2487 chunkNbt = chunksList.method_10602(index);
            if (chunkNbt.method_10573("ChunkPos", 4)) {
                state.copiedChunks.add(chunkNbt.method_10537("ChunkPos"));
            }
        }

        return state;
    }
}
