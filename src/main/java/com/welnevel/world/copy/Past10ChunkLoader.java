/*
 * Fills chunks of the past10 dimension from the overworld chunk at the same coordinates, a few at
 * a time near players. Chunk loads and a per-tick scan around each player feed a FIFO queue; each
 * past10 world tick polls it, rechecks the key, copies and modifies the chunk, records it in
 * Past10ChunkState and resends it to players in range. ensureInitialized does the same work
 * immediately for one chunk. The static queue is cleared on server stop and whenever the dimension
 * has no players.
 */
package com.welnevel.world.copy;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.past.Past10Modifier;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2672;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Past10ChunkLoader {
    /**
     * A chunk is near a player when both its X and Z distance from the player's chunk are at most
     * this value, a 9 by 9 square.
     */
    private static final int ACTIVE_RADIUS_CHUNKS = 4;
    /**
     * With one chunk per tick the loop ends after the first successful initialization; 64 polls
     * bound the time spent discarding stale keys, and the 4 ms check runs only after a successful
     * initialization.
     */
    private static final int MAX_CHUNKS_PER_TICK = 1;
    private static final int MAX_QUEUE_CHECKS_PER_TICK = 64;
    private static final long MAX_WORK_NANOS_PER_TICK = 4_000_000L;

    /**
     * PENDING_CHUNKS keeps order and QUEUED_CHUNKS decides membership; a polled key missing from
     * QUEUED_CHUNKS is stale and skipped, which lets unload and direct initialization cancel an
     * entry without searching the deque.
     */
    private static final Deque<Long> PENDING_CHUNKS = new ArrayDeque<>();
    private static final Set<Long> QUEUED_CHUNKS = new HashSet<>();

    private Past10ChunkLoader() {
    }

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register(Past10ChunkLoader::onChunkLoaded);
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
            if (!isPast10(world)) {
                return;
            }
            QUEUED_CHUNKS.remove(chunk.method_12004().method_8324());
        });
        ServerTickEvents.END_WORLD_TICK.register(Past10ChunkLoader::processPendingChunks);
        // The queues are static, so clearing them on stop keeps keys from one server run out of
        // the next.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> cancelPendingInitialization());
    }

    private static void onChunkLoaded(class_3218 world, class_2818 chunk) {
        if (!isPast10(world)) {
            return;
        }

        long chunkKey = chunk.method_12004().method_8324();
        // A chunk skipped here can still be queued later by enqueueNearbyLoadedChunks once a
        // player comes close.
        if (Past10ChunkState.get(world).isCopied(chunkKey) || !isNearAnyPlayer(world, chunkKey)) {
            return;
        }

        enqueue(chunkKey);
    }

    public static void ensureInitialized(class_3218 world, class_1923 chunkPos) {
        if (!isPast10(world)) {
            return;
        }

        class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        ensureInitialized(world, chunk);
    }

    /**
     * Removing the key first makes any pending entry stale, so the tick loop will not handle the
     * chunk again; initializeChunk returns false for copied chunks, and then nothing is sent.
     */
    public static void ensureInitialized(class_3218 world, class_2818 past10Chunk) {
        if (!isPast10(world)) {
            return;
        }

        long chunkKey = past10Chunk.method_12004().method_8324();
        QUEUED_CHUNKS.remove(chunkKey);
        if (!initializeChunk(world, past10Chunk)) {
            return;
        }

        sendChunkToNearbyPlayers(world, past10Chunk);
    }

    public static void cancelPendingInitialization() {
        PENDING_CHUNKS.clear();
        QUEUED_CHUNKS.clear();
    }

    private static void processPendingChunks(class_3218 world) {
        if (!isPast10(world)) {
            return;
        }

        // With no players nothing can be near, so the whole queue is dropped instead of being
        // polled.
        if (world.method_18456().isEmpty()) {
            cancelPendingInitialization();
            return;
        }

        enqueueNearbyLoadedChunks(world);

        long startedAt = System.nanoTime();
        int initializedChunks = 0;
        int checkedEntries = 0;
        while (initializedChunks < MAX_CHUNKS_PER_TICK && checkedEntries < MAX_QUEUE_CHECKS_PER_TICK) {
            Long chunkKey = PENDING_CHUNKS.pollFirst();
            if (chunkKey == null) {
                return;
            }
            checkedEntries++;

            // remove both checks that the entry is current and releases the key, so a chunk
            // skipped below for being far or unloaded can be queued again by a later scan. A key
            // removed and re-added sits in the deque twice: its first poll handles it, the second
            // is skipped.
            if (!QUEUED_CHUNKS.remove(chunkKey)
                    || Past10ChunkState.get(world).isCopied(chunkKey)
                    || !isNearAnyPlayer(world, chunkKey)) {
                continue;
            }

            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);
            // Keys for which method_12123 reports false are skipped and, having left
            // QUEUED_CHUNKS, wait for a later scan.
            if (!world.method_14178().method_12123(chunkX, chunkZ)) {
                continue;
            }

            class_2818 chunk = world.method_14178().method_21730(chunkX, chunkZ);
            if (chunk == null) {
                continue;
            }

            if (initializeChunk(world, chunk)) {
                sendChunkToNearbyPlayers(world, chunk);
                initializedChunks++;
                if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
                    return;
                }
            }
        }
    }

    private static void enqueueNearbyLoadedChunks(class_3218 world) {
        Past10ChunkState state = Past10ChunkState.get(world);
        for (class_3222 player : world.method_18456()) {
            class_1923 center = player.method_31476();
            for (int offsetX = -ACTIVE_RADIUS_CHUNKS; offsetX <= ACTIVE_RADIUS_CHUNKS; offsetX++) {
                for (int offsetZ = -ACTIVE_RADIUS_CHUNKS; offsetZ <= ACTIVE_RADIUS_CHUNKS; offsetZ++) {
                    int chunkX = center.field_9181 + offsetX;
                    int chunkZ = center.field_9180 + offsetZ;
                    long chunkKey = class_1923.method_8331(chunkX, chunkZ);
                    // Overlapping squares of several players cannot queue a chunk twice, because
                    // keys already in QUEUED_CHUNKS are passed over.
                    if (state.isCopied(chunkKey) || QUEUED_CHUNKS.contains(chunkKey)) {
                        continue;
                    }
                    if (world.method_14178().method_12123(chunkX, chunkZ)) {
                        enqueue(chunkKey);
                    }
                }
            }
        }
    }

    private static void enqueue(long chunkKey) {
        // The set guards the deque, so a key already waiting is not appended again.
        if (QUEUED_CHUNKS.add(chunkKey)) {
            PENDING_CHUNKS.offerLast(chunkKey);
        }
    }

    private static boolean initializeChunk(class_3218 world, class_2818 past10Chunk) {
        long chunkKey = past10Chunk.method_12004().method_8324();
        Past10ChunkState chunkState = Past10ChunkState.get(world);
        if (chunkState.isCopied(chunkKey)) {
            return false;
        }

        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) {
            return false;
        }

        int chunkX = past10Chunk.method_12004().field_9181;
        int chunkZ = past10Chunk.method_12004().field_9180;
        class_2818 presentChunk = overworld.method_8497(chunkX, chunkZ);
        // Order matters: overworld blocks are copied first, Past10Modifier then changes them, dirt
        // and grass are normalized last, and the heightmaps are rebuilt only after every block
        // change so they match the final blocks.
        ChunkCopier.copy(presentChunk, past10Chunk);
        Past10Modifier.apply(overworld, past10Chunk);
        int normalizedSurfaceBlocks = ChunkCopier.normalizeDirtAndGrass(past10Chunk);

        class_2902.method_16684(past10Chunk, EnumSet.of(
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
        ));

        // The chunk is marked copied only after the work is done, and flagged as changed so the
        // copied blocks get saved.
        chunkState.markCopied(chunkKey);
        past10Chunk.method_12008(true);
        System.out.println("[WelneVel Past10] Chunk inizializzato dal Present: "
                + chunkX + ", " + chunkZ + " | Dirt/Grass normalizzati: " + normalizedSurfaceBlocks);
        return true;
    }

    private static boolean isNearAnyPlayer(class_3218 world, long chunkKey) {
        int chunkX = class_1923.method_8325(chunkKey);
        int chunkZ = class_1923.method_8332(chunkKey);
        for (class_3222 player : world.method_18456()) {
            class_1923 playerChunk = player.method_31476();
            // Example with radius 4: a player in chunk (10, -3) makes chunk (14, 1) near, while
            // (15, 1) is not, since its X distance is 5.
            if (Math.abs(playerChunk.field_9181 - chunkX) <= ACTIVE_RADIUS_CHUNKS
                    && Math.abs(playerChunk.field_9180 - chunkZ) <= ACTIVE_RADIUS_CHUNKS) {
                return true;
            }
        }
        return false;
    }

    private static void sendChunkToNearbyPlayers(class_3218 world, class_2818 chunk) {
        if (world.method_18456().isEmpty()) {
            return;
        }

        class_1923 chunkPos = chunk.method_12004();
        // The data packet is built lazily, only once some player is in range, and the same packet
        // object is sent to each of them.
        class_2672 packet = null;
        for (class_3222 player : world.method_18456()) {
            class_1923 playerChunk = player.method_31476();
            if (Math.abs(playerChunk.field_9181 - chunkPos.field_9181) <= ACTIVE_RADIUS_CHUNKS
                    && Math.abs(playerChunk.field_9180 - chunkPos.field_9180) <= ACTIVE_RADIUS_CHUNKS) {
                if (packet == null) {
                    packet = new class_2672(chunk, world.method_14178().method_17293(), null, null);
                }
                player.field_13987.method_14364(packet);
            }
        }
    }

    private static boolean isPast10(class_3218 world) {
        return world.method_27983().equals(ModDimensions.PAST10_WORLD);
    }
}
