/*
 * Turns copied chunks of the future400k dimension into ruins, either one queued chunk per world
 * tick or at once through ensureProcessed. enqueue and enqueueCoordinates filter keys using the
 * persisted FutureChunkState flags and the in-memory sets, and onWorldTick polls one key and hands
 * it to processChunk. processChunk applies the ruin processor and surface normalization, refreshes
 * heightmaps and lighting, notifies the change tracker, marks the chunk ruined and flags it for
 * saving. Chunks already ruined instead get ensureLatestRuleMigration, at most once per key per
 * server run. All queues and sets are static, shared by every world, and cleared when the server
 * stops.
 */
package com.welnevel.world.future400k;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.copy.FutureChunkState;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.sync.Future400kChangeTracker;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

public final class Future400kRuinManager {
    private static final class_2960 FUTURE_400K_ID = class_2960.method_60655("welnevel", "future400k");
    /**
     * With a value of 1 the counter reaches the threshold on every tick, so one chunk is handled
     * per tick of the future400k world.
     */
    private static final int TICKS_BETWEEN_CHUNKS = 1;
    /**
     * Pending keys in arrival order; QUEUED_CHUNKS mirrors it so duplicate offers are rejected
     * without scanning the deque.
     */
    private static final Queue<Long> PENDING_CHUNKS = new ArrayDeque<>();
    private static final Set<Long> QUEUED_CHUNKS = new HashSet<>();
    /**
     * In-memory record of keys already ruined or migrated in this server run; unlike
     * FutureChunkState it is not persisted.
     */
    private static final Set<Long> PROCESSED_CHUNKS = new HashSet<>();

    private static int tickCounter = 0;

