/*
 * Turns each loaded chunk of the past world into its derived form once, tracking progress per
 * chunk key in Past1BChunkState. An untransformed chunk is copied from the matching chunk of the
 * class_1937.field_25179 world, rewritten by Past1BModifier, stripped of structures and village
 * platforms, given fresh heightmaps and light, cleared of disallowed entities, and marked with
 * every flag. A transformed chunk is checked once against its source: if too much expected
 * field_10382 is missing, its flags are dropped and the same call rebuilds it. Otherwise each
 * one-time pass runs only while its own flag is unset, then sets it.
 */
package com.welnevel.world.past1b;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.structure.EraStructureRemover;
import com.welnevel.world.structure.VillagePlatformRemover;

import java.util.EnumSet;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class Past1BChunkInitializer {
    /**
     * Upper of the two layers sampled by isClearlyIncomplete; the lower one is the literal 80.
     */
    private static final int SEA_LEVEL = 100;

    private Past1BChunkInitializer() {
    }

    /**
     * Returns with no change when the server has no source world, so the chunk stays untransformed
     * and is handled again on its next load, since Past1BChunkLoader calls this on every load.
     */
    public static void ensureInitialized(class_3218 past1BWorld, class_2818 past1BChunk) {
        // This long is the single key for every per-chunk flag in Past1BChunkState, so all checks
        // and marks below must use it.
        long chunkKey = past1BChunk.method_12004().method_8324();
        Past1BChunkState chunkState = Past1BChunkState.get(past1BWorld);
        class_3218 sourceWorld = past1BWorld.method_8503().method_3847(class_1937.field_25179);
        if (sourceWorld == null) {
            return;
        }

        int chunkX = past1BChunk.method_12004().field_9181;
        int chunkZ = past1BChunk.method_12004().field_9180;
        class_2818 sourceChunk = null;

        if (!chunkState.isTransformed(chunkKey) || chunkState.isValidated(chunkKey)) {
            // No pre-validation needed for new chunks or already validated chunks.
        } else {
            // The source chunk fetched here is kept in sourceChunk, so a rebuild later in this
            // call does not fetch it a second time.
            sourceChunk = sourceWorld.method_8497(chunkX, chunkZ);
            if (isClearlyIncomplete(sourceChunk, past1BChunk, Past1BModificationState.get(past1BWorld))) {
                // Dropping every flag makes isTransformed false, so the check below is skipped and
                // the same call falls through to a full rebuild.
                chunkState.remove(chunkKey);
            } else {
                // Once marked, the chunk is never sampled again, even if its blocks change later.
                chunkState.markValidated(chunkKey);
            }
        }

        // Each one-time pass returns at once when its flag is set. That is the case for every
        // chunk rebuilt below, since the rebuild sets all flags, so these passes only do work on
        // chunks whose flags were set before that pass's flag was.
        if (chunkState.isTransformed(chunkKey)) {
            applyOneTimeSeaLevel100Migration(sourceWorld, past1BWorld, past1BChunk, chunkState, chunkKey);
            applyOneTimeProduceCleanup(sourceWorld, past1BWorld, past1BChunk, chunkState, chunkKey);
            applyOneTimeStructureCleanup(sourceWorld, past1BWorld, past1BChunk, chunkState, chunkKey);
            applyOneTimeVillagePlatformCleanup(sourceWorld, past1BWorld, past1BChunk, chunkState, chunkKey);
            applyOneTimeLavaCleanup(past1BWorld, past1BChunk, chunkState, chunkKey);
            applyOneTimeGrassWaterCleanup(sourceWorld, past1BWorld, past1BChunk, chunkState, chunkKey);
            // Returning here keeps an already transformed chunk from being copied over from its
            // source again.
            return;
        }

        if (sourceChunk == null) {
            sourceChunk = sourceWorld.method_8497(chunkX, chunkZ);
        }

        // The block copy comes first and the heightmaps and relight come after every block change,
        // so both are computed from the final blocks.
        ChunkCopier.copy(sourceChunk, past1BChunk);
        Past1BModifier.apply(sourceWorld, sourceChunk, past1BChunk);
        EraStructureRemover.apply(sourceWorld, past1BChunk, EraStructureRemover.EraMode.PAST1B);
        Past1BModificationState modificationState = Past1BModificationState.get(past1BWorld);
        // The changed-block count is not needed here, because heightmaps and light are rebuilt
        // below whatever it is.
        removeVillagePlatformsCompletely(sourceWorld, past1BChunk, modificationState);
        populateHeightmaps(past1BChunk);
        EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        // Runs after the blocks are final, removing entities in the chunk that isAllowedEntity
        // rejects.
        Past1BEntityManager.clearExistingEntities(past1BWorld, past1BChunk);
        // All eight flags are set together, so a later load skips both the validation sampling and
        // every one-time pass for this chunk.
        chunkState.markTransformed(chunkKey);
        chunkState.markProduceCleanupUpdated(chunkKey);
        chunkState.markValidated(chunkKey);
        chunkState.markStructureCleanupUpdated(chunkKey);
        chunkState.markVillagePlatformCleanupUpdated(chunkKey);
        chunkState.markLavaCleanupUpdated(chunkKey);
        chunkState.markGrassWaterCleanupUpdated(chunkKey);
        chunkState.markSeaLevel100MigrationUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Samples two full layers, y 80 and SEA_LEVEL, 512 positions in all. It counts where the block
     * rules expect field_10382 and where the past chunk lacks it, leaving out the positions the
     * player changed. Example: 100 expected and 51 missing gives true, 50 missing gives false. With
     * 63 or fewer expected it is always false.
     */
    private static boolean isClearlyIncomplete(class_2818 sourceChunk, class_2818 past1BChunk, Past1BModificationState modificationState) {
        int expectedWater = 0;
        int missingWater = 0;

        // Block coordinates of the chunk's corner; adding localX and localZ from 0 to 15 covers
        // each column of the chunk.
        int startX = sourceChunk.method_12004().method_8326();
        int startZ = sourceChunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();

        int[] sampleHeights = {80, SEA_LEVEL};
        for (int sampleY : sampleHeights) {
            for (int localX = 0; localX < 16; localX++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    // One mutable position is reused for all 512 samples instead of allocating a
                    // new one each time.
                    pos.method_10103(startX + localX, sampleY, startZ + localZ);
                    class_2680 sourceState = sourceChunk.method_8320(pos);
                    // The expected block comes from the source chunk's block at the same spot, run
                    // through Past1BBlockRules.transformNaturalBlock with the sampled height, not
                    // from any stored copy.
                    class_2680 expectedState = Past1BBlockRules.transformNaturalBlock(sourceState, sampleY);
                    if (expectedState.method_27852(class_2246.field_10382) && !modificationState.hasModification(pos)) {
                        expectedWater++;
                        if (!past1BChunk.method_8320(pos).method_27852(class_2246.field_10382)) {
                            missingWater++;
                        }
                    }
                }
            }
        }

        // Incomplete when enough water is expected and more than half of it is missing.
        return expectedWater >= 64 && missingWater * 2 > expectedWater;
    }

    /**
     * Runs migrateSeaLevelFrom120To100 once per chunk, passing modificationState::hasModification
     * as a position test. Heightmaps and light are rebuilt only when blocks changed, but the flag
     * and method_12008(true) are set either way, so a chunk with nothing to change is not checked
     * again. The later one-time passes follow the same pattern.
     */
    private static void applyOneTimeSeaLevel100Migration(class_3218 sourceWorld, class_3218 past1BWorld, class_2818 past1BChunk, Past1BChunkState chunkState, long chunkKey) {
        if (chunkState.isSeaLevel100MigrationUpdated(chunkKey)) {
            return;
        }
        // Each pass fetches the source chunk for itself at the past chunk's coordinates.
        class_2818 sourceChunk = sourceWorld.method_8497(past1BChunk.method_12004().field_9181, past1BChunk.method_12004().field_9180);
        Past1BModificationState modificationState = Past1BModificationState.get(past1BWorld);
        int changedBlocks = Past1BModifier.migrateSeaLevelFrom120To100(sourceWorld, sourceChunk, past1BChunk, modificationState::hasModification);
        if (changedBlocks > 0) {
            populateHeightmaps(past1BChunk);
            EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        }
        chunkState.markSeaLevel100MigrationUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Same pattern as the sea level pass, but Past1BProduceCleanup receives only the two chunks
     * and no modification test.
     */
    private static void applyOneTimeProduceCleanup(class_3218 sourceWorld, class_3218 past1BWorld, class_2818 past1BChunk, Past1BChunkState chunkState, long chunkKey) {
        if (chunkState.isProduceCleanupUpdated(chunkKey)) {
            return;
        }
        class_2818 sourceChunk = sourceWorld.method_8497(past1BChunk.method_12004().field_9181, past1BChunk.method_12004().field_9180);
        int removedProduce = Past1BProduceCleanup.apply(sourceChunk, past1BChunk);
        if (removedProduce > 0) {
            populateHeightmaps(past1BChunk);
            EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        }
        chunkState.markProduceCleanupUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Works from the past chunk alone, with no source chunk and no modification test.
     */
    private static void applyOneTimeLavaCleanup(class_3218 past1BWorld, class_2818 past1BChunk, Past1BChunkState chunkState, long chunkKey) {
        if (chunkState.isLavaCleanupUpdated(chunkKey)) {
            return;
        }
        int changedBlocks = Past1BLavaCleanup.apply(past1BChunk);
        if (changedBlocks > 0) {
            populateHeightmaps(past1BChunk);
            EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        }
        chunkState.markLavaCleanupUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Same pattern as the sea level pass, using migrateGrassThresholdTo99 with the modification
     * test.
     */
    private static void applyOneTimeGrassWaterCleanup(class_3218 sourceWorld, class_3218 past1BWorld, class_2818 past1BChunk, Past1BChunkState chunkState, long chunkKey) {
        if (chunkState.isGrassWaterCleanupUpdated(chunkKey)) {
            return;
        }
        class_2818 sourceChunk = sourceWorld.method_8497(past1BChunk.method_12004().field_9181, past1BChunk.method_12004().field_9180);
        Past1BModificationState modificationState = Past1BModificationState.get(past1BWorld);
        int changedBlocks = Past1BModifier.migrateGrassThresholdTo99(sourceWorld, sourceChunk, past1BChunk, modificationState::hasModification);
        if (changedBlocks > 0) {
            populateHeightmaps(past1BChunk);
            EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        }
        chunkState.markGrassWaterCleanupUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Uses migrateAndApply with the modification test, where a fresh rebuild calls plain apply
     * without one.
     */
    private static void applyOneTimeStructureCleanup(class_3218 sourceWorld, class_3218 past1BWorld, class_2818 past1BChunk, Past1BChunkState chunkState, long chunkKey) {
        if (chunkState.isStructureCleanupUpdated(chunkKey)) {
            return;
        }
        Past1BModificationState modificationState = Past1BModificationState.get(past1BWorld);
        int changedBlocks = EraStructureRemover.migrateAndApply(sourceWorld, past1BChunk, EraStructureRemover.EraMode.PAST1B, modificationState::hasModification);
        if (changedBlocks > 0) {
            populateHeightmaps(past1BChunk);
            EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        }
        chunkState.markStructureCleanupUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Repeats VillagePlatformRemover.apply until a pass changes nothing, for at most 8 passes, and
     * returns the summed count. Example: passes changing 40, 12 and 0 blocks stop after the third
     * call and return 52. If all 8 passes change blocks, the loop ends anyway and returns their
     * sum.
     */
    private static int removeVillagePlatformsCompletely(class_3218 sourceWorld, class_2818 past1BChunk, Past1BModificationState modificationState) {
        int maximumPasses = 8;
        int totalChangedBlocks = 0;
        for (int pass = 0; pass < maximumPasses; pass++) {
            int changedBlocks = VillagePlatformRemover.apply(sourceWorld, past1BChunk, VillagePlatformRemover.EraMode.PAST1B, modificationState::hasModification);
            totalChangedBlocks += changedBlocks;
            if (changedBlocks == 0) {
                break;
            }
        }
        return totalChangedBlocks;
    }

    /**
     * Same pattern as the other one-time passes, using the repeated platform removal.
     */
    private static void applyOneTimeVillagePlatformCleanup(class_3218 sourceWorld, class_3218 past1BWorld, class_2818 past1BChunk, Past1BChunkState chunkState, long chunkKey) {
        if (chunkState.isVillagePlatformCleanupUpdated(chunkKey)) {
            return;
        }
        Past1BModificationState modificationState = Past1BModificationState.get(past1BWorld);
        int changedBlocks = removeVillagePlatformsCompletely(sourceWorld, past1BChunk, modificationState);
        if (changedBlocks > 0) {
            populateHeightmaps(past1BChunk);
            EraLightingManager.relightChunk(past1BWorld, past1BChunk);
        }
        chunkState.markVillagePlatformCleanupUpdated(chunkKey);
        past1BChunk.method_12008(true);
    }

    /**
     * Recomputes four heightmap types in one call; every block-changing step here calls it before
     * relighting.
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
