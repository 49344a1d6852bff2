/*
 * Keeps eight independent sets of packed chunk keys, one per flag, and persists each as a long
 * array under its own NBT key. get always fetches the instance from the overworld's
 * persistent-state storage under one id, so every world that calls it shares the same sets.
 * Callers pair an is* check with the matching mark* call; each mark* calls method_80 only when the
 * key was new, so repeated marks cause no extra work. fromNbt reads every key that method_75
 * writes, plus one legacy key.
 */
package com.welnevel.world.copy;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class FutureChunkState extends class_18 {
    private static final String STATE_ID = "welnevel_future400k_copied_chunks";
    private static final String COPIED_CHUNKS_KEY = "CopiedChunks";
    private static final String VEGETATED_CHUNKS_KEY = "VegetatedChunks";
    private static final String RUINED_CHUNKS_KEY = "RuinedChunks";
    /**
     * The V5 key is the one written for surface-updated chunks; the higher-numbered V6 key is only
     * read, in fromNbt.
     */
    private static final String SURFACE_UPDATED_CHUNKS_KEY = "SurfaceUpdatedChunksV5";
    private static final String LEGACY_SURFACE_UPDATED_V6_KEY = "SurfaceUpdatedChunksV6";
    private static final String LATEST_CLEANUP_CHUNKS_KEY = "LatestCleanupChunksV3";
    private static final String WATERLOGGED_DRAINAGE_CHUNKS_KEY = "WaterloggedDrainageChunksV1";
    private static final String SOIL_NORMALIZATION_CHUNKS_KEY = "SoilNormalizationChunksV1";
    private static final String MASONRY_VEGETATION_CHUNKS_KEY = "MasonryVegetationChunksV1";

    /**
     * Ties the no-argument constructor (fresh state) and fromNbt (stored data) to this state type,
     * together with the class_4284 constant passed as the third argument.
     */
    private static final class_18.class_8645<FutureChunkState> TYPE = new class_18.class_8645<>(
            FutureChunkState::new,
            FutureChunkState::fromNbt,
            class_4284.field_45077);

    /**
     * HashSet makes a duplicate mark a no-op and keeps no order, so the saved arrays come out in
     * arbitrary order.
     */
    private final Set<Long> copiedChunks = new HashSet<>();
    private final Set<Long> vegetatedChunks = new HashSet<>();
    private final Set<Long> ruinedChunks = new HashSet<>();
    private final Set<Long> surfaceUpdatedChunks = new HashSet<>();
    private final Set<Long> latestCleanupChunks = new HashSet<>();
    private final Set<Long> waterloggedDrainageChunks = new HashSet<>();
    private final Set<Long> soilNormalizationChunks = new HashSet<>();
    private final Set<Long> masonryVegetationChunks = new HashSet<>();

    /**
     * Builds a fresh state and fills each set from the long array under its key; the sets are
     * independent, so one key's contents never affect another set.
     */
    private static FutureChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        FutureChunkState state = new FutureChunkState();
        addAll(state.copiedChunks, nbt.method_10565(COPIED_CHUNKS_KEY));
        addAll(state.vegetatedChunks, nbt.method_10565(VEGETATED_CHUNKS_KEY));
        addAll(state.ruinedChunks, nbt.method_10565(RUINED_CHUNKS_KEY));
        addAll(state.surfaceUpdatedChunks, nbt.method_10565(SURFACE_UPDATED_CHUNKS_KEY));
        // Legacy V6 entries are merged into the current surface-updated set
        addAll(state.surfaceUpdatedChunks, nbt.method_10565(LEGACY_SURFACE_UPDATED_V6_KEY));
        addAll(state.latestCleanupChunks, nbt.method_10565(LATEST_CLEANUP_CHUNKS_KEY));
        addAll(state.waterloggedDrainageChunks, nbt.method_10565(WATERLOGGED_DRAINAGE_CHUNKS_KEY));
        addAll(state.soilNormalizationChunks, nbt.method_10565(SOIL_NORMALIZATION_CHUNKS_KEY));
        addAll(state.masonryVegetationChunks, nbt.method_10565(MASONRY_VEGETATION_CHUNKS_KEY));
        return state;
    }

    /**
     * Boxes each long into the set; a value already present is kept once.
     */
    private static void addAll(Set<Long> destination, long[] values) {
        for (long value : values) {
            destination.add(value);
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10564(COPIED_CHUNKS_KEY, toArray(copiedChunks));
        nbt.method_10564(VEGETATED_CHUNKS_KEY, toArray(vegetatedChunks));
        nbt.method_10564(RUINED_CHUNKS_KEY, toArray(ruinedChunks));
        nbt.method_10564(SURFACE_UPDATED_CHUNKS_KEY, toArray(surfaceUpdatedChunks));
        nbt.method_10564(LATEST_CLEANUP_CHUNKS_KEY, toArray(latestCleanupChunks));
        nbt.method_10564(WATERLOGGED_DRAINAGE_CHUNKS_KEY, toArray(waterloggedDrainageChunks));
        nbt.method_10564(SOIL_NORMALIZATION_CHUNKS_KEY, toArray(soilNormalizationChunks));
        nbt.method_10564(MASONRY_VEGETATION_CHUNKS_KEY, toArray(masonryVegetationChunks));
        return nbt;
    }

    private static long[] toArray(Set<Long> values) {
        // Unboxes the set into a primitive array in the set's iteration order.
        return values.stream().mapToLong(Long::longValue).toArray();
    }

    public boolean isCopied(long chunkKey) {
        return copiedChunks.contains(chunkKey);
    }

    /**
     * add returns false for a key already present, so method_80 runs only on the first mark of a
     * chunk; every other mark* method follows the same pattern.
     */
    public void markCopied(long chunkKey) {
        if (copiedChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isVegetated(long chunkKey) {
        return vegetatedChunks.contains(chunkKey);
    }

    public void markVegetated(long chunkKey) {
        if (vegetatedChunks.add(chunkKey)) {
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

    public boolean isSurfaceUpdated(long chunkKey) {
        return surfaceUpdatedChunks.contains(chunkKey);
    }

    public void markSurfaceUpdated(long chunkKey) {
        if (surfaceUpdatedChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isLatestCleanupUpdated(long chunkKey) {
        return latestCleanupChunks.contains(chunkKey);
    }

    public void markLatestCleanupUpdated(long chunkKey) {
        if (latestCleanupChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isWaterloggedDrainageUpdated(long chunkKey) {
        return waterloggedDrainageChunks.contains(chunkKey);
    }

    public void markWaterloggedDrainageUpdated(long chunkKey) {
        if (waterloggedDrainageChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isSoilNormalizationUpdated(long chunkKey) {
        return soilNormalizationChunks.contains(chunkKey);
    }

    public void markSoilNormalizationUpdated(long chunkKey) {
        if (soilNormalizationChunks.add(chunkKey)) {
            method_80();
        }
    }

    public boolean isMasonryVegetationUpdated(long chunkKey) {
        return masonryVegetationChunks.contains(chunkKey);
    }

    public void markMasonryVegetationUpdated(long chunkKey) {
        if (masonryVegetationChunks.add(chunkKey)) {
            method_80();
        }
    }

    /**
     * The state is read from the overworld's storage, not from the world passed in, so calls from
     * any dimension see and change the same instance; the passed world only supplies the server.
     */
    public static FutureChunkState get(class_3218 world) {
        class_3218 overworld = world.method_8503().method_30002();
        return overworld.method_17983().method_17924(TYPE, STATE_ID);
    }
}
