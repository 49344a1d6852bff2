/*
 * Keeps saved sets of chunk keys for one world: one set of transformed chunks and one for each
 * one-time pass or check. get returns the instance stored under DATA_NAME, created empty or read
 * through fromNbt. Each mark method adds a key and calls method_80 only when the key is new;
 * remove and clear drop one key or every key from all eight sets in the same way. method_75 writes
 * each set as a list of compounds holding one long under ChunkPos, and readChunkSet reads that
 * shape back.
 */
package com.welnevel.world.past1b;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class Past1BChunkState extends class_18 {
    private static final String DATA_NAME = "welnevel_past1b_chunks";
    /**
     * These strings are the only link between a set and its saved list. Renaming one makes
     * readChunkSet find nothing, so that set starts empty; for CHUNKS_KEY every chunk would then
     * be rebuilt from its source on its next load, and for the others the matching pass or check
     * would run again on every transformed chunk.
     */
    private static final String CHUNKS_KEY = "Chunks";
    private static final String PRODUCE_CLEANUP_CHUNKS_KEY = "ProduceCleanupChunksV2";
    private static final String VALIDATED_CHUNKS_KEY = "ValidatedChunksV4";
    private static final String STRUCTURE_CLEANUP_CHUNKS_KEY = "StructureCleanupChunksV4";
    private static final String LAVA_CLEANUP_CHUNKS_KEY = "LavaCleanupChunksV4";
    private static final String VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY = "VillagePlatformCleanupChunksV4";
    private static final String GRASS_WATER_CLEANUP_CHUNKS_KEY = "GrassWaterCleanupChunksV3";
    private static final String SEA_LEVEL_100_MIGRATION_CHUNKS_KEY = "SeaLevel100MigrationChunksV1";

    /**
     * Only this set decides whether a chunk gets rebuilt, and size counts it alone.
     */
    private final Set<Long> transformedChunks = new HashSet<>();
    private final Set<Long> produceCleanupChunks = new HashSet<>();
    /**
     * Consulted by the initializer only for keys that are also in transformedChunks.
     */
    private final Set<Long> validatedChunks = new HashSet<>();
    private final Set<Long> structureCleanupChunks = new HashSet<>();
    private final Set<Long> lavaCleanupChunks = new HashSet<>();
    private final Set<Long> villagePlatformCleanupChunks = new HashSet<>();
    private final Set<Long> grassWaterCleanupChunks = new HashSet<>();
    private final Set<Long> seaLevel100MigrationChunks = new HashSet<>();

    /**
     * Factory pair for the saved-data lookup: the constructor gives a fresh, empty state, and
     * fromNbt gives one rebuilt from stored data.
     */
    private static final class_18.class_8645<Past1BChunkState> TYPE =
        new class_18.class_8645<>(Past1BChunkState::new, Past1BChunkState::fromNbt, null);

    public static Past1BChunkState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public boolean isTransformed(long chunkKey) {
        return transformedChunks.contains(chunkKey);
    }

    /**
     * Returns true only when the key was new, and calls method_80 only then, so marking a key
     * twice leaves the state and its changed flag untouched. Every other mark method works the
     * same way on its own set.
     */
    public boolean markTransformed(long chunkKey) {
        boolean added = transformedChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isProduceCleanupUpdated(long chunkKey) {
        return produceCleanupChunks.contains(chunkKey);
    }

    public boolean markProduceCleanupUpdated(long chunkKey) {
        boolean added = produceCleanupChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isValidated(long chunkKey) {
        return validatedChunks.contains(chunkKey);
    }

    public boolean markValidated(long chunkKey) {
        boolean added = validatedChunks.add(chunkKey);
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

    public boolean isLavaCleanupUpdated(long chunkKey) {
        return lavaCleanupChunks.contains(chunkKey);
    }

    public boolean markLavaCleanupUpdated(long chunkKey) {
        boolean added = lavaCleanupChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isVillagePlatformCleanupUpdated(long chunkKey) {
        return villagePlatformCleanupChunks.contains(chunkKey);
    }

    public boolean markVillagePlatformCleanupUpdated(long chunkKey) {
        boolean added = villagePlatformCleanupChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isGrassWaterCleanupUpdated(long chunkKey) {
        return grassWaterCleanupChunks.contains(chunkKey);
    }

    public boolean markGrassWaterCleanupUpdated(long chunkKey) {
        boolean added = grassWaterCleanupChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    public boolean isSeaLevel100MigrationUpdated(long chunkKey) {
        return seaLevel100MigrationChunks.contains(chunkKey);
    }

    public boolean markSeaLevel100MigrationUpdated(long chunkKey) {
        boolean added = seaLevel100MigrationChunks.add(chunkKey);
        if (added) {
            method_80();
        }
        return added;
    }

    /**
     * Each set's removal runs before any result is checked, so the key leaves all eight sets even
     * after the first hit. Returns true and calls method_80 once when any set held the key; a key
     * found nowhere gives false and no call. The initializer relies on the key leaving
     * transformedChunks to force a rebuild.
     */
    public boolean remove(long chunkKey) {
        boolean transformedRemoved = transformedChunks.remove(chunkKey);
        boolean cleanupRemoved = produceCleanupChunks.remove(chunkKey);
        boolean validationRemoved = validatedChunks.remove(chunkKey);
        boolean structureCleanupRemoved = structureCleanupChunks.remove(chunkKey);
        boolean lavaCleanupRemoved = lavaCleanupChunks.remove(chunkKey);
        boolean villagePlatformCleanupRemoved = villagePlatformCleanupChunks.remove(chunkKey);
        boolean grassWaterCleanupRemoved = grassWaterCleanupChunks.remove(chunkKey);
        boolean seaLevel100MigrationRemoved = seaLevel100MigrationChunks.remove(chunkKey);
        if (transformedRemoved || cleanupRemoved || validationRemoved || structureCleanupRemoved || lavaCleanupRemoved || villagePlatformCleanupRemoved || grassWaterCleanupRemoved || seaLevel100MigrationRemoved) {
            method_80();
        }
        return transformedRemoved || cleanupRemoved || validationRemoved || structureCleanupRemoved || lavaCleanupRemoved || villagePlatformCleanupRemoved || grassWaterCleanupRemoved || seaLevel100MigrationRemoved;
    }

    /**
     * Returns early when all eight sets are already empty, so method_80 is called only when
     * something is actually cleared.
     */
    public void clear() {
        if (transformedChunks.isEmpty() && produceCleanupChunks.isEmpty() && validatedChunks.isEmpty() && structureCleanupChunks.isEmpty() && lavaCleanupChunks.isEmpty() && villagePlatformCleanupChunks.isEmpty() && grassWaterCleanupChunks.isEmpty() && seaLevel100MigrationChunks.isEmpty()) {
            return;
        }
        transformedChunks.clear();
        produceCleanupChunks.clear();
        validatedChunks.clear();
        structureCleanupChunks.clear();
        lavaCleanupChunks.clear();
        villagePlatformCleanupChunks.clear();
        grassWaterCleanupChunks.clear();
        seaLevel100MigrationChunks.clear();
        method_80();
    }

    /**
     * Counts transformed chunks only; keys held by the other sets are not included.
     */
    public int size() {
        return transformedChunks.size();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10566(CHUNKS_KEY, writeChunkSet(transformedChunks));
        nbt.method_10566(PRODUCE_CLEANUP_CHUNKS_KEY, writeChunkSet(produceCleanupChunks));
        nbt.method_10566(VALIDATED_CHUNKS_KEY, writeChunkSet(validatedChunks));
        nbt.method_10566(STRUCTURE_CLEANUP_CHUNKS_KEY, writeChunkSet(structureCleanupChunks));
        nbt.method_10566(LAVA_CLEANUP_CHUNKS_KEY, writeChunkSet(lavaCleanupChunks));
        nbt.method_10566(VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY, writeChunkSet(villagePlatformCleanupChunks));
        nbt.method_10566(GRASS_WATER_CLEANUP_CHUNKS_KEY, writeChunkSet(grassWaterCleanupChunks));
        nbt.method_10566(SEA_LEVEL_100_MIGRATION_CHUNKS_KEY, writeChunkSet(seaLevel100MigrationChunks));
        return nbt;
    }

    /**
     * Each key becomes its own compound holding a single ChunkPos long; for example, a set of two
     * keys gives a list of two compounds. The order follows HashSet iteration and carries no
     * meaning.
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
     * Starts from an empty state and fills each set on its own, so data holding only some of the
     * keys gives those sets filled and the rest empty.
     */
    private static Past1BChunkState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past1BChunkState state = new Past1BChunkState();
        readChunkSet(nbt, CHUNKS_KEY, state.transformedChunks);
        readChunkSet(nbt, PRODUCE_CLEANUP_CHUNKS_KEY, state.produceCleanupChunks);
        readChunkSet(nbt, VALIDATED_CHUNKS_KEY, state.validatedChunks);
        readChunkSet(nbt, STRUCTURE_CLEANUP_CHUNKS_KEY, state.structureCleanupChunks);
        readChunkSet(nbt, LAVA_CLEANUP_CHUNKS_KEY, state.lavaCleanupChunks);
        readChunkSet(nbt, VILLAGE_PLATFORM_CLEANUP_CHUNKS_KEY, state.villagePlatformCleanupChunks);
        readChunkSet(nbt, GRASS_WATER_CLEANUP_CHUNKS_KEY, state.grassWaterCleanupChunks);
        readChunkSet(nbt, SEA_LEVEL_100_MIGRATION_CHUNKS_KEY, state.seaLevel100MigrationChunks);
        return state;
    }

    /**
     * In NBT, type 9 is a list, 10 is a compound and 4 is a long. A missing key or one of another
     * type leaves the destination as it was, entries without a long ChunkPos are skipped without
     * failing the load, and a repeated key collapses into the set.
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
