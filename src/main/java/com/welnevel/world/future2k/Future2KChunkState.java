/*
 * Keeps four persistent sets of packed chunk keys for the future world: chunks copied, chunks
 * ruined, chunks updated to the latest block rules, and chunks whose ruin vegetation was updated.
 * The instance comes from the world's persistent state manager. It is loaded by fromNbt and
 * written back as one long array per set. Each mark method flags the state for saving only when
 * its key is new.
 */
package com.welnevel.world.future2k;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class Future2KChunkState extends class_18 {
    private static final String STATE_ID = "welnevel_future2k_chunks";
    private static final String COPIED_CHUNKS_KEY = "CopiedChunks";
    /**
     * These strings are the stored NBT names. Renaming one means values saved under the old name
     * are no longer read into its set.
     */
    private static final String RUINED_CHUNKS_KEY = "RuinedChunks";
    private static final String LATEST_BLOCK_RULES_CHUNKS_KEY = "LatestBlockRulesChunksV7";
    private static final String RUIN_VEGETATION_CHUNKS_KEY = "RuinVegetationChunksV8";

    /**
     * The first function supplies an empty state when nothing is stored, and the second loads
     * saved data. The third argument is passed through as the data-fix type.
     */
    private static final class_18.class_8645<Future2KChunkState> TYPE = new class_18.class_8645<>(
            Future2KChunkState::new,
            Future2KChunkState::fromNbt,
            class_4284.field_45077
    );

    private final Set<Long> copiedChunks = new HashSet<>();
    private final Set<Long> ruinedChunks = new HashSet<>();
    private final Set<Long> latestBlockRulesChunks = new HashSet<>();
    private final Set<Long> ruinVegetationChunks = new HashSet<>();

    /**
     * Duplicate keys in a stored array collapse into one set entry.
     */
    private static Future2KChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        Future2KChunkState state = new Future2KChunkState();
        addAll(state.copiedChunks, nbt.method_10565(COPIED_CHUNKS_KEY));
        addAll(state.ruinedChunks, nbt.method_10565(RUINED_CHUNKS_KEY));
        addAll(state.latestBlockRulesChunks, nbt.method_10565(LATEST_BLOCK_RULES_CHUNKS_KEY));
        addAll(state.ruinVegetationChunks, nbt.method_10565(RUIN_VEGETATION_CHUNKS_KEY));
        return state;
    }

    private static void addAll(Set<Long> destination, long[] values) {
        for (long value : values) {
            destination.add(value);
        }
    }

    /**
     * Arrays are written in hash-set iteration order, so their element order carries no meaning.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10564(COPIED_CHUNKS_KEY, toArray(copiedChunks));
        nbt.method_10564(RUINED_CHUNKS_KEY, toArray(ruinedChunks));
        nbt.method_10564(LATEST_BLOCK_RULES_CHUNKS_KEY, toArray(latestBlockRulesChunks));
        nbt.method_10564(RUIN_VEGETATION_CHUNKS_KEY, toArray(ruinVegetationChunks));
        return nbt;
    }

    private static long[] toArray(Set<Long> values) {
        return values.stream().mapToLong(Long::longValue).toArray();
    }

    public boolean isCopied(long chunkKey) {
        return copiedChunks.contains(chunkKey);
    }

    public void markCopied(long chunkKey) {
        // Set.add returns false for a key already present, so repeated marks do not flag the state
        // for saving again.
        if (copiedChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isRuined(long chunkKey) {
        return ruinedChunks.contains(chunkKey);
    }

    public void markRuined(long chunkKey) {
        if (ruinedChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean areLatestBlockRulesUpdated(long chunkKey) {
        return latestBlockRulesChunks.contains(chunkKey);
    }

    public void markLatestBlockRulesUpdated(long chunkKey) {
        if (latestBlockRulesChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isRuinVegetationUpdated(long chunkKey) {
        return ruinVegetationChunks.contains(chunkKey);
    }

    public void markRuinVegetationUpdated(long chunkKey) {
        if (ruinVegetationChunks.add(chunkKey)) {
            method_80();
        }
    }

    /**
     * A chunk counts as fully updated only when both the block-rules and vegetation marks are set.
     * The copied and ruined flags are not consulted.
     */
    public boolean isFullyUpdated(long chunkKey) {
        return areLatestBlockRulesUpdated(chunkKey) && isRuinVegetationUpdated(chunkKey);
    }

    /**
     * The state is per world and is fetched or created under STATE_ID. Callers pass the future
     * world.
     */
    public static Future2KChunkState get(class_3218 future2KWorld) {
        return future2KWorld.method_17983().method_17924(TYPE, STATE_ID);
    }
}
