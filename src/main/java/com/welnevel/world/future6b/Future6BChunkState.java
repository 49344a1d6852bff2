/*
 * Persistent per-world record of which chunks have reached each stage of the future6b rebuild,
 * held as four sets of packed chunk keys. Each mark, clear and remove method calls method_80 only
 * when a set really changed. method_75 writes every set as a list of compounds holding one long
 * under ChunkPos, and fromNbt reads them back through readChunkSet. get looks the instance up
 * under DATA_NAME through TYPE, whose constructor reference supplies an empty instance and fromNbt
 * a loaded one.
 */
package com.welnevel.world.future6b;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class Future6BChunkState extends class_18
{
    private static final String DATA_NAME = "welnevel_future6b_chunks";
    private static final String CHUNKS_KEY = "Chunks";
    /**
     * readChunkSet ignores keys that are absent, so saved data lacking any of these lists loads
     * with that set empty.
     */
    private static final String NATURAL_STONE_RESTORE_CHUNKS_KEY = "NaturalStoneRestoreChunksV1";
    private static final String PENDING_REBUILD_CHUNKS_KEY = "PendingRebuildChunksV1";

    private static final String MINERALIZED_TREE_RULE_CHUNKS_KEY = "MineralizedTreeRuleChunksV1";

    /**
     * Chunks whose copy has finished. This is the only set that size() counts.
     */
    private final Set<Long> transformedChunks = new HashSet<Long>();
    private final Set<Long> naturalStoneRestoreChunks = new HashSet<Long>();
    /**
     * remove never touches this set, so a chunk stays queued for rebuild until clearRebuildPending
     * is called.
     */
    private final Set<Long> pendingRebuildChunks = new HashSet<Long>();

    private final Set<Long> mineralizedTreeRuleChunks = new HashSet<Long>();
    private static final class_18.class_8645<Future6BChunkState> TYPE =
            new class_18.class_8645<>(
                    Future6BChunkState::new,
                    Future6BChunkState::fromNbt,
                    null);

    public static Future6BChunkState get(class_3218 world)
    {
        return world.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public boolean isTransformed(long chunkKey)
    {
        return transformedChunks.contains(chunkKey);
    }

    /**
     * Returns true only when the key was new. A duplicate key leaves the state unchanged and not
     * marked by method_80.
     */
    public boolean markTransformed(long chunkKey)
    {
        boolean added = transformedChunks.add(chunkKey);

        if (added)
        {
            method_80();
        }

        return added;
    }

    public boolean isNaturalStoneRestored(long chunkKey)
    {
        return naturalStoneRestoreChunks.contains(chunkKey);
    }

    public boolean markNaturalStoneRestored(long chunkKey)
    {
        boolean added = naturalStoneRestoreChunks.add(chunkKey);

        if (added)
        {
            method_80();
        }

        return added;
    }

    public boolean isRebuildPending(long chunkKey)
    {
        return pendingRebuildChunks.contains(chunkKey);
    }

    public boolean markRebuildPending(long chunkKey)
    {
        boolean added = pendingRebuildChunks.add(chunkKey);

        if (added)
        {
            method_80();
        }

        return added;
    }

    public boolean clearRebuildPending(long chunkKey)
    {
        boolean removed = pendingRebuildChunks.remove(chunkKey);

        if (removed)
        {
            method_80();
        }

        return removed;
    }

    public boolean isMineralizedTreeRuleApplied(long chunkKey)
    {
        return mineralizedTreeRuleChunks.contains(chunkKey);
    }

    public boolean markMineralizedTreeRuleApplied(long chunkKey)
    {
        boolean added = mineralizedTreeRuleChunks.add(chunkKey);
        if (added)
        {
            method_80();
        }
        return added;
    }

    /**
     * Clears only the transformed and natural stone flags. The pending rebuild and
     * mineralized-tree flags survive, so a chunk removed here during a rebuild stays pending.
     */
    public boolean remove(long chunkKey)
    {
        boolean transformedRemoved = transformedChunks.remove(chunkKey);
        boolean naturalStoneRemoved = naturalStoneRestoreChunks.remove(chunkKey);

        if (transformedRemoved || naturalStoneRemoved)
        {
            method_80();
        }

        return transformedRemoved || naturalStoneRemoved;
    }

    /**
     * Returns early when all four sets are already empty, so an empty state is not passed to
     * method_80.
     */
    public void clear()
    {
        if (transformedChunks.isEmpty()
                && naturalStoneRestoreChunks.isEmpty()
                && pendingRebuildChunks.isEmpty()
                && mineralizedTreeRuleChunks.isEmpty())
        {
            return;
        }

        transformedChunks.clear();
        naturalStoneRestoreChunks.clear();
        pendingRebuildChunks.clear();
        mineralizedTreeRuleChunks.clear();
        method_80();
    }

    public int size()
    {
        return transformedChunks.size();
    }

    /**
     * The sets are iterated in HashSet order, so the order of entries in the saved lists carries
     * no meaning.
     */
    @Override
    public class_2487 method_75(
            class_2487 nbt,
            class_7225.class_7874 registryLookup)
    {
        class_2499 chunksList = new class_2499();

        for (long chunkKey : transformedChunks)
        {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            chunksList.add(chunkNbt);
        }

        nbt.method_10566(CHUNKS_KEY, chunksList);

        class_2499 restoredChunksList = new class_2499();

        for (long chunkKey : naturalStoneRestoreChunks)
        {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            restoredChunksList.add(chunkNbt);
        }

        nbt.method_10566(NATURAL_STONE_RESTORE_CHUNKS_KEY, restoredChunksList);

        class_2499 pendingChunksList = new class_2499();

        for (long chunkKey : pendingRebuildChunks)
        {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            pendingChunksList.add(chunkNbt);
        }

        nbt.method_10566(PENDING_REBUILD_CHUNKS_KEY, pendingChunksList);

        class_2499 mineralizedRuleChunks = new class_2499();
        for (long chunkKey : mineralizedTreeRuleChunks)
        {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkKey);
            mineralizedRuleChunks.add(chunkNbt);
        }
        nbt.method_10566(MINERALIZED_TREE_RULE_CHUNKS_KEY, mineralizedRuleChunks);

        return nbt;
    }

    private static Future6BChunkState fromNbt(
            class_2487 nbt,
            class_7225.class_7874 registryLookup)
    {
        Future6BChunkState state = new Future6BChunkState();
        readChunkSet(nbt, CHUNKS_KEY, state.transformedChunks);
        readChunkSet(nbt, NATURAL_STONE_RESTORE_CHUNKS_KEY, state.naturalStoneRestoreChunks);
        readChunkSet(nbt, PENDING_REBUILD_CHUNKS_KEY, state.pendingRebuildChunks);
        readChunkSet(nbt, MINERALIZED_TREE_RULE_CHUNKS_KEY, state.mineralizedTreeRuleChunks);
        return state;
    }

    /**
     * A missing or non-list key leaves destination unchanged, and entries whose ChunkPos is not a
     * long are skipped. Keys are added to any existing contents rather than replacing them.
     */
    private static void readChunkSet(class_2487 nbt, String key, Set<Long> destination)
    {
        // 9 = list tag
        if (!nbt.method_10573(key, 9))
        {
            return;
        }

        // 10 = compound tag
        class_2499 list = nbt.method_10554(key, 10);

        for (int index = 0; index < list.size(); index++)
        {
            class_2487 entry = list.method_10602(index);

            // 4 = long tag
            if (entry.method_10573("ChunkPos", 4))
            {
                destination.add(entry.method_10537("ChunkPos"));
            }
        }
    }
}
