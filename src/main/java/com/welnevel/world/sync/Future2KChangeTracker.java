/*
 * Block changes in the Future 2K dimension reach Future 400K in two stages. onBlockChanged
 * transforms the changed block with the 2K environmental rules at once and queues the result in
 * the shared Future2KPropagationState. The end-of-tick handler then drains that queue in small
 * batches bounded by count and time. Each drained entry is converted with the 400K sync and ruin
 * rules, its prior 400K state is saved through PlayerModificationState, and it is written with
 * SafeEraBlockWriter. Entries whose target chunk is not ready are deferred to a later tick, and
 * changed 400K chunks are forwarded to Future400kChangeTracker at most once per chunk per tick.
 */
package com.welnevel.world.sync;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.copy.FutureChunkState;
import com.welnevel.world.future2k.Future2KEnvironmentalRules;
import com.welnevel.world.future400k.Future400kModifier;
import com.welnevel.world.future400k.Future400kRuinProcessor;
import com.welnevel.world.future400k.Future400kSyncedRuinRules;
import com.welnevel.world.past.PlayerModificationState;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class Future2KChangeTracker {
    /**
     * Caps how many queued positions are finished (removed from the queue) in one tick; deferred
     * entries don't count toward it.
     */
    private static final int MAX_POSITIONS_PER_TICK = 16;
    /**
     * Number of entries read from the head of the queue each tick; deferred entries still use up
     * this budget.
     */
    private static final int MAX_INSPECTIONS_PER_TICK = 64;
    /**
     * Time budget of 6,000,000 ns (6 ms) measured from the start of the drain loop; it is checked
     * before each entry, so one slow sync can overshoot it.
     */
    private static final long MAX_WORK_NANOS_PER_TICK = 6_000_000L;
    /**
     * Chunk keys of 400K chunks already forwarded downstream during the current tick; emptied at
     * the start of every tick handler run.
     */
    private static final Set<Long> DOWNSTREAM_NOTIFIED_THIS_TICK = new HashSet<>();

    private Future2KChangeTracker() {
    }

    /**
     * Hooks the drain into the end of every server tick; without this call changes are queued but
     * never propagated.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Future2KChangeTracker::onServerTick);
    }

    public static void onBlockChanged(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return;
        }

        // When the 400K dimension is missing, the change is dropped here rather than kept for
        // later.
        class_3218 future400k = world.method_8503().method_3847(ModDimensions.FUTURE_400K_WORLD);
        if (future400k == null) {
            return;
        }

        // ✅ LA 2k è l'origine delle trasformazioni del mondo Future.
        // Il blocco appena modificato in Future 2k viene trasformato subito
        // con le regole ambientali, ma il re-extrude verso Future 400k viene
        // mandato in coda e processato a tick.
        class_2680 future2KState = Future2KEnvironmentalRules.transform(
                pos,
                world.method_8320(pos)
        );
        // The queue lives in data stored on the overworld (see Future2KPropagationState.get). A
        // later change at the same position replaces the earlier state, so only the latest
        // transformed state gets synced.
        Future2KPropagationState.get(world).put(pos, future2KState);
    }

    private static void onServerTick(MinecraftServer server) {
        // Reset first, so the once-per-chunk notification limit applies per tick and not for the
        // whole server run.
        DOWNSTREAM_NOTIFIED_THIS_TICK.clear();

        class_3218 future2K = server.method_3847(ModDimensions.FUTURE_2K_WORLD);
        class_3218 future400k = server.method_3847(ModDimensions.FUTURE_400K_WORLD);
        if (future2K == null || future400k == null) {
            return;
        }

        Future2KPropagationState propagationState = Future2KPropagationState.get(future2K);
        if (propagationState.isEmpty()) {
            return;
        }

        FutureChunkState future400kState = FutureChunkState.get(future400k);
        int processedPositions = 0;
        long startedAt = System.nanoTime();

        // Loops over a separate list of at most 64 head entries, so the remove and defer calls
        // below change the queue without disturbing this iteration.
        for (Future2KPropagationState.PendingChange change : propagationState.firstChanges(MAX_INSPECTIONS_PER_TICK)) {
            if (processedPositions >= MAX_POSITIONS_PER_TICK) {
                break;
            }
            if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
                break;
            }

            long packedPosition = change.packedPosition();
            class_2338 pos = class_2338.method_10092(packedPosition);
            long chunkKey = class_1923.method_37232(pos);

            // A position can't be synced until its chunk has been copied into 400K. Deferring
            // moves the entry to the back of its chunk's entries and the chunk to the back of the
            // queue, so other chunks get a turn.
            if (!future400kState.isCopied(chunkKey)) {
                propagationState.defer(packedPosition);
                continue;
            }

            // The arithmetic shift floors to chunk coordinates: 35 gives 2, -1 gives -1, -17 gives
            // -2.
            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;
            // Entries whose 400K chunk fails the method_12123 check are deferred instead of being
            // handled here.
            if (!future400k.method_14178().method_12123(chunkX, chunkZ)) {
                propagationState.defer(packedPosition);
                continue;
            }

            try {
                // True removes the entry and counts toward the 16-position cap; false means no
                // chunk was returned, so the entry is deferred.
                if (syncFuture400kPosition(future400k, pos, change.future2KState())) {
                    propagationState.remove(packedPosition);
                    processedPositions++;
                } else {
                    propagationState.defer(packedPosition);
                }
            } catch (Exception exception) {
                System.err.println("[WelneVel Future2K Sync] Errore a " + pos.method_23854());
                exception.printStackTrace();
                return;
            }
        }
    }

    /**
     * Returns false only when method_21730 gives no chunk. True means the entry is done, even when
     * nothing in 400K had to change.
     */
    private static boolean syncFuture400kPosition(
            class_3218 future400k,
            class_2338 pos,
            class_2680 future2KState
    ) {
        class_2818 future400kChunk = future400k.method_14178()
                .method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (future400kChunk == null) {
            return false;
        }

        // ✅ Prima di scrivere in Future 400k, il blocco arrivato da Future 2k
        // viene convertito con le regole di Future 400k.
        class_2680 transformedState = Future400kModifier.transformSyncedBlock(pos, future2KState);

        // ✅ Poi si applicano le regole di rovina per i blocchi sincronizzati.
        transformedState = Future400kSyncedRuinRules.transform(future400k, pos, transformedState);

        // Read before any write, so both the saved original and the comparison below see the
        // pre-sync state.
        class_2680 currentFuture400kState = future400kChunk.method_8320(pos);

        // ✅ FINALE: prima di sincronizzare una modifica arrivata da Future 2k,
        // salviamo lo stato originale ancora integro di Future 400k.
        PlayerModificationState.getFuture400k(future400k).saveOriginalState(pos, currentFuture400kState);

        // Already matching: nothing is written, but downstream is still notified once for this
        // chunk in this tick.
        if (currentFuture400kState.equals(transformedState)) {
            notifyDownstreamOnce(future400k, pos);
            return true;
        }

        boolean changed = SafeEraBlockWriter.setBlock(future400k, future400kChunk, pos, transformedState);
        // Vegetation and dirt/grass normalization run even when the write reported no change, and
        // their counts alone can trigger notification and method_12008.
        int addedMasonryVegetation = Future400kRuinProcessor.applyMasonryRuinVegetationAt(future400k, pos);
        int normalizedSurfaceBlocks = ChunkCopier.normalizeDirtAndGrassAround(future400k, future400kChunk, pos);

        if (changed || normalizedSurfaceBlocks > 0 || addedMasonryVegetation > 0) {
            notifyDownstreamOnce(future400k, pos);
            future400kChunk.method_12008(true);
        }

        return true;
    }

    /**
     * HashSet.add returns false for a chunk already notified, so syncing three positions of one
     * chunk in a tick calls Future400kChangeTracker.onBlockChanged once, with the first position.
     */
    private static void notifyDownstreamOnce(class_3218 future400k, class_2338 pos) {
        long chunkKey = class_1923.method_37232(pos);
        if (!DOWNSTREAM_NOTIFIED_THIS_TICK.add(chunkKey)) {
            return;
        }

        Future400kChangeTracker.onBlockChanged(future400k, pos);
    }
}
