/*
 * Fixes up dirt and grass with ChunkCopier around an arrival point in the dimension whose key
 * equals class_1937.field_25179. normalizeArrivalArea handles the centre chunk and any loaded
 * neighbours at once. Other neighbours are queued with a deadline 200 server ticks ahead. The
 * world-tick handler, active only after register is called, retries them when they load and drops
 * them once the deadline passes. The deque gives the order, and the deadline map decides whether
 * an entry is still live.
 */
package com.welnevel.world.init;

import com.welnevel.world.copy.ChunkCopier;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class PresentChunkNormalizationManager {

   private static final int MAX_CHUNKS_PER_TICK = 8;
   /**
    * Each poll counts as one check, including chunks that are re-queued because they are not
    * loaded. So a queue made only of unloaded chunks cycles at most 128 times per tick.
    */
   private static final int MAX_QUEUE_CHECKS_PER_TICK = 128;
   private static final int PENDING_LIFETIME_TICKS = 200;
   private static final long MAX_WORK_NANOS_PER_TICK = 12_000_000L;

   private static final Map<class_3218, WorkQueue> WORK_QUEUES = new WeakHashMap<>();

   private PresentChunkNormalizationManager() {
   }

   public static void register() {
      ServerTickEvents.END_WORLD_TICK.register(PresentChunkNormalizationManager::onWorldTick);
   }

   /**
    * Covers a (2·radius+1)² square, so radius 2 means 25 chunks. A negative radius covers nothing
    * and returns 0. The returned count includes only blocks changed immediately, not those changed
    * later by the tick handler.
    */
   public static int normalizeArrivalArea(class_3218 overworld, class_1923 arrivalChunk, int radius) {
      if (!overworld.method_27983().equals(class_1937.field_25179)) {
         return 0;
      }

      WorkQueue queue = getQueue(overworld);
      long expiresAt = overworld.method_8503().method_3780() + PENDING_LIFETIME_TICKS;
      int changedBlocks = 0;

      for (int dx = -radius; dx <= radius; dx++) {
         for (int dz = -radius; dz <= radius; dz++) {
            int chunkX = arrivalChunk.field_9181 + dx;
            int chunkZ = arrivalChunk.field_9180 + dz;
            long chunkLong = class_1923.method_8331(chunkX, chunkZ);

            if (dx == 0 && dz == 0) {
               // The centre chunk is fetched without the loaded check and is always normalized
               // here.
               class_2818 generatedArrivalChunk = overworld.method_8497(chunkX, chunkZ);
               changedBlocks += ChunkCopier.normalizeDirtAndGrass(overworld, generatedArrivalChunk);
               queue.deadlines.remove(chunkLong);
               continue;
            }

            if (overworld.method_14178().method_12123(chunkX, chunkZ)) {
               class_2818 chunk = overworld.method_14178().method_21730(chunkX, chunkZ);
               if (chunk != null) {
                  changedBlocks += ChunkCopier.normalizeDirtAndGrass(overworld, chunk);
                  // Removing the deadline turns any earlier deque entry for this chunk into a
                  // stale one that the tick handler skips.
                  queue.deadlines.remove(chunkLong);
                  continue;
               }
            }

            // Chunks not loaded yet are retried on later ticks until their deadline passes.
            Long previousDeadline = queue.deadlines.put(chunkLong, expiresAt);
            // The chunk is added to the deque only when it had no live deadline, which avoids
            // duplicates. A repeat call just pushes the existing deadline later.
            if (previousDeadline == null) {
               queue.pendingChunks.offerLast(chunkLong);
            }
         }
      }

      return changedBlocks;
   }

   private static void onWorldTick(class_3218 world) {
      if (!world.method_27983().equals(class_1937.field_25179) || world.method_18456().isEmpty()) {
         return;
      }

      WorkQueue queue = getQueue(world);
      long currentTick = world.method_8503().method_3780();
      long startedAt = System.nanoTime();
      int queueChecks = 0;
      int loadedChunksNormalized = 0;

      while (queueChecks < MAX_QUEUE_CHECKS_PER_TICK && loadedChunksNormalized < MAX_CHUNKS_PER_TICK) {
         Long chunkLong = queue.pendingChunks.pollFirst();
         if (chunkLong == null) {
            return;
         }

         queueChecks++;
         Long deadline = queue.deadlines.get(chunkLong);
         // There is no deadline because the chunk was already handled directly or had expired, so
         // this stale entry is discarded.
         if (deadline == null) {
            continue;
         }
         // The comparison is strict: a chunk queued at tick 1000 expires at 1200, is still
         // processed at 1200, and is dropped from 1201 on.
         if (currentTick > deadline) {
            queue.deadlines.remove(chunkLong);
            continue;
         }

         int chunkX = class_1923.method_8325(chunkLong);
         int chunkZ = class_1923.method_8332(chunkLong);
         if (!world.method_14178().method_12123(chunkX, chunkZ)) {
            queue.pendingChunks.offerLast(chunkLong);
            continue;
         }

         // The deadline is cleared before the chunk lookup, so a null chunk here is dropped
         // without being retried.
         queue.deadlines.remove(chunkLong);
         class_2818 chunk = world.method_14178().method_21730(chunkX, chunkZ);
         if (chunk != null) {
            ChunkCopier.normalizeDirtAndGrass(world, chunk);
            loadedChunksNormalized++;
         }

         if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
            return;
         }
      }
   }

   private static WorkQueue getQueue(class_3218 world) {
      return WORK_QUEUES.computeIfAbsent(world, ignored -> new WorkQueue());
   }

   private static final class WorkQueue {
      private final Deque<Long> pendingChunks = new ArrayDeque<>();
      private final Map<Long, Long> deadlines = new HashMap<>();
   }
}
