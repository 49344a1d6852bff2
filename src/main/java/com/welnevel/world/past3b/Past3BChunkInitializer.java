/*
 * Builds and upgrades each chunk of the Past3B dimension from the matching chunk of a source
 * world, which is looked up by a fixed dimension key. On a chunk's first load, ensureInitialized
 * copies the source chunk, runs the Past3B block changes, rebuilds heightmaps and light, discards
 * disallowed entities and sets every per-chunk flag in Past3BChunkState. On later loads it runs
 * only the one-time passes whose flags are still unset, plus path cleanup, which runs on every
 * load. Each pass rebuilds heightmaps and light only when it reports changed blocks.
 */
package com.welnevel.world.past3b;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.path.EraNaturalStoneRestore;
import com.welnevel.world.path.EraPathCleanup;
import com.welnevel.world.structure.VillagePlatformRemover;

import java.util.EnumSet;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class Past3BChunkInitializer {
    private Past3BChunkInitializer() {
    }

    public static void ensureInitialized(class_3218 past3BWorld, class_2818 past3BChunk) {
        // The chunk key is the packed chunk position and is the same key Past3BChunkState stores.
        // For example, chunk x 2, z 1 packs to 2 + (1 << 32) = 4294967298.
        long chunkKey = past3BChunk.method_12004().method_8324();
        Past3BChunkState chunkState = Past3BChunkState.get(past3BWorld);

        class_3218 sourceWorld = past3BWorld.method_8503().method_3847(class_1937.field_25179);
        // With no source world nothing is marked, so the whole check repeats on the chunk's next
        // load.
        if (sourceWorld == null) {
            return;
        }

        // For a chunk that is already built, each one-time pass checks and sets its own flag, so a
        // pass guarded by a new flag reaches old chunks once, on their next load.
        if (chunkState.isTransformed(chunkKey)) {
            applyOneTimeStructureCleanup(sourceWorld, past3BWorld, past3BChunk, chunkState, chunkKey);
            applyOneTimeVillagePlatformCleanup(sourceWorld, past3BWorld, past3BChunk, chunkState, chunkKey);
            applyPathCleanup(past3BWorld, past3BChunk);
            applyOneTimeNaturalStoneRestore(sourceWorld, past3BWorld, past3BChunk, chunkState, chunkKey);
            return;
        }

        int chunkX = past3BChunk.method_12004().field_9181;
        int chunkZ = past3BChunk.method_12004().field_9180;
        // The source chunk is fetched at the same chunk coordinates, so the two worlds map chunk
        // for chunk.
        class_2818 sourceChunk = sourceWorld.method_8497(chunkX, chunkZ);

        ChunkCopier.copy(sourceChunk, past3BChunk);
        Past3BModifier.apply(sourceWorld, sourceChunk, past3BChunk);
        Past3BStructureRemover.apply(sourceWorld, past3BChunk);
        Past3BModificationState modificationState = Past3BModificationState.get(past3BWorld);
        // hasModification is passed as the filter, so the remover can tell which positions have
        // changes recorded in Past3BModificationState.
        VillagePlatformRemover.apply(
            sourceWorld,
            past3BChunk,
            VillagePlatformRemover.EraMode.PAST3B,
            modificationState::hasModification
        );
        // The below-zero restore runs after the removals and is flagged at once, so
        // applyOneTimeStructureCleanup never repeats it for this chunk.
        Past3BModifier.restoreBelowZero(sourceChunk, past3BChunk);
        chunkState.markBelowZeroRestored(chunkKey);

        // Heightmaps and light are rebuilt once, after every block change above; doing it earlier
        // would leave them describing blocks that were later replaced.
        populateHeightmaps(past3BChunk);
        EraLightingManager.relightChunk(past3BWorld, past3BChunk);
        Past3BEntityManager.clearExistingEntities(past3BWorld, past3BChunk);
        // Path cleanup runs after the relight and relights again itself if it changes anything.
        applyPathCleanup(past3BWorld, past3BChunk);
        chunkState.markTransformed(chunkKey);
        // Setting all upgrade flags here makes the one-time passes skip this chunk on later loads,
        // including flower removal and natural stone restore, which this first-build path does not
        // call.
        chunkState.markStructureCleanupUpdated(chunkKey);
        chunkState.markVillagePlatformCleanupUpdated(chunkKey);
        chunkState.markNaturalStoneRestored(chunkKey);
        // Flags the chunk as needing to be saved, so the copied and edited blocks are written out.
        past3BChunk.method_12008(true);
    }

    private static void applyOneTimeStructureCleanup(
        class_3218 sourceWorld,
        class_3218 past3BWorld,
        class_2818 past3BChunk,
        Past3BChunkState chunkState,
        long chunkKey
    ) {
        if (chunkState.isStructureCleanupUpdated(chunkKey)) {
            return;
        }

        class_2818 sourceChunk = sourceWorld.method_8497(
            past3BChunk.method_12004().field_9181,
            past3BChunk.method_12004().field_9180
        );
        // Counts from every step are summed, so a single heightmap and light rebuild covers them
        // all, and a total of zero skips the rebuild.
        int changedBlocks = Past3BStructureRemover.migrateAndApply(sourceWorld, past3BChunk);
        changedBlocks += Past3BModifier.removeSourceFlowers(sourceWorld, sourceChunk, past3BChunk);

        // The below-zero restore has its own flag because first builds have already run it.
        if (!chunkState.isBelowZeroRestored(chunkKey)) {
            changedBlocks += Past3BModifier.restoreBelowZero(sourceChunk, past3BChunk);
            chunkState.markBelowZeroRestored(chunkKey);
        }

        if (changedBlocks > 0) {
            populateHeightmaps(past3BChunk);
            EraLightingManager.relightChunk(past3BWorld, past3BChunk);
        }

        // The flag is set even when nothing changed, so this pass runs at most once per chunk.
        chunkState.markStructureCleanupUpdated(chunkKey);
        past3BChunk.method_12008(true);
    }

    private static void applyOneTimeVillagePlatformCleanup(
        class_3218 sourceWorld,
        class_3218 past3BWorld,
        class_2818 past3BChunk,
        Past3BChunkState chunkState,
        long chunkKey
    ) {
        if (chunkState.isVillagePlatformCleanupUpdated(chunkKey)) {
            return;
        }

        Past3BModificationState modificationState = Past3BModificationState.get(past3BWorld);
        // This uses the same filter as the first build; the flag set below limits it to one run
        // for transformed chunks that lacked the flag.
        int changedBlocks = VillagePlatformRemover.apply(
            sourceWorld,
            past3BChunk,
            VillagePlatformRemover.EraMode.PAST3B,
            modificationState::hasModification
        );
        if (changedBlocks > 0) {
            populateHeightmaps(past3BChunk);
            EraLightingManager.relightChunk(past3BWorld, past3BChunk);
        }

        chunkState.markVillagePlatformCleanupUpdated(chunkKey);
        past3BChunk.method_12008(true);
    }

    private static void applyOneTimeNaturalStoneRestore(
        class_3218 sourceWorld,
        class_3218 past3BWorld,
        class_2818 past3BChunk,
        Past3BChunkState chunkState,
        long chunkKey
    ) {
        if (chunkState.isNaturalStoneRestored(chunkKey)) {
            return;
        }

        class_2818 sourceChunk = sourceWorld.method_8497(
            past3BChunk.method_12004().field_9181,
            past3BChunk.method_12004().field_9180
        );
        // The predicate passed here matches block states of either of two fixed block types.
        int changed = EraNaturalStoneRestore.restore(
            past3BWorld,
            sourceChunk,
            past3BChunk,
            state -> state.method_27852(class_2246.field_28888) || state.method_27852(class_2246.field_9987),
            0
        );
        if (changed > 0) {
            populateHeightmaps(past3BChunk);
            EraLightingManager.relightChunk(past3BWorld, past3BChunk);
        }

        chunkState.markNaturalStoneRestored(chunkKey);
        past3BChunk.method_12008(true);
    }

    /**
     * This runs on every load, not only once. Paths are replaced with the default state of one
     * fixed block, and heightmaps and light are rebuilt only when some block changed.
     */
    private static void applyPathCleanup(class_3218 world, class_2818 chunk) {
        int changed = EraPathCleanup.replacePaths(world, chunk, class_2246.field_10340.method_9564());
        if (changed > 0) {
            populateHeightmaps(chunk);
            EraLightingManager.relightChunk(world, chunk);
        }
    }

    /**
     * Recomputes four heightmap types from the chunk's current blocks; every caller runs it before
     * relighting.
     */
    private static void populateHeightmaps(class_2818 chunk) {
        class_2902.method_16684(
            chunk,
            EnumSet.of(
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
            )
        );
    }
}
