/*
 * Runs a per-dimension, paced job that prepares chunks with a registered initializer and sends
 * each finished chunk to nearby players. registerEra stores a strategy per dimension key and hooks
 * the world tick once. enqueue and prepareArrivalChunk feed a per-world set of packed chunk
 * positions. onWorldTick drains that set nearest-player-first, within a chunk count and a time
 * budget, and puts unfinished chunks back at the end. A chunk counts as finished only when the
 * strategy's completion check says so, and only then is it sent.
 */
package com.welnevel.world.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2672;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public final class EraChunkInitializationManager {

   /**
    * At most this many chunks are initialized per run; chunk positions that resolve to a null
    * chunk do not count toward it.
    */
   private static final int MAX_CHUNKS_PER_TICK = 4;
   /**
    * Caps how many queue entries one nearest-chunk search looks at. Entries past this point in
    * insertion order are not considered on that call.
    */
   private static final int MAX_QUEUE_CHECKS_PER_ATTEMPT = 4096;
   /**
    * 24 ms budget, checked only after a chunk is processed, so one slow chunk can overrun it.
    */
   private static final long MAX_WORK_NANOS_PER_TICK = 24_000_000L;

   private static final Map<class_5321<class_1937>, Strategy> STRATEGIES = new HashMap<>();
   /**
    * Weak keys let a world's queue be dropped once nothing else holds the world.
    */
   private static final Map<class_3218, WorkQueue> WORK_QUEUES = new WeakHashMap<>();
   private static boolean tickListenerRegistered;

   private EraChunkInitializationManager() {
   }

   /**
    * Synchronized so the shared flag and map are not updated by two callers at once. Registering
    * the same dimension again replaces its strategy. A ticksBetweenChunks of 0 or less is clamped
    * to 1, which means work runs every tick.
    */
   public static synchronized void registerEra(
         class_5321<class_1937> dimension,
         int ticksBetweenChunks,
         ChunkInitializer initializer,
         CompletionCheck completionCheck
   ) {
      STRATEGIES.put(dimension, new Strategy(Math.max(1, ticksBetweenChunks), initializer, completionCheck));
      if (!tickListenerRegistered) {
         ServerTickEvents.END_WORLD_TICK.register(EraChunkInitializationManager::onWorldTick);
         tickListenerRegistered = true;
      }
   }

   /**
    * Positions for dimensions without a strategy are ignored. The LinkedHashSet drops duplicates
    * and keeps first-insertion order.
    */
   public static void enqueue(class_3218 world, class_2818 chunk) {
      if (!STRATEGIES.containsKey(world.method_27983())) {
         return;
      }

      getQueue(world).pendingChunks.add(chunk.method_12004().method_8324());
   }

   /**
    * Initializes one chunk right away instead of waiting for the tick, and returns whether the
    * completion check passed. The chunk is first removed from the pending set so the tick does not
    * process it too. If it is unfinished, it is re-added at the end of the set.
    */
   public static boolean prepareArrivalChunk(class_3218 world, class_1923 chunkPos) {
      Strategy strategy = STRATEGIES.get(world.method_27983());
      if (strategy == null) {
         return false;
      }

      class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
      long chunkLong = chunk.method_12004().method_8324();
      WorkQueue queue = getQueue(world);
      queue.pendingChunks.remove(chunkLong);

      strategy.initializer.initialize(world, chunk);
      boolean complete = strategy.completionCheck.isComplete(world, chunkLong);
      if (complete) {
         sendChunkToTrackingPlayers(world, chunk);
      } else {
         queue.pendingChunks.add(chunkLong);
      }

      return complete;
   }

   private static void onWorldTick(class_3218 world) {
      Strategy strategy = STRATEGIES.get(world.method_27983());
      if (strategy == null || world.method_18456().isEmpty()) {
         return;
      }

      WorkQueue queue = getQueue(world);
      // Work runs only once every ticksBetweenChunks ticks.
      if (++queue.ticksSinceLastRun < strategy.ticksBetweenChunks) {
         return;
      }
      queue.ticksSinceLastRun = 0;
      long startedAt = System.nanoTime();
      int attemptedChunks = 0;
      // Unfinished chunks are held here rather than re-added at once. Otherwise
      // takeNearestLoadedChunk would keep picking the same nearest chunk within this run.
      List<Long> retryNextTick = new ArrayList<>();

      try {
         while (attemptedChunks < MAX_CHUNKS_PER_TICK) {
            Long chunkLong = takeNearestLoadedChunk(world, queue);
            if (chunkLong == null) {
               break;
            }

            int chunkX = class_1923.method_8325(chunkLong);
            int chunkZ = class_1923.method_8332(chunkLong);
            class_2818 chunk = world.method_14178().method_21730(chunkX, chunkZ);
            // The position was already removed from the set, so a null chunk is dropped, not
            // retried.
            if (chunk == null) {
               continue;
            }

            strategy.initializer.initialize(world, chunk);
            attemptedChunks++;
            if (strategy.completionCheck.isComplete(world, chunkLong)) {
               sendChunkToTrackingPlayers(world, chunk);
            } else {
               retryNextTick.add(chunkLong);
            }

            if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
               break;
            }
         }
      } finally {
         // Unfinished chunks go back into the queue for a later tick.
         queue.pendingChunks.addAll(retryNextTick);
      }
   }

   /**
    * Scans up to 4096 entries in insertion order. Entries whose chunk is no longer loaded are
    * removed along the way. It keeps the entry closest to any player, and on a tie the earlier
    * entry wins because the comparison is strict. A distance of 0 ends the scan early. The chosen
    * entry is removed only after iteration, which avoids changing the set mid-loop. It returns
    * null when nothing loaded was found.
    */
   private static Long takeNearestLoadedChunk(class_3218 world, WorkQueue queue) {
      if (queue.pendingChunks.isEmpty()) {
         return null;
      }

      Long bestChunk = null;
      int bestDistance = Integer.MAX_VALUE;
      int inspected = 0;
      Iterator<Long> iterator = queue.pendingChunks.iterator();
      while (iterator.hasNext() && inspected < MAX_QUEUE_CHECKS_PER_ATTEMPT) {
         long chunkLong = iterator.next();
         inspected++;

         int chunkX = class_1923.method_8325(chunkLong);
         int chunkZ = class_1923.method_8332(chunkLong);
         // Chunks that are no longer loaded are dropped from the queue.
         if (!world.method_14178().method_12123(chunkX, chunkZ)) {
            iterator.remove();
            continue;
         }

         int distance = distanceToNearestPlayer(world, chunkX, chunkZ);
         if (distance < bestDistance) {
            bestDistance = distance;
            bestChunk = chunkLong;
            if (distance == 0) {
               break;
            }
         }
      }

      if (bestChunk != null) {
         queue.pendingChunks.remove(bestChunk);
      }

      return bestChunk;
   }

   /**
    * Uses Chebyshev distance in chunks. A player in chunk (3,5) and a target at (0,1) give
    * max(3,4) = 4. With no players, the result is Integer.MAX_VALUE.
    */
   private static int distanceToNearestPlayer(class_3218 world, int chunkX, int chunkZ) {
      int nearest = Integer.MAX_VALUE;
      for (class_3222 player : world.method_18456()) {
         class_1923 playerChunk = player.method_31476();
         int distance = Math.max(
               Math.abs(playerChunk.field_9181 - chunkX),
               Math.abs(playerChunk.field_9180 - chunkZ)
         );
         nearest = Math.min(nearest, distance);
      }
      return nearest;
   }

   /**
    * The packet is built once and sent to every player whose chunk lies within a square of
    * half-width view distance + 1. With view distance 10, a player in chunk (0,0) receives chunk
    * (11,-11) but not (12,0).
    */
   private static void sendChunkToTrackingPlayers(class_3218 world, class_2818 chunk) {
      if (world.method_18456().isEmpty()) {
         return;
      }

      int viewDistance = world.method_8503().method_3760().method_14568() + 1;
      class_1923 chunkPos = chunk.method_12004();
      class_2672 packet = new class_2672(chunk, world.method_14178().method_17293(), null, null);
      for (class_3222 player : world.method_18456()) {
         class_1923 playerChunk = player.method_31476();
         if (Math.abs(playerChunk.field_9181 - chunkPos.field_9181) <= viewDistance
               && Math.abs(playerChunk.field_9180 - chunkPos.field_9180) <= viewDistance) {
            player.field_13987.method_14364(packet);
         }
      }
   }

   private static WorkQueue getQueue(class_3218 world) {
      return WORK_QUEUES.computeIfAbsent(world, ignored -> new WorkQueue());
   }

   private record Strategy(
         int ticksBetweenChunks,
         ChunkInitializer initializer,
         CompletionCheck completionCheck
   ) {
   }

   private static final class WorkQueue {
      private final Set<Long> pendingChunks = new LinkedHashSet<>();
      private int ticksSinceLastRun;
   }

   @FunctionalInterface
   public interface ChunkInitializer {
      void initialize(class_3218 world, class_2818 chunk);
   }

   @FunctionalInterface
   public interface CompletionCheck {
      boolean isComplete(class_3218 world, long chunkLong);
   }
}
