/*
 * Records, per world, which chunk keys have gone through each of four separate passes: the
 * transformation itself, snow coverage, environment and village platform cleanup. Each pass has
 * its own set of long keys. The mark methods add to one set, the is methods query it, and remove
 * and clear act on all four sets at once. Every mutation that actually changes a set calls
 * method_80. method_75 and fromNbt move the four sets to and from NBT under distinct keys, so each
 * pass is tracked independently of the others.
 */
package com.welnevel.world.past400k;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class Past400kChunkState extends class_18 {
    /**
     * get looks up this state under this name, so renaming it would not find data stored under the
     * old name.
     */
    private static final String DATA_NAME = "welnevel_past400k_chunks";
    private static final String CHUNKS_KEY = "Chunks";
    /**
     * The stored keys carry suffixes that differ from the field names. readChunkSet reads only the
     * exact key, so changing a key string makes that set load empty, and every chunk then reads as
     * unprocessed for that pass.
     */
    private static final String SNOW_COVERAGE_CHUNKS_KEY = "SnowCoverageChunksV3";

    private static final String ENVIRONMENT_V3_CHUNKS_KEY = "EnvironmentChunksV12";

    private static final String VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY = "VillagePlatformCleanupChunksV2";

    private final Set<Long> transformedChunks = new HashSet<>();

    private final Set<Long> snowCoverageChunks = new HashSet<>();

    private final Set<Long> environmentV3Chunks = new HashSet<>();

    private final Set<Long> villagePlatformCleanupChunks = new HashSet<>();

    /**
     * TYPE pairs the no-argument constructor with fromNbt, so the lookup in get can produce either
     * an empty state or one rebuilt from stored NBT.
     */
    private static final class_18.class_8645<Past400kChunkState> TYPE =
            new class_18.class_8645<>(Past400kChunkState::new, Past400kChunkState::fromNbt, null);

    public static Past400kChunkState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public boolean isTransformed(long chunkKey) {
        return transformedChunks.contains(chunkKey);
    }

    /**
     * The result is true only when this call added the key. A repeated mark returns false and
     * skips method_80. The other three mark methods follow the same rule.
     */
    public boolean markTransformed(long chunkKey) {
        boolean added = transformedChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isSnowCoverageUpdated(long chunkKey) {
        return snowCoverageChunks.contains(chunkKey);
    }

    public boolean markSnowCoverageUpdated(long chunkKey) {
        boolean added = snowCoverageChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isEnvironmentV3Updated(long chunkKey) {
        return environmentV3Chunks.contains(chunkKey);
    }

    public boolean markEnvironmentV3Updated(long chunkKey) {
        boolean added = environmentV3Chunks.add(chunkKey);
        if (added) method_80();
        return added;
    }

    public boolean isVillagePlatformCleanupUpdated(long chunkKey) {
        return villagePlatformCleanupChunks.contains(chunkKey);
    }

    public boolean markVillagePlatformCleanupUpdated(long chunkKey) {
        boolean added = villagePlatformCleanupChunks.add(chunkKey);
        if (added) method_80();
        return added;
    }

    /**
     * All four removals run before the check, with no short-circuit, so the key leaves every set.
     * The chunk then counts as unprocessed for every pass, and the result is true if any set held
     * it.
     */
    public boolean remove(long chunkKey) {
        boolean transformedRemoved = transformedChunks.remove(chunkKey);
        boolean snowCoverageRemoved = snowCoverageChunks.remove(chunkKey);
        boolean environmentV3Removed = environmentV3Chunks.remove(chunkKey);
        boolean villagePlatformCleanupRemoved = villagePlatformCleanupChunks.remove(chunkKey);
        if (transformedRemoved || snowCoverageRemoved || environmentV3Removed || villagePlatformCleanupRemoved) {
            method_80();
        }
        return transformedRemoved || snowCoverageRemoved || environmentV3Removed || villagePlatformCleanupRemoved;
    }

    public void clear() {
        // The early return skips method_80 when there is nothing to clear.
        if (transformedChunks.isEmpty()
                && snowCoverageChunks.isEmpty()
                && environmentV3Chunks.isEmpty()
                && villagePlatformCleanupChunks.isEmpty()) {
            return;
        }
        transformedChunks.clear();
        snowCoverageChunks.clear();
        environmentV3Chunks.clear();
        villagePlatformCleanupChunks.clear();
        method_80();
    }

    /**
     * Counts only the transformed set; keys held in the other three sets are not included.
     */
    public int size() {
        return transformedChunks.size();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10566(CHUNKS_KEY, writeChunkSet(transformedChunks));
        nbt.method_10566(SNOW_COVERAGE_CHUNKS_KEY, writeChunkSet(snowCoverageChunks));
        nbt.method_10566(ENVIRONMENT_V3_CHUNKS_KEY, writeChunkSet(environmentV3Chunks));
        nbt.method_10566(VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY, writeChunkSet(villagePlatformCleanupChunks));
        return nbt;
    }

    /**
     * Each key is wrapped in its own compound under "ChunkPos". An empty set writes an empty list
     * rather than omitting the key.
     */
    private static class_2499 writeChunkSet(Set<Long> chunks) {
        class_2499 chunksList = new class_2499();
        for (long chunkKey : chunks) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            chunksList.add(chunkNbt);
        }
        return chunksList;
    }

    /**
     * Each set is read independently, so data saved before one of these keys existed loads with
     * that set empty and the others intact.
     */
    private static Past400kChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past400kChunkState state = new Past400kChunkState();
        readChunkSet(nbt, CHUNKS_KEY, state.transformedChunks);
        readChunkSet(nbt, SNOW_COVERAGE_CHUNKS_KEY, state.snowCoverageChunks);
        readChunkSet(nbt, ENVIRONMENT_V3_CHUNKS_KEY, state.environmentV3Chunks);
        readChunkSet(nbt, VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY, state.villagePlatformCleanupChunks);
        return state;
    }

    /**
     * A missing key, or one that fails the method_10573 check, leaves destination untouched.
     * Entries without a matching "ChunkPos" are skipped, and duplicate keys collapse into one set
     * element.
     */
    private static void readChunkSet(class_2487 nbt, String key, Set<Long> destination) {
        if (!nbt.method_10573(key, 9)) {
            return;
        }
        class_2499 chunksList = nbt.method_10554(key, 10);
        for (int index = 0; index < chunksList.size(); index++) {
            class_2487 chunkNbt = chunksList.method_10602(index);
            if (chunkNbt.method_10573("ChunkPos", 4)) {
                destination.add(chunkNbt.method_10537("ChunkPos"));
            }
        }
    }
}
