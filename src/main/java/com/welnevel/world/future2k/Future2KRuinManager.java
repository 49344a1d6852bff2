/*
 * Ruins copied chunks of the welnevel:future2k world in one of two ways: right away through
 * ensureProcessed, or one queued chunk per world tick through the enqueue/onWorldTick pair.
 * Progress is read from and written to Future2KChunkState flags (copied, ruined, latest block
 * rules, vegetation). Three static collections, keyed by packed chunk-position longs, hold the
 * pending FIFO, the set of keys currently in it, and the keys already known to be finished.
 * register must run once so the tick hook drains the queue and the stop hook empties the static
 * collections between server runs.
 */
package com.welnevel.world.future2k;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.light.EraLightingManager;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

public final class Future2KRuinManager {
    private static final class_2960 FUTURE_2K_ID = class_2960.method_60655("welnevel", "future2k");
    /**
     * The counter is compared after its increment, so 1 lets every world tick handle one chunk; a
     * value of 3 would skip two ticks, process on the third, then reset.
     */
    private static final int TICKS_BETWEEN_CHUNKS = 1;

    private static final Queue<Long> PENDING_CHUNKS = new ArrayDeque<>();
    /**
     * Mirrors the keys in PENDING_CHUNKS so a key is never offered twice; add returning false is
     * the duplicate check used by both enqueue paths.
     */
    private static final Set<Long> QUEUED_CHUNKS = new HashSet<>();
    /**
     * In-memory record of keys whose saved state is ruined and fully updated, letting enqueue skip
     * them without queueing; it is kept in step through updateProcessedCache and the tick path,
     * and emptied on server stop.
     */
    private static final Set<Long> PROCESSED_CHUNKS = new HashSet<>();

    /**
     * Shared by all worlds, but only ticks of the future2k world reach the increment.
     */
    private static int tickCounter = 0;

