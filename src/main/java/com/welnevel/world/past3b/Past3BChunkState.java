/*
 * Persists, per world, which Past3B chunks have been built and which one-time upgrade passes each
 * chunk has had. Each flag is a set of packed chunk keys. The mark methods add a key and dirty the
 * data only when the key was new. Saving stores each set under its own key as a list of compounds
 * holding one long. A key missing from saved data reads back as an empty set, so every transformed
 * chunk then lacks that flag and the matching pass in Past3BChunkInitializer runs for it once.
 */
package com.welnevel.world.past3b;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class Past3BChunkState extends class_18 {
    /**
     * get looks the data up under this name on the world's own state manager, so each world keeps
     * separate sets.
     */
    private static final String DATA_NAME = "welnevel_past3b_chunks";
    private static final String CHUNKS_KEY = "Chunks";
    /**
     * The suffixes are part of the saved keys: renaming one reads back an empty set and reruns
     * that pass on every built chunk.
     */
    private static final String STRUCTURE_CLEANUP_CHUNKS_KEY = "StructureCleanupChunksV1";
    private static final String BELOW_ZERO_RESTORE_CHUNKS_KEY = "BelowZeroRestoreChunksV1";
    private static final String NATURAL_STONE_RESTORE_CHUNKS_KEY = "NaturalStoneRestoreChunksV1";
    private static final String VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY = "VillagePlatformCleanupChunksV2";

    /**
     * Chunks whose first build has finished; the other sets are only consulted for chunks in this
     * one.
     */
    private final Set<Long> transformedChunks = new HashSet<>();
    private final Set<Long> structureCleanupChunks = new HashSet<>();
    private final Set<Long> belowZeroRestoreChunks = new HashSet<>();
    private final Set<Long> naturalStoneRestoreChunks = new HashSet<>();
    private final Set<Long> villagePlatformCleanupChunks = new HashSet<>();

    /**
     * Pairs the empty constructor, used for worlds with no saved entry, with fromNbt, used for
     * saved ones.
     */
    private static final class_18.class_8645<Past3BChunkState> TYPE =
        new class_18.class_8645<>(Past3BChunkState::new, Past3BChunkState::fromNbt, null);

    public static Past3BChunkState get(class_3218 world) {
        // Returns the saved instance, creating an empty one the first time this world asks.
        return world.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public boolean isTransformed(long chunkKey) {
        return this.transformedChunks.contains(chunkKey);
    }

    /**
     * Returns true only for a newly added key; dirtying only in that case avoids rewriting
     * unchanged data.
     */
    public boolean markTransformed(long chunkKey) {
        boolean added = this.transformedChunks.add(chunkKey);
        if (added) {
            this.method_80();
        }

        return added;
    }

    public boolean isStructureCleanupUpdated(long chunkKey) {
        return this.structureCleanupChunks.contains(chunkKey);
    }

    public boolean markStructureCleanupUpdated(long chunkKey) {
        boolean added = this.structureCleanupChunks.add(chunkKey);
        if (added) {
            this.method_80();
        }

        return added;
    }

    public boolean isBelowZeroRestored(long chunkKey) {
        return this.belowZeroRestoreChunks.contains(chunkKey);
    }

    public boolean markBelowZeroRestored(long chunkKey) {
        boolean added = this.belowZeroRestoreChunks.add(chunkKey);
        if (added) {
            this.method_80();
        }

        return added;
    }

    public boolean isNaturalStoneRestored(long chunkKey) {
        return this.naturalStoneRestoreChunks.contains(chunkKey);
    }

    public boolean markNaturalStoneRestored(long chunkKey) {
        boolean added = this.naturalStoneRestoreChunks.add(chunkKey);
        if (added) {
            this.method_80();
        }

        return added;
    }

    public boolean isVillagePlatformCleanupUpdated(long chunkKey) {
        return this.villagePlatformCleanupChunks.contains(chunkKey);
    }

    public boolean markVillagePlatformCleanupUpdated(long chunkKey) {
        boolean added = this.villagePlatformCleanupChunks.add(chunkKey);
        if (added) {
            this.method_80();
        }

        return added;
    }

    /**
     * Drops every flag for the chunk, so its next load treats it as unbuilt and copies it again
     * from the source world. Returns true if any set held the key.
     */
    public boolean remove(long chunkKey) {
        boolean transformedRemoved = this.transformedChunks.remove(chunkKey);
        boolean cleanupRemoved = this.structureCleanupChunks.remove(chunkKey);
        boolean belowZeroRemoved = this.belowZeroRestoreChunks.remove(chunkKey);
        boolean naturalStoneRemoved = this.naturalStoneRestoreChunks.remove(chunkKey);
        boolean villagePlatformRemoved = this.villagePlatformCleanupChunks.remove(chunkKey);

        if (transformedRemoved || cleanupRemoved || belowZeroRemoved || naturalStoneRemoved || villagePlatformRemoved) {
            this.method_80();
        }

        return transformedRemoved || cleanupRemoved || belowZeroRemoved || naturalStoneRemoved || villagePlatformRemoved;
    }

    /**
     * Returns without dirtying when every set is already empty.
     */
    public void clear() {
        if (this.transformedChunks.isEmpty()
            && this.structureCleanupChunks.isEmpty()
            && this.belowZeroRestoreChunks.isEmpty()
            && this.naturalStoneRestoreChunks.isEmpty()
            && this.villagePlatformCleanupChunks.isEmpty()) {
            return;
        }

        this.transformedChunks.clear();
        this.structureCleanupChunks.clear();
        this.belowZeroRestoreChunks.clear();
        this.naturalStoneRestoreChunks.clear();
        this.villagePlatformCleanupChunks.clear();
        this.method_80();
    }

    /**
     * Counts built chunks only; the upgrade sets are not included.
     */
    public int size() {
        return this.transformedChunks.size();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10566(CHUNKS_KEY, writeChunkSet(this.transformedChunks));
        nbt.method_10566(STRUCTURE_CLEANUP_CHUNKS_KEY, writeChunkSet(this.structureCleanupChunks));
        nbt.method_10566(BELOW_ZERO_RESTORE_CHUNKS_KEY, writeChunkSet(this.belowZeroRestoreChunks));
        nbt.method_10566(NATURAL_STONE_RESTORE_CHUNKS_KEY, writeChunkSet(this.naturalStoneRestoreChunks));
        nbt.method_10566(VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY, writeChunkSet(this.villagePlatformCleanupChunks));
        return nbt;
    }

    /**
     * Each key becomes its own compound with a ChunkPos long, which is the shape readChunkSet
     * expects.
     */
    private static class_2499 writeChunkSet(Set<Long> chunks) {
        class_2499 list = new class_2499();
        for (long chunkKey : chunks) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            list.add(chunkNbt);
        }

        return list;
    }

    private static Past3BChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past3BChunkState state = new Past3BChunkState();
        readChunkSet(nbt, CHUNKS_KEY, state.transformedChunks);
        readChunkSet(nbt, STRUCTURE_CLEANUP_CHUNKS_KEY, state.structureCleanupChunks);
        readChunkSet(nbt, BELOW_ZERO_RESTORE_CHUNKS_KEY, state.belowZeroRestoreChunks);
        readChunkSet(nbt, NATURAL_STONE_RESTORE_CHUNKS_KEY, state.naturalStoneRestoreChunks);
        readChunkSet(nbt, VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY, state.villagePlatformCleanupChunks);
        return state;
    }

    private static void readChunkSet(class_2487 nbt, String key, Set<Long> destination) {
        // If the key is missing or not of the expected type, the set stays empty, which is what
        // makes a new flag key rerun its pass on old chunks.
        if (!nbt.method_10573(key, 9)) {
            return;
        }

        class_2499 list = nbt.method_10554(key, 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 chunkNbt = list.method_10602(i);
            // Entries without a ChunkPos of the checked type are skipped rather than failing the
            // whole load.
            if (chunkNbt.method_10573("ChunkPos", 4)) {
                destination.add(chunkNbt.method_10537("ChunkPos"));
            }
        }
    }
}
