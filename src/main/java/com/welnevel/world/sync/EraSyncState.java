/*
 * A persistent queue of packed overworld block positions that are waiting to be synced. Positions
 * are grouped by chunk key, and both the chunks and the positions inside each chunk keep their
 * insertion order. One instance lives in the overworld's persistent state storage under STATE_ID.
 * It is saved as a single flat long array and grouped again by chunk when loaded. Every method
 * that changes the queue keeps pendingPositionCount equal to the total number of stored positions
 * and calls method_80 only when the contents actually changed.
 */
package com.welnevel.world.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class EraSyncState extends class_18 {
    private static final String STATE_ID = "welnevel_era_world_sync";
    private static final String PENDING_POSITIONS_KEY = "PendingOverworldPositions";

    /**
     * Creates an empty state when nothing is saved, and uses fromNbt when saved data exists.
     */
    private static final class_18.class_8645<EraSyncState> TYPE = new class_18.class_8645<>(
            EraSyncState::new,
            EraSyncState::fromNbt,
            class_4284.field_45077
    );

    // Pending packed block positions, grouped by their chunk key
    private final Map<Long, LinkedHashSet<Long>> pendingPositionsByChunk = new LinkedHashMap<>();

    /**
     * Must equal the sum of all set sizes: method_75 sizes its array from this value, and isEmpty
     * and size read it directly.
     */
    private int pendingPositionCount = 0;

    /**
     * Positions are re-added through addPositionInternal, so duplicates in the saved array
     * collapse into one and loading does not call method_80.
     */
    private static EraSyncState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        EraSyncState state = new EraSyncState();

        long[] savedPositions = nbt.method_10565(PENDING_POSITIONS_KEY);

        for (long packedPosition : savedPositions) {
            state.addPositionInternal(packedPosition);
        }

        return state;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Flattening chunk by chunk keeps each chunk's positions next to each other, so grouping
        // them again on load restores the same order.
        long[] savedPositions = new long[pendingPositionCount];
        int index = 0;

        for (Set<Long> chunkPositions : pendingPositionsByChunk.values()) {
            for (long packedPosition : chunkPositions) {
                savedPositions[index++] = packedPosition;
            }
        }

        nbt.method_10564(PENDING_POSITIONS_KEY, savedPositions);

        return nbt;
    }

    public void addPosition(class_2338 pos) {
        addPosition(pos.method_10063());
    }

    /**
     * Adding a position that is already queued changes nothing and does not call method_80.
     */
    public void addPosition(long packedPosition) {
        if (addPositionInternal(packedPosition)) {
            method_80();
        }
    }

    /**
     * Returns true only if the position was new. Only in that case does the count go up, which
     * keeps it in step with the sets.
     */
    private boolean addPositionInternal(long packedPosition) {
        long chunkKey = chunkKey(packedPosition);

        LinkedHashSet<Long> chunkPositions = pendingPositionsByChunk.computeIfAbsent(
                chunkKey,
                ignored -> new LinkedHashSet<>()
        );

        if (!chunkPositions.add(packedPosition)) {
            return false;
        }

        pendingPositionCount++;

        return true;
    }

    /**
     * Reads without removing anything. Positions come in chunk order, then insertion order. For
     * example, if chunk A holds 3 positions, chunk B holds 5 and the maximum is 4, the result is
     * A's three positions followed by B's first one.
     */
    public List<Long> firstPositions(int maximumPositions) {
        if (maximumPositions <= 0 || pendingPositionCount == 0) {
            return Collections.emptyList();
        }

        List<Long> result = new ArrayList<>(Math.min(maximumPositions, pendingPositionCount));

        for (Set<Long> chunkPositions : pendingPositionsByChunk.values()) {
            for (long packedPosition : chunkPositions) {
                result.add(packedPosition);

                if (result.size() >= maximumPositions) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Removes and returns the oldest position in the oldest chunk, or null when the queue is
     * empty. Each successful take calls method_80.
     */
    public Long takeFirstPosition() {
        Iterator<Map.Entry<Long, LinkedHashSet<Long>>> chunkIterator =
                pendingPositionsByChunk.entrySet().iterator();

        if (!chunkIterator.hasNext()) {
            return null;
        }

        Map.Entry<Long, LinkedHashSet<Long>> chunkEntry = chunkIterator.next();
        Iterator<Long> positionIterator = chunkEntry.getValue().iterator();

        // If an empty set is ever found, its chunk is dropped and the search starts again from the
        // new first chunk.
        if (!positionIterator.hasNext()) {
            chunkIterator.remove();
            return takeFirstPosition();
        }

        Long packedPosition = positionIterator.next();
        positionIterator.remove();
        pendingPositionCount--;

        if (chunkEntry.getValue().isEmpty()) {
            chunkIterator.remove();
        }

        method_80();

        return packedPosition;
    }

    /**
     * Returns false when the position is not queued. Callers use a true result as the claim that
     * lets them process the position exactly once.
     */
    public boolean removePosition(long packedPosition) {
        long chunkKey = chunkKey(packedPosition);
        LinkedHashSet<Long> chunkPositions = pendingPositionsByChunk.get(chunkKey);

        if (chunkPositions == null || !chunkPositions.remove(packedPosition)) {
            return false;
        }

        pendingPositionCount--;

        if (chunkPositions.isEmpty()) {
            pendingPositionsByChunk.remove(chunkKey);
        }

        method_80();

        return true;
    }

    /**
     * Removes up to the maximum from the front of one chunk's set. For example, with 10 pending
     * and a maximum of 8, it returns 8 and leaves 2. Reaching method_80 means at least one
     * position was removed.
     */
    public List<Long> takePositionsForChunk(long chunkKey, int maximumPositions) {
        if (maximumPositions <= 0) {
            return Collections.emptyList();
        }

        LinkedHashSet<Long> positions = pendingPositionsByChunk.get(chunkKey);

        if (positions == null || positions.isEmpty()) {
            return Collections.emptyList();
        }

        int amount = Math.min(maximumPositions, positions.size());
        List<Long> result = new ArrayList<>(amount);
        Iterator<Long> iterator = positions.iterator();

        while (iterator.hasNext() && result.size() < amount) {
            result.add(iterator.next());
            iterator.remove();
            pendingPositionCount--;
        }

        if (positions.isEmpty()) {
            pendingPositionsByChunk.remove(chunkKey);
        }

        method_80();

        return result;
    }

    /**
     * Drops a whole chunk's positions at once and returns how many there were, reducing the count
     * by that number.
     */
    public int discardPositionsForChunk(long chunkKey) {
        LinkedHashSet<Long> positions = pendingPositionsByChunk.remove(chunkKey);

        if (positions == null || positions.isEmpty()) {
            return 0;
        }

        int removed = positions.size();
        pendingPositionCount -= removed;

        method_80();

        return removed;
    }

    public void restorePosition(long packedPosition) {
        addPosition(packedPosition);
    }

    /**
     * Unlike calling restorePosition in a loop, this calls method_80 at most once for the whole
     * batch. A position already present is skipped. A new one goes to the end of its chunk's set,
     * or into a new chunk entry at the end of the map if that chunk had been emptied.
     */
    public void restorePositions(Iterable<Long> packedPositions) {
        boolean changed = false;

        for (long packedPosition : packedPositions) {
            changed |= addPositionInternal(packedPosition);
        }

        if (changed) {
            method_80();
        }
    }

    public boolean hasPositionsForChunk(long chunkKey) {
        Set<Long> positions = pendingPositionsByChunk.get(chunkKey);

        return positions != null && !positions.isEmpty();
    }

    public boolean isEmpty() {
        return pendingPositionCount == 0;
    }

    public int size() {
        return pendingPositionCount;
    }

    /**
     * Unpacks the block position and reduces it to the long key of the chunk that contains it, the
     * same kind of key the manager builds from chunk positions.
     */
    private static long chunkKey(long packedPosition) {
        return class_1923.method_37232(class_2338.method_10092(packedPosition));
    }

    // The state is always stored in the overworld, whichever world is passed in
    public static EraSyncState get(class_3218 world) {
        class_3218 overworld = world.method_8503().method_30002();

        return overworld.method_17983().method_17924(TYPE, STATE_ID);
    }
}