    private Future400kRuinManager() {
    }

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(Future400kRuinManager::onWorldTick);
        // The collections are static, so they are emptied here to keep keys from one server run
        // out of the next.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PENDING_CHUNKS.clear();
            QUEUED_CHUNKS.clear();
            PROCESSED_CHUNKS.clear();
            tickCounter = 0;
        });
    }

    public static void enqueue(class_3218 world, class_2818 chunk) {
        if (!isFuture400k(world)) {
            return;
        }

        // Packed chunk-position long, the same key used by FutureChunkState and by all three
        // collections.
        long chunkKey = chunk.method_12004().method_8324();
        FutureChunkState state = FutureChunkState.get(world);
        if (!state.isCopied(chunkKey)) {
            return;
        }

        // A ruined chunk is never queued again; it only gets the one-time migration to the latest
        // rules.
        if (state.isRuined(chunkKey)) {
            ensureLatestRuleMigration(world, chunk, chunkKey);
            return;
        }

        if (PROCESSED_CHUNKS.contains(chunkKey)) {
            return;
        }

        // Set.add returns false when the key is already pending, which keeps the deque free of
        // duplicates.
        if (!QUEUED_CHUNKS.add(chunkKey)) {
            return;
        }

        PENDING_CHUNKS.offer(chunkKey);
    }

    /**
     * Processes the chunk synchronously, bypassing the queue, and returns whether it ends up
     * ruined.
     */
    public static boolean ensureProcessed(class_3218 world, class_2818 chunk) {
        if (!isFuture400k(world)) {
            return false;
        }

        long chunkKey = chunk.method_12004().method_8324();
        FutureChunkState state = FutureChunkState.get(world);
        if (state.isRuined(chunkKey)) {
            ensureLatestRuleMigration(world, chunk, chunkKey);
            return true;
        }

        if (!state.isCopied(chunkKey)) {
            return false;
        }

        // Dropping the key from every collection keeps the tick loop from processing it a second
        // time.
        PENDING_CHUNKS.remove(chunkKey);
        QUEUED_CHUNKS.remove(chunkKey);
        PROCESSED_CHUNKS.remove(chunkKey);

        processChunk(world, chunk, state);
        return state.isRuined(chunkKey);
    }

    private static void onWorldTick(class_3218 world) {
        if (!isFuture400k(world)) {
            return;
        }

        // The counter only advances on ticks of the future400k world.
        tickCounter++;
        if (tickCounter < TICKS_BETWEEN_CHUNKS) {
            return;
        }
        tickCounter = 0;

        Long chunkKey = PENDING_CHUNKS.poll();
        if (chunkKey == null) {
            return;
        }

        // Removed as soon as it is polled, so the key can be offered again, including the re-offer
        // below.
        QUEUED_CHUNKS.remove(chunkKey);

        FutureChunkState state = FutureChunkState.get(world);
        if (state.isRuined(chunkKey)) {
            // A chunk ruined while it waited is recorded as processed without further work.
            PROCESSED_CHUNKS.add(chunkKey);
            return;
        }
        if (!state.isCopied(chunkKey)) {
            return;
        }

        int chunkX = class_1923.method_8325(chunkKey);
        int chunkZ = class_1923.method_8332(chunkKey);

        // When the chunk manager reports the chunk as unavailable, the key returns to the tail of
        // the queue and is retried after the other pending chunks.
        if (!world.method_14178().method_12123(chunkX, chunkZ)) {
            enqueueCoordinates(world, chunkKey);
            return;
        }

        class_2818 chunk = world.method_8497(chunkX, chunkZ);
        processChunk(world, chunk, state);
    }

    private static void ensureLatestRuleMigration(class_3218 world, class_2818 chunk, long chunkKey) {
        // The add doubles as a once-per-run guard and is recorded before migration runs, even if
        // nothing changes.
        if (!PROCESSED_CHUNKS.add(chunkKey)) {
            return;
        }

        int changedBlocks = Future400kRuinProcessor.applyLatestRuleMigration(world, chunk);
        if (changedBlocks <= 0) {
            return;
        }

        // Heightmaps are rebuilt before relighting because replaced blocks can move the surface.
        class_2902.method_16684(chunk, EnumSet.of(
            class_2902.class_2903.field_13202,
            class_2902.class_2903.field_13200,
            class_2902.class_2903.field_13197,
            class_2902.class_2903.field_13203
        ));

        EraLightingManager.relightChunk(world, chunk);
        // A single position is reported, built from the chunk's x and z start and the world's
        // bottom Y.
        Future400kChangeTracker.onBlockChanged(world, new class_2338(chunk.method_12004().method_8326(), world.method_31607(), chunk.method_12004().method_8328()));
        // Flags the chunk so the changed blocks are saved.
        chunk.method_12008(true);
    }

    private static void processChunk(class_3218 world, class_2818 chunk, FutureChunkState state) {
        long chunkKey = chunk.method_12004().method_8324();
        int changedBlocks = Future400kRuinProcessor.apply(world, chunk);
        // Both passes always run; either one changing blocks triggers the heightmap, light and
        // tracker updates.
        int normalizedSurfaceBlocks = ChunkCopier.normalizeDirtAndGrass(world, chunk);

        if (changedBlocks > 0 || normalizedSurfaceBlocks > 0) {
            class_2902.method_16684(chunk, EnumSet.of(
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
            ));

            EraLightingManager.relightChunk(world, chunk);
            Future400kChangeTracker.onBlockChanged(world, new class_2338(chunk.method_12004().method_8326(), world.method_31607(), chunk.method_12004().method_8328()));
        }

        // Marked ruined even when nothing changed, so the chunk is never handed to the processor
        // again.
        state.markRuined(chunkKey);
        PROCESSED_CHUNKS.add(chunkKey);
        chunk.method_12008(true);
    }

    private static void enqueueCoordinates(class_3218 world, long chunkKey) {
        FutureChunkState state = FutureChunkState.get(world);
        if (!state.isCopied(chunkKey) || state.isRuined(chunkKey) || PROCESSED_CHUNKS.contains(chunkKey)) {
            return;
        }

        if (!QUEUED_CHUNKS.add(chunkKey)) {
            return;
        }

        PENDING_CHUNKS.offer(chunkKey);
    }

    private static boolean isFuture400k(class_3218 world) {
        return world.method_27983().method_29177().equals(FUTURE_400K_ID);
    }
}
