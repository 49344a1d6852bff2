/*
 * Removes overworld field_15503 blocks that lose support near blocks changed in Past10 or near
 * recorded overworld field_15475 blocks. Changes add the packed positions of nearby field_15503
 * blocks to one static pending set. flushAround refills that set from the saved Past10
 * modifications and from PlayerModificationState entries in a square of chunks, then drains the
 * entries near the center chunk. A drained position whose overworld block is field_15503, not
 * persistent and without reachable support is set to field_10124 through runPropagation and
 * reported to OverworldChangeTracker.
 */
package com.welnevel.world.past;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.sync.OverworldChangeTracker;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

public final class Past10LeafCleanup {
    /**
     * Counted in face steps. Nodes are expanded only at distance 5 or less, so a field_15475 block
     * counts as support up to 6 steps from the start, with field_15503 blocks on steps 1 to 5.
     */
    private static final int MAX_LOG_DISTANCE = 6;
    /**
     * Manhattan radius around a change. The loops walk a 15×15×15 cube (3375 offsets), of which
     * the 575 offsets with |x|+|y|+|z| ≤ 7 are kept.
     */
    private static final int CHANGE_SCAN_RADIUS = 7;

    /**
     * Holds packed positions with no dimension attached, shared by every caller and kept only in
     * memory. The LinkedHashSet drops duplicates and drains in insertion order.
     */
    private static final Set<Long> PENDING_LEAF_CHECKS = new LinkedHashSet<>();

    private Past10LeafCleanup() {
    }

    /**
     * Only changes where either state is field_15475 or field_15503 queue anything; the scan
     * itself reads the Past10 world, not the overworld.
     */
    public static void queueAroundChange(
            class_3218 past10World,
            class_2338 changedPos,
            Past10ModificationState.Modification modification
    ) {
        if (!past10World.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return;
        }

        if (!affectsLeafSupport(modification.originalState(), modification.currentState())) {
            return;
        }

        queueLeavesAround(past10World, changedPos);
    }

    /**
     * Returns how many blocks were replaced. Example: with center chunk (0,0) and radius 2, the
     * refills scan chunks -2..2 (25 chunks), but draining accepts chunks -3..3, because a scan
     * reaches 7 blocks past a scanned chunk's edge, which is less than one chunk.
     */
    public static int flushAround(
            class_3218 past10World,
            class_3218 overworld,
            class_1923 centerChunk,
            int chunkRadius
    ) {
        if (!past10World.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return 0;
        }

        // Both refills run before the drain so that saved modifications feed the in-memory set
        // even when it was lost or never filled.
        rebuildQueueFromSavedPast10Changes(past10World, centerChunk, chunkRadius);
        queueLeavesAroundRemovedPresentTrees(overworld, centerChunk, chunkRadius);

        PlayerModificationState presentModificationState = PlayerModificationState.get(overworld);
        int removedLeaves = 0;

        Iterator<Long> iterator = PENDING_LEAF_CHECKS.iterator();

        while (iterator.hasNext()) {
            long packedPos = iterator.next();
            class_2338 pos = class_2338.method_10092(packedPos);

            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;

            // Entries beyond chunkRadius+1 stay in the set for a later flush around another
            // center.
            if (Math.abs(chunkX - centerChunk.field_9181) > chunkRadius + 1
                    || Math.abs(chunkZ - centerChunk.field_9180) > chunkRadius + 1) {
                continue;
            }

            // The entry is removed before any check, so a position that passes a check below is
            // not examined again until something queues it anew.
            iterator.remove();

            // The overworld state is read again because a position may have been queued from the
            // Past10 world, or its block may have changed since queuing.
            class_2680 presentState = overworld.method_8320(pos);

            if (!presentState.method_26164(class_3481.field_15503)) {
                continue;
            }

            if (isPersistentLeaf(presentState)) {
                continue;
            }

            // Any reachable unmodified field_15475 block, or any unloaded neighbour, keeps the
            // block in place.
            if (hasSupportingNaturalLog(overworld, presentModificationState, pos)) {
                continue;
            }

            class_2680 airState = class_2246.field_10124.method_9564();
            boolean[] leafRemoved = {false};
            PastPropagationContext.runPropagation(() -> leafRemoved[0] = overworld.method_8652(
                    pos,
                    airState,
                    3
            ));

            // Only writes that method_8652 reports as a change are counted and reported.
            if (leafRemoved[0]) {
                OverworldChangeTracker.onBlockChanged(overworld, pos, airState);
                removedLeaves++;
            }
        }

        return removedLeaves;
    }

    /**
     * Walks (2r+1)² chunks of saved Past10 modifications and queues around each one that involves
     * field_15475 or field_15503 in either state.
     */
    private static void rebuildQueueFromSavedPast10Changes(
            class_3218 past10World,
            class_1923 centerChunk,
            int chunkRadius
    ) {
        Past10ModificationState modificationState = Past10ModificationState.get(past10World);

        for (int offsetX = -chunkRadius; offsetX <= chunkRadius; offsetX++) {
            for (int offsetZ = -chunkRadius; offsetZ <= chunkRadius; offsetZ++) {
                class_1923 chunkPos = new class_1923(
                        centerChunk.field_9181 + offsetX,
                        centerChunk.field_9180 + offsetZ
                );

                for (Map.Entry<Long, Past10ModificationState.Modification> entry
                        : modificationState.getChunkModifications(chunkPos).entrySet()) {

                    Past10ModificationState.Modification modification = entry.getValue();

                    if (!affectsLeafSupport(modification.originalState(), modification.currentState())) {
                        continue;
                    }

                    queueLeavesAround(past10World, class_2338.method_10092(entry.getKey()));
                }
            }
        }
    }

