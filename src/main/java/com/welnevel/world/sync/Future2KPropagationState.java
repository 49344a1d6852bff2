/*
 * Persistent queue of pending Future 2K to 400K block changes, saved as data on the overworld so
 * every dimension reaches the same queue. Changes are grouped by chunk key in insertion-ordered
 * maps, forming a queue of chunks that each hold a queue of positions. put appends or overwrites,
 * firstChanges reads from the head, defer rotates an entry to the tail, and remove drops it.
 * pendingChangeCount tracks the total number of positions so isEmpty and firstChanges can skip
 * iterating. method_75 and fromNbt write and read this nesting in the same order, so queue order
 * survives a save and reload.
 */
package com.welnevel.world.sync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public final class Future2KPropagationState extends class_18 {
    /**
     * Identifier passed to method_17924 in get; the stored queue is looked up under it.
     */
    private static final String STATE_ID = "welnevel_future2k_to_future400k_sync";
    private static final class_18.class_8645<Future2KPropagationState> TYPE = new class_18.class_8645<>(
            Future2KPropagationState::new,
            Future2KPropagationState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Both levels keep insertion order. Chunks whose map becomes empty are dropped, so every
     * stored inner map holds at least one change.
     */
    private final Map<Long, LinkedHashMap<Long, class_2680>> pendingChangesByChunk = new LinkedHashMap<>();
    /**
     * Kept in step by put, remove and fromNbt, which count only positions not already present.
     */
    private int pendingChangeCount;

    public void put(class_2338 pos, class_2680 future2KState) {
        long packedPosition = pos.method_10063();
        long chunkKey = class_1923.method_37232(pos);
        LinkedHashMap<Long, class_2680> chunkChanges = pendingChangesByChunk.computeIfAbsent(
                chunkKey,
                ignored -> new LinkedHashMap<>()
        );

        // Only new keys are counted: putting the same position twice adds 1, keeps its original
        // place in the queue, and stores the second state.
        if (!chunkChanges.containsKey(packedPosition)) {
            pendingChangeCount++;
        }

        chunkChanges.put(packedPosition, future2KState);
        method_80();
    }

    /**
     * Walks chunks and then positions in queue order. With chunk A holding 3 positions, chunk B
     * holding 2, and maximumChanges 4, it returns A's three and B's first. The returned list is
     * separate from the maps, so later queue changes don't affect it.
     */
    public List<PendingChange> firstChanges(int maximumChanges) {
        if (maximumChanges <= 0 || pendingChangeCount == 0) {
            return List.of();
        }

        List<PendingChange> result = new ArrayList<>(Math.min(maximumChanges, pendingChangeCount));
        for (Map<Long, class_2680> chunkChanges : pendingChangesByChunk.values()) {
            for (Map.Entry<Long, class_2680> entry : chunkChanges.entrySet()) {
                result.add(new PendingChange(entry.getKey(), entry.getValue()));
                if (result.size() >= maximumChanges) {
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * LinkedHashMap reorders only through remove and re-put, so this moves the position to the end
     * of its chunk and the chunk to the end of the queue. An unknown chunk does nothing, and an
     * unknown position in a known chunk only moves the chunk. The count is unchanged.
     */
    public void defer(long packedPosition) {
        long chunkKey = class_1923.method_37232(class_2338.method_10092(packedPosition));
        LinkedHashMap<Long, class_2680> chunkChanges = pendingChangesByChunk.remove(chunkKey);
        if (chunkChanges == null) {
            return;
        }

        class_2680 state = chunkChanges.remove(packedPosition);
        if (state != null) {
            chunkChanges.put(packedPosition, state);
        }

        if (!chunkChanges.isEmpty()) {
            pendingChangesByChunk.put(chunkKey, chunkChanges);
        }
        method_80();
    }

    /**
     * Returns false and leaves the count alone when the position isn't queued; otherwise it
     * decrements the count and drops the chunk once its map is empty.
     */
    public boolean remove(long packedPosition) {
        long chunkKey = class_1923.method_37232(class_2338.method_10092(packedPosition));
        LinkedHashMap<Long, class_2680> chunkChanges = pendingChangesByChunk.get(chunkKey);
        if (chunkChanges == null || chunkChanges.remove(packedPosition) == null) {
            return false;
        }

        pendingChangeCount--;
        if (chunkChanges.isEmpty()) {
            pendingChangesByChunk.remove(chunkKey);
        }
        method_80();
        return true;
    }

    public boolean isEmpty() {
        return pendingChangeCount == 0;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 chunksList = new class_2499();

        for (Map.Entry<Long, LinkedHashMap<Long, class_2680>> chunkEntry : pendingChangesByChunk.entrySet()) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkEntry.getKey());

            class_2499 changesList = new class_2499();
            for (Map.Entry<Long, class_2680> changeEntry : chunkEntry.getValue().entrySet()) {
                class_2487 changeNbt = new class_2487();
                changeNbt.method_10544("Pos", changeEntry.getKey());
                changeNbt.method_10566("State", class_2512.method_10686(changeEntry.getValue()));
                changesList.add(changeNbt);
            }

            chunkNbt.method_10566("Changes", changesList);
            chunksList.add(chunkNbt);
        }

        nbt.method_10566("Chunks", chunksList);
        return nbt;
    }

    /**
     * Rebuilds the nested maps from the layout written by method_75, resolving block states
     * through the block registry lookup.
     */
    private static Future2KPropagationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Future2KPropagationState state = new Future2KPropagationState();
        class_7225.class_7226<class_2248> blockLookup = registryLookup.method_46762(class_7924.field_41254);
        class_2499 chunksList = nbt.method_10554("Chunks", 10);

        for (int chunkIndex = 0; chunkIndex < chunksList.size(); chunkIndex++) {
            class_2487 chunkNbt = chunksList.method_10602(chunkIndex);
            long chunkKey = chunkNbt.method_10537("ChunkPos");
            class_2499 changesList = chunkNbt.method_10554("Changes", 10);
            LinkedHashMap<Long, class_2680> chunkChanges = state.pendingChangesByChunk.computeIfAbsent(
                    chunkKey,
                    ignored -> new LinkedHashMap<>()
            );

            for (int changeIndex = 0; changeIndex < changesList.size(); changeIndex++) {
                class_2487 changeNbt = changesList.method_10602(changeIndex);
                // Changes missing a Pos or State of the required type are skipped instead of
                // failing the load.
                if (!changeNbt.method_10573("Pos", 4) || !changeNbt.method_10573("State", 10)) {
                    continue;
                }

                long packedPosition = changeNbt.method_10537("Pos");
                class_2680 blockState = class_2512.method_10681(blockLookup, changeNbt.method_10562("State"));
                // A position repeated in the data is counted once, and its last State wins.
                if (!chunkChanges.containsKey(packedPosition)) {
                    state.pendingChangeCount++;
                }
                chunkChanges.put(packedPosition, blockState);
            }

            // A chunk whose changes were all skipped is dropped, keeping every stored map
            // non-empty.
            if (chunkChanges.isEmpty()) {
                state.pendingChangesByChunk.remove(chunkKey);
            }
        }

        return state;
    }

    /**
     * Whatever world is passed in, the data is fetched from the storage of method_30002 on its
     * server, so all dimensions share it.
     */
    public static Future2KPropagationState get(class_3218 world) {
        class_3218 overworld = world.method_8503().method_30002();
        return overworld.method_17983().method_17924(TYPE, STATE_ID);
    }

    /**
     * One queue entry as returned by firstChanges.
     */
    public record PendingChange(long packedPosition, class_2680 future2KState) {
    }
}
