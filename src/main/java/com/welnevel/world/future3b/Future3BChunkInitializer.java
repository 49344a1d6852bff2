/*
 * Brings a future3b chunk into its final state by deriving it from the chunk at the same
 * coordinates in FUTURE_400K_WORLD. ensureInitialized first reads the persisted flags in
 * Future3BChunkState. A chunk that is already finished only gets path cleanup and a content check,
 * and one that fails the check is flagged and rebuilt. A rebuild makes sure the source chunk is
 * copied and ruined, snapshots local player edits, copies and modifies the blocks, removes
 * structures, clears entities and restores the snapshot. It then recomputes heightmaps and
 * lighting and finally sets the flags. getOrBuildMineralizedLogIndex lazily rebuilds each chunk's
 * mineralized-log index by comparing the two chunks.
 */
package com.welnevel.world.future3b;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.copy.FutureChunkInitializer;
import com.welnevel.world.copy.FutureChunkState;
import com.welnevel.world.future400k.Future400kRuinManager;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.past.PlayerModificationState;
import com.welnevel.world.path.EraPathCleanup;
import com.welnevel.world.sync.EraFireIsolation;
import com.welnevel.world.sync.Future3bChangeTracker;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class Future3BChunkInitializer {
    // Guards against re-entrant initialization of the same chunk.
    private static final Set<Long> INITIALIZING_CHUNKS = new HashSet<>();
    /**
     * Y level treated as the old water surface: columns whose top is at or below it have their
     * lighting checked at this height in repairLegacyWaterlineLightingIfNeeded.
     */
    private static final int LEGACY_WATER_SURFACE_Y = 62;

    private Future3BChunkInitializer() {
    }

    /**
     * Returns early when the chunk is finished and valid, when a call for the same key is already
     * running, when either dimension is missing, or when the source chunk is still not copied or
     * ruined. Only a full run sets the transformed and cleanup flags and clears the pending flag,
     * so any early return leaves the chunk to be retried on a later call.
     */
    public static void ensureInitialized(class_3218 future3BWorld, class_2818 future3BChunk) {
        long chunkKey = future3BChunk.method_12004().method_8324();
        Future3BChunkState chunkState = Future3BChunkState.get(future3BWorld);

        boolean rebuildPending = chunkState.isRebuildPending(chunkKey);

        // Fast path for a chunk whose flags say it is finished: only upkeep runs. Path cleanup
        // goes first, so the validity check sees the chunk after path replacement.
        if (!rebuildPending && chunkState.isTransformed(chunkKey) && chunkState.isStructureCleanupUpdated(chunkKey)) {
            applyPathCleanup(future3BWorld, future3BChunk);
            if (isChunkContentValid(future3BWorld, future3BChunk)) {
                repairLegacyWaterlineLightingIfNeeded(future3BWorld, future3BChunk);
                return;
            }
            // The pending flag is persisted, so a rebuild is still forced on a later call if this
            // one stops early below.
            chunkState.markRebuildPending(chunkKey);
            rebuildPending = true;
            System.out.println("[WelneVel Future3B] Repairing incomplete chunk " + future3BChunk.method_12004());
        }

        // A nested or repeated call for a key that is already being built returns without work.
        // The finally block releases the key on every exit path.
        if (!INITIALIZING_CHUNKS.add(chunkKey)) {
            return;
        }

        try {
            // Dropping the transformed, cleanup and mineralized-log entries forces the full
            // rebuild below. The pending flag itself survives remove and is cleared only after
            // success.
            if (rebuildPending) {
                chunkState.remove(chunkKey);
            }

            class_3218 overworld = future3BWorld.method_8503().method_30002();
            class_3218 future400kWorld = future3BWorld.method_8503().method_3847(ModDimensions.FUTURE_400K_WORLD);
            if (overworld == null || future400kWorld == null) {
                return;
            }

            // Reaching here while transformed means the rebuild was not requested and only the
            // structure cleanup flag was missing, so the migration runs instead of a full copy.
            if (chunkState.isTransformed(chunkKey)) {
                applyOneTimeStructureCleanup(overworld, future400kWorld, future3BWorld, future3BChunk, chunkState, chunkKey);
                return;
            }

            int chunkX = future3BChunk.method_12004().field_9181;
            int chunkZ = future3BChunk.method_12004().field_9180;

            FutureChunkState sourceState = FutureChunkState.get(future400kWorld);
            class_2818 future400kChunk = future400kWorld.method_8497(chunkX, chunkZ);
            // The source chunk's initializer runs when either flag is missing, and the flags are
            // read again afterwards because that call may have set them.
            if (!sourceState.isCopied(chunkKey) || !sourceState.isRuined(chunkKey)) {
                FutureChunkInitializer.ensureInitialized(future400kWorld, future400kChunk);
            }
            if (!sourceState.isCopied(chunkKey)) {
                return;
            }

            // The chunk was copied but not ruined, so the ruin manager runs directly. A false
            // result leaves this chunk untouched for a later attempt.
            if (!sourceState.isRuined(chunkKey)) {
                if (!Future400kRuinManager.ensureProcessed(future400kWorld, future400kChunk)) {
                    return;
                }
            }

            PlayerModificationState modificationState = PlayerModificationState.getFuture400k(future400kWorld);
            PlayerModificationState localModificationState = PlayerModificationState.getFuture3B(future3BWorld);
            // The snapshot is taken before copyAndApply overwrites the blocks. It captures the
            // current block at each position in this dimension's player record, so those edits can
            // be put back after the rebuild.
            Map<Long, class_2680> localPlayerSnapshot = snapshotLocalPlayerChanges(future3BChunk, localModificationState);
            Future3BModifier.Result modifierResult = Future3BModifier.copyAndApply(future400kChunk, future3BChunk, modificationState);
            // The modifier reports where it mineralized logs, and that becomes the chunk's index
            // directly, so getOrBuildMineralizedLogIndex finds it stored and skips its scan.
            chunkState.replaceMineralizedLogs(chunkKey, modifierResult.mineralizedLogPositions());
            Future3BStructureRemover.apply(overworld, future3BChunk, modificationState, localModificationState);
            // Heightmaps are recomputed after the bulk block changes, and again below only if the
            // restore wrote any block.
            populateHeightmaps(future3BChunk);
            Future3BEntityManager.clearExistingEntities(future3BWorld, future3BChunk);
            applyPathCleanup(future3BWorld, future3BChunk);
            int restoredLocalChanges = restoreLocalPlayerChanges(future3BChunk, localPlayerSnapshot);
            if (restoredLocalChanges > 0) {
                populateHeightmaps(future3BChunk);
            }
            // A full relight from scratch, rather than the incremental relight used by the smaller
            // cleanups, because the whole chunk was rewritten.
            EraLightingManager.relightChunkFromScratch(future3BWorld, future3BChunk);

            // The flags are set only after every step has run, so an exception or early return
            // above keeps the chunk eligible for a retry.
            chunkState.markTransformed(chunkKey);
            chunkState.markStructureCleanupUpdated(chunkKey);
            chunkState.clearRebuildPending(chunkKey);
            Future3bChangeTracker.onChunkRebuilt(future3BWorld, future3BChunk.method_12004());
            future3BChunk.method_12008(true);
        } finally {
            INITIALIZING_CHUNKS.remove(chunkKey);
        }
    }

    /**
     * When an index exists, returns an immutable copy of it. Otherwise it rebuilds the index by
     * comparing this chunk with the source chunk, stores it and returns the stored copy. An empty
     * set is returned, with nothing stored, when the 400k dimension is absent or the source chunk
     * is still not both copied and ruined.
     */
    public static Set<Long> getOrBuildMineralizedLogIndex(class_3218 future3BWorld, class_2818 future3BChunk) {
        long chunkKey = future3BChunk.method_12004().method_8324();
        Future3BChunkState chunkState = Future3BChunkState.get(future3BWorld);
        if (chunkState.hasMineralizedLogIndex(chunkKey)) {
            return chunkState.getMineralizedLogs(chunkKey);
        }

        class_3218 future400kWorld = future3BWorld.method_8503().method_3847(ModDimensions.FUTURE_400K_WORLD);
        if (future400kWorld == null) {
            return Set.of();
        }

        class_2818 future400kChunk = future400kWorld.method_8497(future3BChunk.method_12004().field_9181, future3BChunk.method_12004().field_9180);
        FutureChunkState sourceState = FutureChunkState.get(future400kWorld);
        if (!sourceState.isCopied(chunkKey) || !sourceState.isRuined(chunkKey)) {
            FutureChunkInitializer.ensureInitialized(future400kWorld, future400kChunk);
        }
        if (!sourceState.isCopied(chunkKey) || !sourceState.isRuined(chunkKey)) {
            return Set.of();
        }

        // Collect positions that hold the mineralized block here and a normal tree log in the source chunk.
        Set<Long> positions = new HashSet<>();
        var sourceSections = future400kChunk.method_12006();
        var futureSections = future3BChunk.method_12006();
        // Sections are paired by array index, and both blocks of a pair are read at one world Y
        // computed from this chunk's bottom. Taking the shorter length keeps both array reads in
        // range.
        int sectionCount = Math.min(sourceSections.length, futureSections.length);
        int bottomY = future3BChunk.method_31607();
        int startX = future3BChunk.method_12004().method_8326();
        int startZ = future3BChunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            var sourceSection = sourceSections[sectionIndex];
            var futureSection = futureSections[sectionIndex];
            // A section-wide any-match test skips sections that hold no mineralized block before
            // the 16x16x16 scan.
            if (sourceSection == null || futureSection == null
                    || !futureSection.method_19523(state -> state.method_27852(class_2246.field_23151))) {
                continue;
            }

            // For example, with bottomY -64, section index 5 starts at -64 + 5 * 16 = 16.
            int sectionStartY = bottomY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = startX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 futureState = futureSection.method_12254(localX, localY, localZ);
                        if (!futureState.method_27852(class_2246.field_23151)) {
                            continue;
                        }
                        class_2680 sourceBlock = sourceSection.method_12254(localX, localY, localZ);
                        if (Future3BBlockRules.isNormalTreeLog(sourceBlock)) {
                            pos.method_10103(worldX, worldY, startZ + localZ);
                            // Positions are stored packed into a long, the same key form that the
                            // player modification maps use.
                            positions.add(pos.method_10063());
                        }
                    }
                }
            }
        }

        // The index is stored even when empty, so hasMineralizedLogIndex is true afterwards and
        // later calls skip the scan.
        chunkState.replaceMineralizedLogs(chunkKey, positions);
        return chunkState.getMineralizedLogs(chunkKey);
    }

    /**
     * Runs at most once per chunk because the cleanup flag is checked first. migrateAndApply
     * brings an already transformed chunk up to the current structure removal. Heightmaps,
     * incremental lighting and the change tracker are updated only if it changed blocks, while the
     * cleanup flag and the save mark are set either way.
     */
    private static void applyOneTimeStructureCleanup(class_3218 overworld, class_3218 future400kWorld, class_3218 future3BWorld, class_2818 future3BChunk, Future3BChunkState chunkState, long chunkKey) {
        if (chunkState.isStructureCleanupUpdated(chunkKey)) {
            return;
        }

        PlayerModificationState modificationState = PlayerModificationState.getFuture400k(future400kWorld);
        PlayerModificationState localModificationState = PlayerModificationState.getFuture3B(future3BWorld);
        int changedBlocks = Future3BStructureRemover.migrateAndApply(overworld, future3BChunk, modificationState, localModificationState);
        if (changedBlocks > 0) {
            populateHeightmaps(future3BChunk);
            EraLightingManager.relightChunk(future3BWorld, future3BChunk);
            Future3bChangeTracker.onChunkRebuilt(future3BWorld, future3BChunk.method_12004());
        }
        chunkState.markStructureCleanupUpdated(chunkKey);
        future3BChunk.method_12008(true);
    }

    /**
     * Runs EraPathCleanup.replacePaths with one fixed replacement block state. On any change it
     * refreshes heightmaps, relights incrementally and notifies the change tracker.
     */
    private static void applyPathCleanup(class_3218 world, class_2818 chunk) {
        int changed = EraPathCleanup.replacePaths(world, chunk, class_2246.field_10253.method_9564());
        if (changed > 0) {
            populateHeightmaps(chunk);
            EraLightingManager.relightChunk(world, chunk);
            Future3bChangeTracker.onChunkRebuilt(world, chunk.method_12004());
        }
    }

    /**
     * Returns false at the first block that is neither a valid final state nor fire. A block is
     * exempt if this dimension's player record lists its position, or if the 400k record lists it
     * and the block equals what transformPlayerModifiedBlock yields there. A missing 400k
     * dimension just means there are no upstream exemptions.
     */
    private static boolean isChunkContentValid(class_3218 world, class_2818 chunk) {
        Map<Long, class_2680> localPlayerChanges = PlayerModificationState.getFuture3B(world).getChunkModifications(chunk.method_12004());
        class_3218 future400kWorld = world.method_8503().method_3847(ModDimensions.FUTURE_400K_WORLD);
        Map<Long, class_2680> upstreamPlayerChanges = future400kWorld == null
                ? Map.of()
                : PlayerModificationState.getFuture400k(future400kWorld).getChunkModifications(chunk.method_12004());
        var sections = chunk.method_12006();
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            var section = sections[sectionIndex];
            if (section == null || !section.method_19523(state -> !Future3BBlockRules.isValidFinalState(state) && !EraFireIsolation.isFire(state))) {
                continue;
            }

            int sectionStartY = bottomY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = startX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        if (Future3BBlockRules.isValidFinalState(state) || EraFireIsolation.isFire(state)) {
                            continue;
                        }

                        pos.method_10103(worldX, worldY, startZ + localZ);
                        long packedPos = pos.method_10063();
                        if (localPlayerChanges.containsKey(packedPos)) {
                            continue;
                        }

                        if (upstreamPlayerChanges.containsKey(packedPos)) {
                            // The transform is given the block already present, so an exempt block
                            // must be one the transform maps to itself at these coordinates.
                            class_2680 expectedPlayerState = Future3BBlockRules.transformPlayerModifiedBlock(
                                    state,
                                    worldX,
                                    worldY,
                                    startZ + localZ
                            );
                            if (expectedPlayerState.equals(state)) {
                                continue;
                            }
                        }

                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Records the block now in the chunk at each tracked position, not the recorded state. Returns
     * an unmodifiable empty map when nothing is tracked.
     */
    private static Map<Long, class_2680> snapshotLocalPlayerChanges(class_2818 chunk, PlayerModificationState localModificationState) {
        Map<Long, class_2680> tracked = localModificationState.getChunkModifications(chunk.method_12004());
        if (tracked.isEmpty()) {
            return Map.of();
        }

        Map<Long, class_2680> snapshot = new HashMap<>(tracked.size());
        for (long packedPos : tracked.keySet()) {
            class_2338 pos = class_2338.method_10092(packedPos);
            snapshot.put(packedPos, chunk.method_8320(pos));
        }
        return snapshot;
    }

    /**
     * Writes back each snapshot block that differs from the chunk's current block and counts the
     * writes. For example, three entries of which one still matches gives 2. Only a nonzero count
     * marks the chunk for saving.
     */
    private static int restoreLocalPlayerChanges(class_2818 chunk, Map<Long, class_2680> snapshot) {
        if (snapshot.isEmpty()) {
            return 0;
        }

        int restored = 0;
        for (Map.Entry<Long, class_2680> entry : snapshot.entrySet()) {
            class_2338 pos = class_2338.method_10092(entry.getKey());
            class_2680 targetState = entry.getValue();
            if (chunk.method_8320(pos).equals(targetState)) {
                continue;
            }
            chunk.method_12010(pos, targetState, false);
            restored++;
        }
        if (restored > 0) {
            chunk.method_12008(true);
        }
        return restored;
    }

    /**
     * Checks each column whose height for the first heightmap type is at or below
     * LEGACY_WATER_SURFACE_Y. If the block at that Y is air with a light level of the queried type
     * below 15, the whole chunk is relit from scratch once and the scan stops. For example, a
     * column at 60 is checked at Y 62, while one at 70 is skipped.
     */
    private static void repairLegacyWaterlineLightingIfNeeded(class_3218 world, class_2818 chunk) {
        if (!chunk.method_39295(class_2902.class_2903.field_13202)) {
            return;
        }

        class_2338.class_2339 pos = new class_2338.class_2339();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int surfaceY = chunk.method_12005(class_2902.class_2903.field_13202, localX, localZ);
                if (surfaceY > LEGACY_WATER_SURFACE_Y) {
                    continue;
                }

                pos.method_10103(startX + localX, LEGACY_WATER_SURFACE_Y, startZ + localZ);
                if (chunk.method_8320(pos).method_26215() && world.method_8314(class_1944.field_9284, pos) < 15) {
                    EraLightingManager.relightChunkFromScratch(world, chunk);
                    return;
                }
            }
        }
    }

    /**
     * Recomputes the four listed heightmap types together. Every block-changing path in this class
     * calls it before relighting.
     */
    private static void populateHeightmaps(class_2818 chunk) {
        class_2902.method_16684(chunk, EnumSet.of(
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
        ));
    }

}
