/*
 * Drains the EraSyncState queue into the Future2K world at the end of each server tick, within
 * fixed limits on work. Chunks flagged by syncLoadedChunk or syncFreshlyCopiedChunk are drained
 * first, one chunk at a time. After that, positions are taken from the front of the queue. A
 * position is handled only after it has been removed from the queue, and only if
 * Future2KChunkState marks its chunk as copied and the Future2K chunk is loaded. Positions that
 * fail or run out of time are put back. Syncing a position reads the overworld block, adjusts it
 * for tree regrowth, skips fire, passes it through three transforms, writes it to Future2K and
 * notifies Future2KChangeTracker. The two static sets hold flags that exist only in memory and are
 * not saved.
 */
package com.welnevel.world.sync;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.future2k.Future2KChunkState;
import com.welnevel.world.future2k.Future2KEnvironmentalRules;
import com.welnevel.world.future2k.Future2KModifier;
import com.welnevel.world.future2k.Future2KRuinProcessor;
import com.welnevel.world.future2k.Future2KSyncedRuinRules;
import com.welnevel.world.past.PlayerModificationState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;

public final class EraWorldSyncManager {
    /**
     * These are per-tick limits: positions actually handled, queue entries looked at in the
     * general pass, priority chunks checked, and 4,000,000 ns (4 ms) of wall time, all measured
     * from one start time.
     */
    private static final int MAX_POSITIONS_PER_TICK = 8;
    private static final int MAX_INSPECTIONS_PER_TICK = 64;
    private static final int MAX_PRIORITY_CHUNKS_PER_TICK = 4;
    private static final long MAX_WORK_NANOS_PER_TICK = 4_000_000L;

    /**
     * Holds chunk keys whose pending positions are drained before the general pass. A key removed
     * and then added back moves to the end of the set, so chunks that are put off rotate behind
     * the others.
     */
    private static final Set<Long> PRIORITY_CHUNKS = new LinkedHashSet<>();
    /**
     * Holds keys that are also in PRIORITY_CHUNKS. Positions in these chunks only notify
     * Future2KChangeTracker; no block is written for them.
     */
    private static final Set<Long> FRESHLY_COPIED_CHUNKS = new LinkedHashSet<>();

    private EraWorldSyncManager() {
    }

    /**
     * Both sets are static, so clearing them when the server stops keeps flags from one server run
     * from leaking into the next one in the same process.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(EraWorldSyncManager::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PRIORITY_CHUNKS.clear();
            FRESHLY_COPIED_CHUNKS.clear();
        });
    }

    /**
     * Syncs a single position right away instead of waiting for the tick drain. It does nothing
     * unless the world is the overworld, Future2K exists, the chunk is copied and loaded, and the
     * position is still queued.
     */
    public static void syncPositionIfLoaded(class_3218 overworld, class_2338 pos) {
        if (!overworld.method_27983().equals(class_1937.field_25179)) {
            return;
        }

        MinecraftServer server = overworld.method_8503();
        class_3218 future2K = server.method_3847(ModDimensions.FUTURE_2K_WORLD);

        if (future2K == null) {
            return;
        }

        long chunkKey = class_1923.method_37232(pos);
        Future2KChunkState future2KState = Future2KChunkState.get(future2K);

        if (!future2KState.isCopied(chunkKey)) {
            return;
        }

        // An arithmetic shift rounds toward negative infinity, so x = -1 falls in chunk -1 and x =
        // 17 falls in chunk 1.
        int chunkX = pos.method_10263() >> 4;
        int chunkZ = pos.method_10260() >> 4;

        if (!future2K.method_14178().method_12123(chunkX, chunkZ)) {
            return;
        }

        EraSyncState syncState = EraSyncState.get(overworld);
        long packedPosition = pos.method_10063();

        // Removing the position first claims it, so a position that is not queued is never synced
        // here and is not handled twice.
        if (!syncState.removePosition(packedPosition)) {
            return;
        }

        class_2818 future2KChunk = future2K.method_14178().method_21730(chunkX, chunkZ);

        // Once claimed, the position must be put back on every early exit, or the change would be
        // lost.
        if (future2KChunk == null) {
            syncState.restorePosition(packedPosition);
            return;
        }

        try {
            syncFuture2KPosition(overworld, future2K, future2KChunk, pos);
        } catch (Exception exception) {
            syncState.restorePosition(packedPosition);

            System.err.println(
                    "[Temporal Horizons Sync] Error synchronizing Future2K "
                            + pos.method_23854()
            );

            exception.printStackTrace();
        }
    }

