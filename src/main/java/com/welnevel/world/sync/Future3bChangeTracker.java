/*
 * When Future 3B chunks change, the matching Future 6B chunks are queued for rebuild, and each
 * tick end tries to finish at most one of them. Both entry points add the chunk key to an
 * in-memory set and mark the chunk rebuild-pending in Future6BChunkState. The tick handler runs
 * Future6BChunkInitializer on the 6B chunk and carries that chunk's fire across the call. Only
 * when the state reports the chunk transformed and no longer pending does it resend the chunk to
 * tracking players. Keys that aren't ready go back to the tail for a later tick.
 */
package com.welnevel.world.sync;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.future6b.Future6BChunkInitializer;
import com.welnevel.world.future6b.Future6BChunkState;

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

public final class Future3bChangeTracker {
    /**
     * One chunk is resent per tick; keys that get re-queued don't count.
     */
    private static final int MAX_REBUILDS_PER_TICK = 1;
    private static final int MAX_INSPECTIONS_PER_TICK = 64;
    /**
     * Insertion-ordered: adding a key that is already present keeps its place, and removing then
     * re-adding moves it to the tail.
     */
    private static final Set<Long> PENDING_REBUILDS = new LinkedHashSet<>();

    private Future3bChangeTracker() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Future3bChangeTracker::onServerTick);
    }

    public static void onBlockChanged(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_3B_WORLD)) {
            return;
        }

        long chunkKey = class_1923.method_37232(pos);
        // Queued even when the 6B world is missing; the tick handler returns early until that
        // world exists.
        PENDING_REBUILDS.add(chunkKey);
        class_3218 future6BWorld = world.method_8503().method_3847(ModDimensions.FUTURE_6B_WORLD);
        if (future6BWorld != null) {
            Future6BChunkState.get(future6BWorld).markRebuildPending(chunkKey);
        }
    }

    public static void onChunkRebuilt(class_3218 future3BWorld, class_1923 chunkPos) {
        if (!future3BWorld.method_27983().equals(ModDimensions.FUTURE_3B_WORLD)) {
            return;
        }

        long chunkKey = chunkPos.method_8324();
        PENDING_REBUILDS.add(chunkKey);
        class_3218 future6BWorld = future3BWorld.method_8503().method_3847(ModDimensions.FUTURE_6B_WORLD);
        if (future6BWorld != null) {
            Future6BChunkState.get(future6BWorld).markRebuildPending(chunkKey);
        }
    }

    private static void onServerTick(MinecraftServer server) {
        if (PENDING_REBUILDS.isEmpty()) {
            return;
        }

        class_3218 future6BWorld = server.method_3847(ModDimensions.FUTURE_6B_WORLD);
        // Nothing is processed while method_18456 of the 6B world is empty, so keys wait until it
        // isn't.
        if (future6BWorld == null || future6BWorld.method_18456().isEmpty()) {
            return;
        }

        int rebuilt = 0;
        int inspected = 0;
        // Fixed at the start, so each key is inspected at most once per tick even though skipped
        // keys go back to the tail; with 3 keys queued and none ready, the loop stops after 3
        // inspections.
        int maximumInspections = Math.min(PENDING_REBUILDS.size(), MAX_INSPECTIONS_PER_TICK);

        while (rebuilt < MAX_REBUILDS_PER_TICK
                && inspected < maximumInspections
                && !PENDING_REBUILDS.isEmpty()) {
            Long chunkKey = PENDING_REBUILDS.iterator().next();
            PENDING_REBUILDS.remove(chunkKey);
            inspected++;

            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            if (!future6BWorld.method_14178().method_12123(chunkX, chunkZ)) {
                PENDING_REBUILDS.add(chunkKey);
                continue;
            }

            class_2818 future6BChunk = future6BWorld.method_14178().method_21730(chunkX, chunkZ);
            if (future6BChunk == null) {
                PENDING_REBUILDS.add(chunkKey);
                continue;
            }

            // The map from snapshotFire, taken before initialization, is handed to restoreFire
            // right after it.
            Map<class_2338, class_2680> localFire = EraFireIsolation.snapshotFire(future6BChunk);
            Future6BChunkState state = Future6BChunkState.get(future6BWorld);
            try {
                Future6BChunkInitializer.ensureInitialized(future6BWorld, future6BChunk);
                EraFireIsolation.restoreFire(future6BWorld, future6BChunk, localFire);
                // The chunk is resent only when the state shows it transformed and no longer
                // pending; otherwise it is re-queued without counting as rebuilt.
                if (state.isRebuildPending(chunkKey) || !state.isTransformed(chunkKey)) {
                    PENDING_REBUILDS.add(chunkKey);
                    continue;
                }
                EraChunkUpdateSender.resendToTrackingPlayers(future6BWorld, future6BChunk);
                rebuilt++;
            } catch (Exception exception) {
                PENDING_REBUILDS.add(chunkKey);
                System.err.println("[WelneVel Future3B Sync] Error rebuilding Future6B chunk " + new class_1923(chunkKey));
                exception.printStackTrace();
                return;
            }
        }
    }
}