    /**
     * Queues around each PlayerModificationState entry whose stored state, the one
     * Past10Modifier.apply writes back, is field_15475; the scan reads the overworld.
     */
    private static void queueLeavesAroundRemovedPresentTrees(
            class_3218 overworld,
            class_1923 centerChunk,
            int chunkRadius
    ) {
        PlayerModificationState modificationState = PlayerModificationState.get(overworld);

        for (int offsetX = -chunkRadius; offsetX <= chunkRadius; offsetX++) {
            for (int offsetZ = -chunkRadius; offsetZ <= chunkRadius; offsetZ++) {
                class_1923 chunkPos = new class_1923(
                        centerChunk.field_9181 + offsetX,
                        centerChunk.field_9180 + offsetZ
                );

                for (Map.Entry<Long, class_2680> entry : modificationState.getChunkModifications(chunkPos).entrySet()) {
                    if (!entry.getValue().method_26164(class_3481.field_15475)) {
                        continue;
                    }

                    class_2338 logPos = class_2338.method_10092(entry.getKey());
                    queueLeavesAround(overworld, logPos);
                }
            }
        }
    }

    private static void queueLeavesAround(class_3218 world, class_2338 centerPos) {
        // A single mutable position is reused; this is sound because the set stores the packed
        // long, not the object.
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (int offsetX = -CHANGE_SCAN_RADIUS; offsetX <= CHANGE_SCAN_RADIUS; offsetX++) {
            for (int offsetY = -CHANGE_SCAN_RADIUS; offsetY <= CHANGE_SCAN_RADIUS; offsetY++) {
                for (int offsetZ = -CHANGE_SCAN_RADIUS; offsetZ <= CHANGE_SCAN_RADIUS; offsetZ++) {
                    int manhattanDistance = Math.abs(offsetX) + Math.abs(offsetY) + Math.abs(offsetZ);

                    if (manhattanDistance > CHANGE_SCAN_RADIUS) {
                        continue;
                    }

                    mutablePos.method_10103(
                            centerPos.method_10263() + offsetX,
                            centerPos.method_10264() + offsetY,
                            centerPos.method_10260() + offsetZ
                    );

                    // Positions in unloaded chunks are neither read nor queued.
                    if (!isChunkLoaded(world, mutablePos)) {
                        continue;
                    }

                    if (world.method_8320(mutablePos).method_26164(class_3481.field_15503)) {
                        PENDING_LEAF_CHECKS.add(mutablePos.method_10063());
                    }
                }
            }
        }
    }

    /**
     * Breadth-first search from startPos across the six face neighbours, stepping only through
     * field_15503 blocks, with visited preventing cycles.
     */
    private static boolean hasSupportingNaturalLog(
            class_3218 world,
            PlayerModificationState modificationState,
            class_2338 startPos
    ) {
        ArrayDeque<SearchNode> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();

        long startKey = startPos.method_10063();

        queue.add(new SearchNode(startKey, 0));
        visited.add(startKey);

        while (!queue.isEmpty()) {
            SearchNode node = queue.removeFirst();
            class_2338 currentPos = class_2338.method_10092(node.packedPos());

            for (class_2350 direction : class_2350.values()) {
                class_2338 neighbourPos = currentPos.method_10093(direction);

                // Unloaded neighbours are treated as possible support
                if (!isChunkLoaded(world, neighbourPos)) {
                    return true;
                }

                class_2680 neighbourState = world.method_8320(neighbourPos);
                int nextDistance = node.distance() + 1;

                // A field_15475 neighbour supports only when PlayerModificationState has no entry
                // for it. A modified one neither supports nor is walked through.
                if (neighbourState.method_26164(class_3481.field_15475)) {
                    if (!modificationState.hasModification(neighbourPos)) {
                        return true;
                    }

                    continue;
                }

                // The cap is applied after the field_15475 check, so blocks at the limit can still
                // be reached as support but are never expanded.
                if (nextDistance >= MAX_LOG_DISTANCE) {
                    continue;
                }

                if (!neighbourState.method_26164(class_3481.field_15503)) {
                    continue;
                }

                long neighbourKey = neighbourPos.method_10063();

                // visited.add returns false for a position already seen, which keeps each position
                // to one queue entry.
                if (visited.add(neighbourKey)) {
                    queue.addLast(new SearchNode(neighbourKey, nextDistance));
                }
            }
        }

        return false;
    }

    /**
     * True when either state carries field_15475 or field_15503, covering a block that is added,
     * removed or changed as well as one that keeps its tag.
     */
    private static boolean affectsLeafSupport(class_2680 originalState, class_2680 currentState) {
        return originalState.method_26164(class_3481.field_15475)
                || currentState.method_26164(class_3481.field_15475)
                || originalState.method_26164(class_3481.field_15503)
                || currentState.method_26164(class_3481.field_15503);
    }

    /**
     * A state without the class_2397.field_11200 property counts as non-persistent, so only a
     * state where that property is present and true is kept.
     */
    private static boolean isPersistentLeaf(class_2680 state) {
        return state.method_26164(class_3481.field_15503)
                && state.method_28498(class_2397.field_11200)
                && state.method_11654(class_2397.field_11200);
    }

    /**
     * The arithmetic shift floors toward negative infinity, so x = -1 falls in chunk -1, not chunk
     * 0.
     */
    private static boolean isChunkLoaded(class_3218 world, class_2338 pos) {
        return world.method_37116(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    private static final class SearchNode {
        private final long packedPos;
        private final int distance;

        private SearchNode(long packedPos, int distance) {
            this.packedPos = packedPos;
            this.distance = distance;
        }

        private long packedPos() {
            return packedPos;
        }

        private int distance() {
            return distance;
        }
    }
}