    private Future2KRuinManager() {
    }

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(Future2KRuinManager::onWorldTick);
        // Clearing on stop keeps keys from one server run out of the next run started in the same
        // process.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PENDING_CHUNKS.clear();
            QUEUED_CHUNKS.clear();
            PROCESSED_CHUNKS.clear();
            tickCounter = 0;
        });
    }

    public static void enqueue(class_3218 world, class_2818 chunk) {
        if (!isFuture2K(world)) {
            return;
        }

        // Packs the chunk position into the long key used by all three collections and by the
        // chunk state.
        long chunkKey = chunk.method_12004().method_8324();
        Future2KChunkState state = Future2KChunkState.get(world);
        // Chunks not yet copied are ignored, because ruining works on top of copied content.
        if (!state.isCopied(chunkKey)) {
            return;
        }

        // Finished chunks still get the vine check on every enqueue, but they never re-enter the
        // queue.
        if (state.isRuined(chunkKey) && state.isFullyUpdated(chunkKey)) {
            Future2KEnvironmentManager.ensureVinesPreserved(world, chunk);
            return;
        }

        if (PROCESSED_CHUNKS.contains(chunkKey)) {
            return;
        }

        if (!QUEUED_CHUNKS.add(chunkKey)) {
            return;
        }

        PENDING_CHUNKS.offer(chunkKey);
    }

    /**
     * Ruins a copied chunk right away, including the ruin vegetation.
     */
    public static boolean ensureProcessed(class_3218 world, class_2818 chunk) {
        return ensureProcessedInternal(world, chunk, true);
    }

    /**
     * Variant for Future 400k: applies the ruin block rules without adding vegetation.
     */
    public static boolean ensureProcessedForFuture400k(class_3218 world, class_2818 chunk) {
        return ensureProcessedInternal(world, chunk, false);
    }

    private static boolean ensureProcessedInternal(class_3218 world, class_2818 chunk, boolean includeVegetation) {
        if (!isFuture2K(world)) {
            return false;
        }

        long chunkKey = chunk.method_12004().method_8324();
        Future2KChunkState state = Future2KChunkState.get(world);

        // A ruined chunk only gets the migrations its flags still lack, plus the path, water-decay
        // and vine passes. The result is true whatever those steps change.
        if (state.isRuined(chunkKey)) {
            // includeVegetation also serves as the refresh flag, so the Future 400k variant never
            // triggers refreshChunk here.
            ensureLatestBlockRulesUpdated(world, chunk, state, chunkKey, includeVegetation);
            if (includeVegetation) {
                ensureRuinVegetationUpdated(world, chunk, state, chunkKey);
            }
            Future2KEnvironmentManager.ensurePathMigration(world, chunk);
            Future2KEnvironmentManager.ensureWaterDecayCleaned(world, chunk);
            Future2KEnvironmentManager.ensureVinesPreserved(world, chunk);
            updateProcessedCache(state, chunkKey);
            return true;
        }

        if (!state.isCopied(chunkKey)) {
            return false;
        }

        // Pulling the key out of all three collections means the queued entry is not polled later
        // for work already done here. ArrayDeque.remove scans the queue linearly.
        PENDING_CHUNKS.remove(chunkKey);
        QUEUED_CHUNKS.remove(chunkKey);
        PROCESSED_CHUNKS.remove(chunkKey);

        processChunk(world, chunk, state, includeVegetation);
        // Reports the saved flag after processing instead of assuming success.
        return state.isRuined(chunkKey);
    }

    private static void onWorldTick(class_3218 world) {
        if (!isFuture2K(world)) {
            return;
        }

        tickCounter++;
        if (tickCounter < TICKS_BETWEEN_CHUNKS) {
            return;
        }
        tickCounter = 0;

        Long chunkKey = PENDING_CHUNKS.poll();
        if (chunkKey == null) {
            return;
        }
        // The key leaves the duplicate set right after polling, so later calls can enqueue it
        // again.
        QUEUED_CHUNKS.remove(chunkKey);

        Future2KChunkState state = Future2KChunkState.get(world);
        if (state.isRuined(chunkKey) && state.isFullyUpdated(chunkKey)) {
            PROCESSED_CHUNKS.add(chunkKey);
            return;
        }

        if (!state.isCopied(chunkKey)) {
            return;
        }

        int chunkX = class_1923.method_8325(chunkKey);
        int chunkZ = class_1923.method_8332(chunkKey);

        // When method_12123 reports false for these coordinates, the key is offered again at the
        // back of the queue instead of being processed now.
        if (!world.method_14178().method_12123(chunkX, chunkZ)) {
            enqueueCoordinates(world, chunkKey);
            return;
        }

        class_2818 chunk = world.method_8497(chunkX, chunkZ);
        // For already ruined chunks this path runs only the block-rule, vegetation and vine steps,
        // not the path-migration or water-decay passes that ensureProcessed adds.
        if (state.isRuined(chunkKey)) {
            ensureLatestBlockRulesUpdated(world, chunk, state, chunkKey, true);
            ensureRuinVegetationUpdated(world, chunk, state, chunkKey);
            Future2KEnvironmentManager.ensureVinesPreserved(world, chunk);
            updateProcessedCache(state, chunkKey);
            return;
        }

        processChunk(world, chunk, state, true);
    }

    private static void processChunk(class_3218 world, class_2818 chunk, Future2KChunkState state, boolean includeVegetation) {
        long chunkKey = chunk.method_12004().method_8324();

        // Both processor calls and normalizeDirtAndGrass return a changed-block count. The refresh
        // is skipped when both counts are zero or when vegetation is off.
        int changedBlocks = includeVegetation
                ? Future2KRuinProcessor.apply(world, chunk)
                : Future2KRuinProcessor.applyWithoutVegetation(world, chunk);
        int normalizedSurfaceBlocks = ChunkCopier.normalizeDirtAndGrass(world, chunk);
        if (includeVegetation && (changedBlocks > 0 || normalizedSurfaceBlocks > 0)) {
            refreshChunk(world, chunk);
        }

        // Flags are set after the blocks are written. Without vegetation the vegetation mark stays
        // unset, so a later ensureProcessed call still runs ensureRuinVegetationUpdated.
        state.markRuined(chunkKey);
        state.markLatestBlockRulesUpdated(chunkKey);
        if (includeVegetation) {
            state.markRuinVegetationUpdated(chunkKey);
        }
        Future2KEnvironmentManager.ensureWaterDecayCleaned(world, chunk);
        Future2KEnvironmentManager.ensureVinesPreserved(world, chunk);
        updateProcessedCache(state, chunkKey);
        chunk.method_12008(true);
    }

    private static void ensureLatestBlockRulesUpdated(class_3218 world, class_2818 chunk, Future2KChunkState state, long chunkKey, boolean refreshVisibleChunk) {
        if (state.areLatestBlockRulesUpdated(chunkKey)) {
            return;
        }

        int changedBlocks = Future2KRuinProcessor.applyLatestBlockRuleMigration(world, chunk);
        if (refreshVisibleChunk && changedBlocks > 0) {
            refreshChunk(world, chunk);
        }
        state.markLatestBlockRulesUpdated(chunkKey);
        chunk.method_12008(true);
    }

    private static void ensureRuinVegetationUpdated(class_3218 world, class_2818 chunk, Future2KChunkState state, long chunkKey) {
        if (state.isRuinVegetationUpdated(chunkKey)) {
            return;
        }

        Future2KRuinProcessor.applyRuinVegetationMigration(world, chunk);
        // Unlike the block-rule migration, this refresh does not depend on a change count.
        refreshChunk(world, chunk);
        state.markRuinVegetationUpdated(chunkKey);
        chunk.method_12008(true);
    }

    private static void refreshChunk(class_3218 world, class_2818 chunk) {
        class_2902.method_16684(
                chunk,
                EnumSet.of(
                        class_2902.class_2903.field_13202,
                        class_2902.class_2903.field_13200,
                        class_2902.class_2903.field_13197,
                        class_2902.class_2903.field_13203
                )
        );
        EraLightingManager.relightChunk(world, chunk);
    }

    private static void updateProcessedCache(Future2KChunkState state, long chunkKey) {
        // Keeps the cache in step with the saved flags, dropping a key that the state no longer
        // reports as finished.
        if (state.isRuined(chunkKey) && state.isFullyUpdated(chunkKey)) {
            PROCESSED_CHUNKS.add(chunkKey);
        } else {
            PROCESSED_CHUNKS.remove(chunkKey);
        }
    }

    /**
     * Applies the same admission checks as enqueue, but for a bare key with no chunk object at
     * hand, and without the vine step.
     */
    private static void enqueueCoordinates(class_3218 world, long chunkKey) {
        Future2KChunkState state = Future2KChunkState.get(world);
        if (!state.isCopied(chunkKey)) {
            return;
        }
        if (state.isRuined(chunkKey) && state.isFullyUpdated(chunkKey)) {
            return;
        }
        if (PROCESSED_CHUNKS.contains(chunkKey)) {
            return;
        }
        if (!QUEUED_CHUNKS.add(chunkKey)) {
            return;
        }
        PENDING_CHUNKS.offer(chunkKey);
    }

    private static boolean isFuture2K(class_3218 world) {
        // Compares the world's registry key id with welnevel:future2k; every processing entry
        // point returns early for other worlds.
        return world.method_27983().method_29177().equals(FUTURE_2K_ID);
    }
}
