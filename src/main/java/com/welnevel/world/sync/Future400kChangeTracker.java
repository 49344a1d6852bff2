/*
 * Changes in Future 400K are passed down to Future 3B and, through Future3bChangeTracker, on to
 * 6B. Each block change or chunk rebuild in 400K queues its chunk key locally, marks the 3B chunk
 * rebuild-pending and removes it from Future3BChunkState. It then notifies Future3bChangeTracker
 * and enqueues the 3B chunk with EraChunkInitializationManager when method_12123 passes. At tick
 * end, while a player is present in 3B or 6B, queued keys are inspected and at most one finished
 * 3B chunk is resent per tick, with the rest re-queued. The key set is static and held in memory
 * only.
 */
package com.welnevel.world.sync;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.future3b.Future3BChunkInitializer;
import com.welnevel.world.future3b.Future3BChunkState;
import com.welnevel.world.init.EraChunkInitializationManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class Future400kChangeTracker {
    private static final int MAX_REBUILDS_PER_TICK = 1;
    private static final int MAX_INSPECTIONS_PER_TICK = 64;
    /**
     * Insertion-ordered: duplicates keep their place, and re-adding after removal moves a key to
     * the tail.
     */
    private static final Set<Long> PENDING_REBUILDS = new LinkedHashSet<>();

    private Future400kChangeTracker() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Future400kChangeTracker::onServerTick);
    }

    public static void onBlockChanged(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)) {
            return;
        }

        // Any block change queues the whole chunk containing it.
        queueDownstreamRebuild(world, class_1923.method_37232(pos));
    }

    public static void onChunkRebuilt(class_3218 world, class_1923 chunkPos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)) {
            return;
        }

        queueDownstreamRebuild(world, chunkPos.method_8324());
    }

    private static void queueDownstreamRebuild(class_3218 future400kWorld, long chunkKey) {
        // The local key is added before the 3B world check, so it stays queued when 3B is missing,
        // and the tick handler returns early until 3B exists.
        PENDING_REBUILDS.add(chunkKey);
        class_3218 future3BWorld = future400kWorld.method_8503().method_3847(ModDimensions.FUTURE_3B_WORLD);
        if (future3BWorld == null) {
            return;
        }

        Future3BChunkState future3BState = Future3BChunkState.get(future3BWorld);
        // The tick handler won't resend the chunk while isRebuildPending stays true for this key.
        future3BState.markRebuildPending(chunkKey);
        future3BState.remove(chunkKey);
        // Hands the same key to the 3B tracker, which also marks the 6B chunk rebuild-pending.
        Future3bChangeTracker.onChunkRebuilt(future3BWorld, new class_1923(chunkKey));

        int chunkX = class_1923.method_8325(chunkKey);
        int chunkZ = class_1923.method_8332(chunkKey);
        // Initialization is enqueued here only for chunks passing method_12123; the others are
        // left to the tick handler, which keeps retrying them.
        if (!future3BWorld.method_14178().method_12123(chunkX, chunkZ)) {
            return;
        }

        class_2818 loadedChunk = future3BWorld.method_14178().method_21730(chunkX, chunkZ);
        if (loadedChunk != null) {
            EraChunkInitializationManager.enqueue(future3BWorld, loadedChunk);
        }
    }

    private static void onServerTick(MinecraftServer server) {
        if (PENDING_REBUILDS.isEmpty()) {
            return;
        }

        class_3218 future3BWorld = server.method_3847(ModDimensions.FUTURE_3B_WORLD);
        class_3218 future6BWorld = server.method_3847(ModDimensions.FUTURE_6B_WORLD);
        if (future3BWorld == null) {
            return;
        }

        // Work proceeds only while method_18456 of 3B, or of 6B when present, is non-empty;
        // otherwise keys wait.
        boolean downstreamObserved = !future3BWorld.method_18456().isEmpty()
                || (future6BWorld != null && !future6BWorld.method_18456().isEmpty());
        if (!downstreamObserved) {
            return;
        }

        int rebuilt = 0;
        int inspected = 0;
        // Bounded by the queue size on entry, so keys re-added at the tail aren't inspected twice
        // in one tick; with 100 keys queued, at most 64 are looked at.
        int maximumInspections = Math.min(PENDING_REBUILDS.size(), MAX_INSPECTIONS_PER_TICK);

        while (rebuilt < MAX_REBUILDS_PER_TICK
                && inspected < maximumInspections
                && !PENDING_REBUILDS.isEmpty()) {
            Long chunkKey = PENDING_REBUILDS.iterator().next();
            PENDING_REBUILDS.remove(chunkKey);
            inspected++;

            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            if (!future3BWorld.method_14178().method_12123(chunkX, chunkZ)) {
                PENDING_REBUILDS.add(chunkKey);
                continue;
            }

            class_2818 future3BChunk = future3BWorld.method_14178().method_21730(chunkX, chunkZ);
            if (future3BChunk == null) {
                PENDING_REBUILDS.add(chunkKey);
                continue;
            }

            Map<class_2338, class_2680> localFire = EraFireIsolation.snapshotFire(future3BChunk);
            Future3BChunkState state = Future3BChunkState.get(future3BWorld);
            try {
                Future3BChunkInitializer.ensureInitialized(future3BWorld, future3BChunk);
                EraFireIsolation.restoreFire(future3BWorld, future3BChunk, localFire);
                // Unlike the 3B tracker's check for 6B, resending here also requires
                // isStructureCleanupUpdated for the key.
                if (state.isRebuildPending(chunkKey)
                        || !state.isTransformed(chunkKey)
                        || !state.isStructureCleanupUpdated(chunkKey)) {
                    PENDING_REBUILDS.add(chunkKey);
                    continue;
                }
                EraChunkUpdateSender.resendToTrackingPlayers(future3BWorld, future3BChunk);
                rebuilt++;
            } catch (Exception exception) {
                PENDING_REBUILDS.add(chunkKey);
                System.err.println("[WelneVel Future400k Sync] Error rebuilding Future3B chunk " + new class_1923(chunkKey));
                exception.printStackTrace();
                return;
            }
        }
    }
}
