/*
 * Persistent per-world record of future3b chunk progress, saved under one data name. Chunk keys
 * are held in three sets (transformed, structure cleanup done, rebuild pending) plus a map from
 * chunk key to packed mineralized-log positions. Mutators mark the data dirty only when its
 * contents change. method_75 and fromNbt write and read the same layout, a list of compounds keyed
 * ChunkPos with Pos entries for the positions.
 */
package com.welnevel.world.future3b;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class Future3BChunkState extends class_18 {
    private static final String DATA_NAME = "welnevel_future3b_chunks";
    private static final String CHUNKS_KEY = "Chunks";
    private static final String STRUCTURE_CLEANUP_CHUNKS_KEY = "StructureCleanupChunksV1";
    private static final String PENDING_REBUILD_CHUNKS_KEY = "PendingRebuildChunksV1";
    private static final String MINERALIZED_LOGS_KEY = "MineralizedLogsV1";
    private static final String MINERALIZED_LOG_POSITIONS_KEY = "Positions";

    private final Set<Long> transformedChunks = new HashSet<>();
    private final Set<Long> structureCleanupChunks = new HashSet<>();
    private final Set<Long> pendingRebuildChunks = new HashSet<>();
    private final Map<Long, Set<Long>> mineralizedLogsByChunk = new HashMap<>();

    /**
     * Loads or creates this world's instance through the world's persistent state storage, using
     * TYPE for construction and decoding.
     */
    public static Future3BChunkState get(class_3218 world) {
        return world.method_17983().method_17924(
                Future3BChunkState.TYPE,
                DATA_NAME
        );
    }

    public boolean isTransformed(long chunkKey) {
        return transformedChunks.contains(chunkKey);
    }

    /**
     * Returns true only on first insertion. A duplicate returns false and leaves the dirty flag
     * untouched, and the other mark methods behave the same way.
     */
    public boolean markTransformed(long chunkKey) {
        boolean added = transformedChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isStructureCleanupUpdated(long chunkKey) {
        return structureCleanupChunks.contains(chunkKey);
    }

    public boolean markStructureCleanupUpdated(long chunkKey) {
        boolean added = structureCleanupChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isRebuildPending(long chunkKey) {
        return pendingRebuildChunks.contains(chunkKey);
    }

    public boolean markRebuildPending(long chunkKey) {
        boolean added = pendingRebuildChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    /**
     * remove leaves the pending set alone, so apart from clear this is the only way a pending flag
     * ends.
     */
    public boolean clearRebuildPending(long chunkKey) {
        boolean removed = pendingRebuildChunks.remove(chunkKey);
        if (removed) {
            method_80();
        }
        return removed;
    }

    public boolean hasMineralizedLogIndex(long chunkKey) {
        return mineralizedLogsByChunk.containsKey(chunkKey);
    }

    /**
     * Returns an immutable copy, so callers cannot edit the stored set. An unknown chunk also
     * gives an empty set, so only hasMineralizedLogIndex tells it apart from a stored empty index.
     */
    public Set<Long> getMineralizedLogs(long chunkKey) {
        Set<Long> positions = mineralizedLogsByChunk.get(chunkKey);
        return positions == null ? Set.of() : Set.copyOf(positions);
    }

    /**
     * Stores a copy of the input. The data is marked dirty when the chunk had no entry before,
     * even if the new set is empty, or when the contents differ.
     */
    public void replaceMineralizedLogs(long chunkKey, Set<Long> positions) {
        Set<Long> replacement = new HashSet<>(positions);
        Set<Long> previous = mineralizedLogsByChunk.put(chunkKey, replacement);
        if (previous == null || !previous.equals(replacement)) {
            method_80();
        }
    }

    /**
     * Forgets the chunk's transformed flag, cleanup flag and mineralized-log index but keeps any
     * rebuild-pending flag. Returns true if any of the three held something.
     */
    public boolean remove(long chunkKey) {
        boolean transformedRemoved = transformedChunks.remove(chunkKey);
        boolean cleanupRemoved = structureCleanupChunks.remove(chunkKey);
        boolean mineralizedLogsRemoved = mineralizedLogsByChunk.remove(chunkKey) != null;
        if (transformedRemoved || cleanupRemoved || mineralizedLogsRemoved) {
            method_80();
        }
        return transformedRemoved || cleanupRemoved || mineralizedLogsRemoved;
    }

    /**
     * Empties all four collections, and skips the dirty mark when they were already empty.
     */
    public void clear() {
        if (transformedChunks.isEmpty()
                && structureCleanupChunks.isEmpty()
                && pendingRebuildChunks.isEmpty()
                && mineralizedLogsByChunk.isEmpty()) {
            return;
        }
        transformedChunks.clear();
        structureCleanupChunks.clear();
        pendingRebuildChunks.clear();
        mineralizedLogsByChunk.clear();
        method_80();
    }

    /**
     * Counts only transformed chunks.
     */
    public int size() {
        return transformedChunks.size();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10566(CHUNKS_KEY, writeChunkSet(transformedChunks));
        nbt.method_10566(STRUCTURE_CLEANUP_CHUNKS_KEY, writeChunkSet(structureCleanupChunks));
        nbt.method_10566(PENDING_REBUILD_CHUNKS_KEY, writeChunkSet(pendingRebuildChunks));
        class_2499 mineralizedChunks = new class_2499();
        for (Map.Entry<Long, Set<Long>> entry : mineralizedLogsByChunk.entrySet()) {
            class_2487 chunkEntry = new class_2487();
            chunkEntry.method_10544("ChunkPos", entry.getKey());
            class_2499 positions = new class_2499();
            for (long blockPos : entry.getValue()) {
                class_2487 positionEntry = new class_2487();
                positionEntry.method_10544("Pos", blockPos);
                positions.add(positionEntry);
            }
            chunkEntry.method_10566(MINERALIZED_LOG_POSITIONS_KEY, positions);
            mineralizedChunks.add(chunkEntry);
        }
        nbt.method_10566(MINERALIZED_LOGS_KEY, mineralizedChunks);
        return nbt;
    }

    private static class_2499 writeChunkSet(Set<Long> chunks) {
        class_2499 list = new class_2499();
        for (long chunkKey : chunks) {
            class_2487 entry = new class_2487();
            entry.method_10544("ChunkPos", chunkKey);
            list.add(entry);
        }
        return list;
    }

    /**
     * Entries without a long ChunkPos are dropped. A chunk entry without a Positions list still
     * gets an empty index, so hasMineralizedLogIndex stays true for it after reload.
     */
    private static Future3BChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Future3BChunkState state = new Future3BChunkState();
        readChunkSet(nbt, CHUNKS_KEY, state.transformedChunks);
        readChunkSet(nbt, STRUCTURE_CLEANUP_CHUNKS_KEY, state.structureCleanupChunks);
        readChunkSet(nbt, PENDING_REBUILD_CHUNKS_KEY, state.pendingRebuildChunks);
        // Tag types: 4 = long, 9 = list, 10 = compound.
        if (nbt.method_10573(MINERALIZED_LOGS_KEY, 9)) {
            class_2499 chunks = nbt.method_10554(MINERALIZED_LOGS_KEY, 10);
            for (int index = 0; index < chunks.size(); index++) {
                class_2487 chunkEntry = chunks.method_10602(index);
                if (chunkEntry.method_10573("ChunkPos", 4)) {
                    long chunkKey = chunkEntry.method_10537("ChunkPos");
                    Set<Long> positions = new HashSet<>();
                    if (chunkEntry.method_10573(MINERALIZED_LOG_POSITIONS_KEY, 9)) {
                        class_2499 positionList = chunkEntry.method_10554(MINERALIZED_LOG_POSITIONS_KEY, 10);
                        for (int positionIndex = 0; positionIndex < positionList.size(); positionIndex++) {
                            class_2487 positionEntry = positionList.method_10602(positionIndex);
                            if (positionEntry.method_10573("Pos", 4)) {
                                positions.add(positionEntry.method_10537("Pos"));
                            }
                        }
                    }
                    state.mineralizedLogsByChunk.put(chunkKey, positions);
                }
            }
        }
        return state;
    }

    /**
     * A missing or non-list key leaves the set unchanged, and entries lacking a long ChunkPos are
     * skipped.
     */
    private static void readChunkSet(class_2487 nbt, String key, Set<Long> destination) {
        if (!nbt.method_10573(key, 9)) {
            return;
        }

        class_2499 list = nbt.method_10554(key, 10);
        for (int index = 0; index < list.size(); index++) {
            class_2487 entry = list.method_10602(index);
            if (entry.method_10573("ChunkPos", 4)) {
                destination.add(entry.method_10537("ChunkPos"));
            }
        }
    }

    /**
     * Binds the no-argument constructor for fresh data and fromNbt for loading, with null passed
     * as the third argument.
     */
    private static final class_18.class_8645<Future3BChunkState> TYPE = new class_18.class_8645<>(
            Future3BChunkState::new,
            Future3BChunkState::fromNbt,
            null
    );
}