    /**
     * Only flags the chunk; its positions are synced by later ticks.
     */
    public static void syncLoadedChunk(class_3218 future2K, class_2818 future2KChunk) {
        if (!future2K.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return;
        }

        PRIORITY_CHUNKS.add(future2KChunk.method_12004().method_8324());
    }

    public static void syncFreshlyCopiedChunk(class_3218 future2K, class_2818 future2KChunk) {
        if (!future2K.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return;
        }

        long chunkKey = future2KChunk.method_12004().method_8324();

        FRESHLY_COPIED_CHUNKS.add(chunkKey);
        PRIORITY_CHUNKS.add(chunkKey);
    }

    private static void onServerTick(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        class_3218 future2K = server.method_3847(ModDimensions.FUTURE_2K_WORLD);

        if (overworld == null || future2K == null) {
            return;
        }

        EraSyncState syncState = EraSyncState.get(overworld);

        // With nothing queued there is nothing to drain, so the flags are dropped. A flag set
        // while the queue is empty does not last until the next position arrives.
        if (syncState.isEmpty()) {
            PRIORITY_CHUNKS.clear();
            FRESHLY_COPIED_CHUNKS.clear();
            return;
        }

        Future2KChunkState future2KState = Future2KChunkState.get(future2K);
        long startedAt = System.nanoTime();

        int processed = processPriorityChunks(
                overworld,
                future2K,
                future2KState,
                syncState,
                startedAt
        );

        // The priority pass can use up the whole position budget on its own.
        if (processed >= MAX_POSITIONS_PER_TICK) {
            return;
        }

	// This only looks at the first 64 queued entries. Entries skipped below stay in the queue
	// untouched.
	List<Long> candidates = syncState.firstPositions(MAX_INSPECTIONS_PER_TICK);

	for (long packedPosition : candidates) {
	    if (processed >= MAX_POSITIONS_PER_TICK) {
		break;
	    }

	    if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
		break;
	    }

	    class_2338 pos = class_2338.method_10092(packedPosition);
	    long chunkKey = class_1923.method_37232(pos);

	    if (!future2KState.isCopied(chunkKey)) {
		continue;
	    }

	    int chunkX = pos.method_10263() >> 4;
	    int chunkZ = pos.method_10260() >> 4;

	    if (!future2K.method_14178().method_12123(chunkX, chunkZ)) {
		continue;
	    }

	    if (!overworld.method_14178().method_12123(chunkX, chunkZ)) {
		continue;
	    }

	    class_2818 future2KChunk = future2K.method_14178().method_21730(chunkX, chunkZ);

	    if (future2KChunk == null) {
		continue;
	    }

	    // The claim comes last, after every skip check, so skipped positions never leave the
	    // queue.
	    if (!syncState.removePosition(packedPosition)) {
		continue;
	    }

	    try {
		// Freshly copied chunks only notify the change tracker. Otherwise, a change that
		// PlayerModificationState reports as resolved is dropped without writing to Future2K.
		if (FRESHLY_COPIED_CHUNKS.contains(chunkKey)) {
		    Future2KChangeTracker.onBlockChanged(future2K, pos);
		} else if (!removeResolvedAutomaticOverworldChange(overworld, pos)) {
		    syncFuture2KPosition(overworld, future2K, future2KChunk, pos);
		}
	    } catch (Exception exception) {
		syncState.restorePosition(packedPosition);

		System.err.println(
			"[Temporal Horizons Sync] Error draining Future2K "
				+ pos.method_23854()
		);

		exception.printStackTrace();
		// The first failure ends the tick. The restored position goes back into the queue and is
		// tried on a later tick.
		return;
	    }

	    processed++;
	}
    }

    private static int processPriorityChunks(
            class_3218 overworld,
            class_3218 future2K,
            Future2KChunkState future2KState,
            EraSyncState syncState,
            long startedAt
    ) {
        if (PRIORITY_CHUNKS.isEmpty()) {
            return 0;
        }

        // A copy is needed because the loop adds keys back to PRIORITY_CHUNKS while it iterates.
        List<Long> prioritySnapshot = new ArrayList<>(PRIORITY_CHUNKS);
        int processed = 0;
        int checkedChunks = 0;

        for (long chunkKey : prioritySnapshot) {
            if (
                    processed >= MAX_POSITIONS_PER_TICK
                            || checkedChunks >= MAX_PRIORITY_CHUNKS_PER_TICK
                            || System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK
            ) {
                break;
            }

            // Each key is removed on entry. Every path that puts the chunk off adds it back, along
            // with its fresh flag if it had one.
            PRIORITY_CHUNKS.remove(chunkKey);
            boolean freshlyCopied = FRESHLY_COPIED_CHUNKS.remove(chunkKey);
            checkedChunks++;

            if (!future2KState.isCopied(chunkKey)) {
                PRIORITY_CHUNKS.add(chunkKey);

                if (freshlyCopied) {
                    FRESHLY_COPIED_CHUNKS.add(chunkKey);
                }

                continue;
            }

            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);

            if (!future2K.method_14178().method_12123(chunkX, chunkZ)) {
                PRIORITY_CHUNKS.add(chunkKey);

                if (freshlyCopied) {
                    FRESHLY_COPIED_CHUNKS.add(chunkKey);
                }

                continue;
            }

            // Freshly copied chunks don't need the overworld chunk to be loaded
            if (
                    !freshlyCopied
                            && !overworld.method_14178().method_12123(chunkX, chunkZ)
            ) {
                PRIORITY_CHUNKS.add(chunkKey);
                continue;
            }

            class_2818 future2KChunk = future2K.method_14178().method_21730(chunkX, chunkZ);

            if (future2KChunk == null) {
                PRIORITY_CHUNKS.add(chunkKey);

                if (freshlyCopied) {
                    FRESHLY_COPIED_CHUNKS.add(chunkKey);
                }

                continue;
            }

            // Only the remaining budget is taken. For example, after 5 positions are processed, at
            // most 3 more are taken from this chunk.
            List<Long> positions =
                    syncState.takePositionsForChunk(
                            chunkKey,
                            MAX_POSITIONS_PER_TICK - processed
                    );

            for (int index = 0; index < positions.size(); index++) {
                // When time runs out, the unprocessed rest, starting at this index, goes back into
                // the queue. Those positions land at the end of the chunk's set or in a new chunk
                // entry, not in their old place.
                if (System.nanoTime() - startedAt >= MAX_WORK_NANOS_PER_TICK) {
                    syncState.restorePositions(
                            positions.subList(index, positions.size())
                    );

                    PRIORITY_CHUNKS.add(chunkKey);

                    if (freshlyCopied) {
                        FRESHLY_COPIED_CHUNKS.add(chunkKey);
                    }

                    return processed;
                }

                long packedPosition = positions.get(index);
                class_2338 pos = class_2338.method_10092(packedPosition);

                try {
                    if (freshlyCopied) {
                        Future2KChangeTracker.onBlockChanged(future2K, pos);
                    } else if (!removeResolvedAutomaticOverworldChange(overworld, pos)) {
                        syncFuture2KPosition(overworld, future2K, future2KChunk, pos);
                    }

                    processed++;
                } catch (Exception exception) {
                    // The sublist starts at the failing index, so the position that threw goes
                    // back into the queue too.
                    syncState.restorePositions(
                            positions.subList(index, positions.size())
                    );

                    PRIORITY_CHUNKS.add(chunkKey);

                    if (freshlyCopied) {
                        FRESHLY_COPIED_CHUNKS.add(chunkKey);
                    }

                    System.err.println(
                            "[Temporal Horizons Sync] Error synchronizing loaded Future2K chunk "
                                    + future2KChunk.method_12004()
                    );

                    exception.printStackTrace();
                    return processed;
                }
            }

            // The chunk stays flagged while it still has queued positions beyond this tick's
            // budget.
            if (syncState.hasPositionsForChunk(chunkKey)) {
                PRIORITY_CHUNKS.add(chunkKey);

                if (freshlyCopied) {
                    FRESHLY_COPIED_CHUNKS.add(chunkKey);
                }
            }
        }

        return processed;
    }

    /**
     * Returns true when PlayerModificationState reports and removes a resolved change for the
     * block currently at the position. An unloaded overworld chunk returns false, so the caller
     * goes on to sync.
     */
    private static boolean removeResolvedAutomaticOverworldChange(
	    class_3218 overworld,
	    class_2338 pos
    ) {
	int chunkX = pos.method_10263() >> 4;
	int chunkZ = pos.method_10260() >> 4;

	if (!overworld.method_14178().method_12123(chunkX, chunkZ)) {
	    return false;
	}

	class_2680 currentState = overworld.method_8320(pos);

	return PlayerModificationState.get(overworld)
		.removeResolvedAutomaticChange(pos, currentState);
    }

    /**
     * Picks the state to write to Future2K when a recorded original or the current future block
     * carries either of two block tags. A recorded original with the first tag always wins. An
     * original with the second tag wins only when method_26215 holds for the present state. If no
     * original is recorded, a future block with either tag is kept when method_26215 holds for the
     * present state. In every other case the present overworld state is used.
     */
    private static class_2680 resolveFutureTreeRegrowthState(
            class_3218 overworld,
            class_2338 pos,
            class_2680 presentState,
            class_2680 currentFutureState
    ) {
        Optional<class_2680> originalState = PlayerModificationState.get(overworld).getOriginalState(pos);

        if (originalState.isPresent()) {
            class_2680 original = originalState.get();

            if (original.method_26164(class_3481.field_15475)) {
                return original;
            }

            if (original.method_26164(class_3481.field_15503) && presentState.method_26215()) {
                return original;
            }

            return presentState;
        }

        if (
                presentState.method_26215()
                        && (currentFutureState.method_26164(class_3481.field_15475)
                        || currentFutureState.method_26164(class_3481.field_15503))
        ) {
            return currentFutureState;
        }

        return presentState;
    }

    private static void syncFuture2KPosition(
            class_3218 overworld,
            class_3218 future2K,
            class_2818 future2KChunk,
            class_2338 pos
    ) {
	class_2680 presentState = overworld.method_8320(pos);
	// The future state is read straight from the chunk object the caller passed in, which must
	// contain this position.
	class_2680 currentFutureState = future2KChunk.method_8320(pos);

	presentState = resolveFutureTreeRegrowthState(
		overworld,
		pos,
		presentState,
		currentFutureState
	);

	// Fire is never carried across eras
	if (
		EraFireIsolation.isFire(presentState)
			|| EraFireIsolation.isFire(currentFutureState)
	) {
	    return;
	}

	// The transforms run in a fixed order, and each one receives the result of the previous one.
	class_2680 transformedState = Future2KModifier.transformSyncedBlock(pos, presentState);
	transformedState = Future2KEnvironmentalRules.transform(pos, transformedState);
	transformedState = Future2KSyncedRuinRules.transform(
		future2K,
		pos,
		transformedState
	);

	// When nothing would change, no write happens, but the tracker is still notified so it sees
	// the position as handled.
	if (currentFutureState.equals(transformedState)) {
	    Future2KChangeTracker.onBlockChanged(future2K, pos);
	    return;
	}

	boolean changed = SafeEraBlockWriter.setBlock(
		future2K,
		future2KChunk,
		pos,
		transformedState
	);

	// Ruin vegetation and dirt and grass normalisation run even when the block write reports no
	// change.
	int addedRuinVegetation =
		Future2KRuinProcessor.applyPlankVegetationAt(future2K, pos);

	int normalizedSurfaceBlocks = ChunkCopier.normalizeDirtAndGrassAround(
		future2K,
		future2KChunk,
		pos
	);

	Future2KChangeTracker.onBlockChanged(future2K, pos);

	// The chunk is flagged only if at least one of the three steps changed something.
	if (changed || normalizedSurfaceBlocks > 0 || addedRuinVegetation > 0) {
	    future2KChunk.method_12008(true);
	}
    }
}
