/*
 * Initializes chunks of the future400k world a few at a time at the end of each world tick.
 * enqueue records chunk keys in a per-world WorkQueue, placing chunks near a player at the front.
 * onWorldTick drains the queue under chunk, entry and time caps, initializing each chunk that is
 * still loaded and requeuing those not yet marked copied. prepareArrivalChunk does the same work
 * immediately for one chunk and reports it ready only once copying and ruin processing are done.
 * Initialization cleans block entities around the copy and soil steps, then resends ruined chunks
 * to nearby players.
 */
package com.welnevel.world.future400k;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.copy.FutureChunkInitializer;
import com.welnevel.world.copy.FutureChunkState;
import com.welnevel.world.light.EraLightingManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2672;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Future400kChunkInitializationManager {
    /**
     * enqueue, prepareArrivalChunk and onWorldTick return early for any world without this id.
     */
    private static final class_2960 FUTURE_400K_ID =
            class_2960.method_60655("welnevel", "future400k");

    /**
     * The distance is checked per axis, so a chunk at (10, 3) with a player in chunk (6, 7) counts
     * as priority because both differences are exactly 4.
     */
    private static final int PRIORITY_RADIUS_CHUNKS = 4;
    private static final int MAX_CHUNKS_PER_TICK = 4;
    /**
     * Each tick initializes at most 4 chunks and polls at most 192 queue entries.
     */
    private static final int MAX_QUEUE_CHECKS_PER_TICK = 192;
    /**
     * 22,000,000 ns is 22 ms. The elapsed time is checked only after a chunk has been initialized.
     */
    private static final long MAX_WORK_NANOS_PER_TICK = 22_000_000L;

    /**
     * Weak keys let a world's queue go away once nothing else references that world.
     */
    private static final Map<class_3218, WorkQueue> WORK_QUEUES = new WeakHashMap<>();

    private Future400kChunkInitializationManager() {
    }

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(Future400kChunkInitializationManager::onWorldTick);
    }

    public static void enqueue(class_3218 world, class_2818 chunk) {
        if (!isFuture400k(world)) {
            return;
        }

        long chunkKey = chunk.method_12004().method_8324();
        WorkQueue workQueue = getWorkQueue(world);

        // queuedChunks is the membership set, so a key that is already waiting is not added to the
        // deque again.
        if (!workQueue.queuedChunks.add(chunkKey)) {
            return;
        }

        // Priority is decided once, at enqueue time, from the players' positions at that moment.
        if (isPriorityChunk(world, chunkKey)) {
            workQueue.pendingChunks.offerFirst(chunkKey);
        } else {
            workQueue.pendingChunks.offerLast(chunkKey);
        }
    }

    public static boolean prepareArrivalChunk(class_3218 world, class_1923 arrivalChunk) {
        if (!isFuture400k(world)) {
            return false;
        }

        class_2818 chunk = world.method_8497(arrivalChunk.field_9181, arrivalChunk.field_9180);
        // Removing the key from queuedChunks makes any deque entry for it stale, so onWorldTick
        // skips that entry when it polls it.
        getWorkQueue(world).queuedChunks.remove(chunk.method_12004().method_8324());
        initializeLoadedChunk(world, chunk);
        // The chunk is ready only after it is copied and Future400kRuinManager.ensureProcessed
        // returns true. Only then are soil normalization and a final cleanup run.
        if (!FutureChunkState.get(world).isCopied(chunk.method_12004().method_8324())) {
            return false;
        }
        if (!Future400kRuinManager.ensureProcessed(world, chunk)) {
            return false;
        }
        // This does nothing if soil normalization is already recorded for the chunk.
        applyLegacySoilNormalization(world, chunk);
        Future400kBlockEntitySanitizer.removeInvalid(chunk);
        return true;
    }

    private static void onWorldTick(class_3218 world) {
        // With no players present, queued chunks simply wait.
        if (!isFuture400k(world) || world.method_18456().isEmpty()) {
            return;
        }

        WorkQueue workQueue = getWorkQueue(world);
        long startedAt = System.nanoTime();
        int processedChunks = 0;
        int checkedEntries = 0;

        while (processedChunks < MAX_CHUNKS_PER_TICK && checkedEntries < MAX_QUEUE_CHECKS_PER_TICK) {
            // Polling starts at the front, where priority chunks were placed.
            Long chunkKey = workQueue.pendingChunks.pollFirst();
            if (chunkKey == null) {
                return;
            }
            checkedEntries++;
            // A key missing from queuedChunks was already consumed elsewhere. It is skipped but
            // still counts toward the 192 checks.
            if (!workQueue.queuedChunks.remove(chunkKey)) {
                continue;
            }

            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            // Chunks that are no longer loaded leave the queue without initialization and return
            // only if enqueue is called for them again.
            if (!world.method_14178().method_12123(chunkX, chunkZ)) {
                continue;
            }

            class_2818 chunk = world.method_14178().method_21730(chunkX, chunkZ);
            if (chunk == null) {
                continue;
            }
            initializeLoadedChunk(world, chunk);
            // The chunk counts toward the 4-chunk cap even if it is still uncopied afterward.
            processedChunks++;

            // Uncopied chunks go to the back of the deque and are retried on later ticks, behind
            // other pending work.
            if (!FutureChunkState.get(world).isCopied(chunkKey) && workQueue.queuedChunks.add(chunkKey)) {
                workQueue.pendingChunks.offerLast(chunkKey);
            }

            if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
                return;
            }
        }
    }

    private static boolean isPriorityChunk(class_3218 world, long chunkKey) {
        int chunkX = class_1923.method_8325(chunkKey);
        int chunkZ = class_1923.method_8332(chunkKey);

        // With an empty player list, no chunk is a priority chunk.
        for (class_3222 player : world.method_18456()) {
            class_1923 playerChunk = player.method_31476();
            if (
                    Math.abs(playerChunk.field_9181 - chunkX) <= PRIORITY_RADIUS_CHUNKS
                            && Math.abs(playerChunk.field_9180 - chunkZ) <= PRIORITY_RADIUS_CHUNKS
            ) {
                return true;
            }
        }
        return false;
    }

    private static void initializeLoadedChunk(class_3218 world, class_2818 chunk) {
        // Block entities are cleaned both before and after initialization and soil normalization,
        // so entries left mismatched by any of these steps are removed.
        Future400kBlockEntitySanitizer.removeInvalid(chunk);
        FutureChunkInitializer.ensureInitialized(world, chunk);
        applyLegacySoilNormalization(world, chunk);
        Future400kBlockEntitySanitizer.removeInvalid(chunk);

        // Only chunks recorded as ruined are pushed to players here.
        if (FutureChunkState.get(world).isRuined(chunk.method_12004().method_8324())) {
            sendChunkToTrackingPlayers(world, chunk);
        }
    }

    public static void sendChunkToTrackingPlayers(class_3218 world, class_2818 chunk) {
        if (world.method_18456().isEmpty()) {
            return;
        }

        // The range is the player manager's view distance plus one on each axis, so a view
        // distance of 10 reaches chunks up to 11 away.
        int viewDistance = world.method_8503().method_3760().method_14568() + 1;
        class_1923 chunkPos = chunk.method_12004();
        // One packet is built and sent to every player in range.
        class_2672 packet = new class_2672(chunk, world.method_14178().method_17293(), null, null);

        for (class_3222 player : world.method_18456()) {
            class_1923 playerChunk = player.method_31476();
            if (
                    Math.abs(playerChunk.field_9181 - chunkPos.field_9181) <= viewDistance
                            && Math.abs(playerChunk.field_9180 - chunkPos.field_9180) <= viewDistance
            ) {
                player.field_13987.method_14364(packet);
            }
        }
    }

    private static void applyLegacySoilNormalization(class_3218 world, class_2818 chunk) {
        long chunkKey = chunk.method_12004().method_8324();
        FutureChunkState state = FutureChunkState.get(world);
        // This runs at most once per ruined chunk. The flag is set and the chunk is flagged for
        // saving even when no blocks changed.
        if (!state.isRuined(chunkKey) || state.isSoilNormalizationUpdated(chunkKey)) {
            return;
        }

        int changedBlocks = ChunkCopier.normalizeDirtAndGrass(world, chunk);
        if (changedBlocks > 0) {
            // Heightmaps and lighting are recomputed only when some block actually changed.
            class_2902.method_16684(chunk, EnumSet.of(
                    class_2902.class_2903.field_13202,
                    class_2902.class_2903.field_13200,
                    class_2902.class_2903.field_13197,
                    class_2902.class_2903.field_13203
            ));
            EraLightingManager.relightChunk(world, chunk);
        }
        state.markSoilNormalizationUpdated(chunkKey);
        chunk.method_12008(true);
    }

    private static WorkQueue getWorkQueue(class_3218 world) {
        return WORK_QUEUES.computeIfAbsent(world, ignored -> new WorkQueue());
    }

    private static boolean isFuture400k(class_3218 world) {
        return world.method_27983().method_29177().equals(FUTURE_400K_ID);
    }

    /**
     * pendingChunks holds the order of work and may contain stale keys. queuedChunks is the set of
     * keys that are actually waiting.
     */
    private static final class WorkQueue {
        private final Deque<Long> pendingChunks = new ArrayDeque<>();
        private final Set<Long> queuedChunks = new HashSet<>();
    }
}
