package com.welnevel.world.copy;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.future2k.Future2KChunkInitializer;
import com.welnevel.world.future2k.Future2KChunkState;
import com.welnevel.world.future2k.Future2KRuinManager;
import com.welnevel.world.future400k.Future400kBlockEntitySanitizer;
import com.welnevel.world.future400k.Future400kEntityManager;
import com.welnevel.world.future400k.Future400kModifier;
import com.welnevel.world.future400k.Future400kRuinProcessor;
import com.welnevel.world.future400k.Future400kVegetationManager;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.sync.Future400kChangeTracker;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Builds a future400k chunk once, by copying the Future2K chunk at the same position after its
 * ruin block rules and transforming the copy. Progress is kept in FutureChunkState, so the build
 * runs once and later loads only get the one-time migrations they still miss.
 */
public final class FutureChunkInitializer {
    // Guards against re-entrant initialization of the same chunk.
    private static final Set<Long> INITIALIZING_CHUNKS = new HashSet<>();

    private FutureChunkInitializer() {
    }

    /**
     * Can be called on every load. A copied chunk only gets the migrations whose flags are still
     * missing and is handed to vegetation, which hands it to the ruins. Any other chunk is copied
     * and transformed in full.
     */
    public static void ensureInitialized(class_3218 future400kWorld, class_2818 future400kChunk) {
        // FutureChunkState is shared by every dimension, so only this world may set its flags.
        if (!future400kWorld.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)) {
            return;
        }

        long chunkKey = future400kChunk.method_12004().method_8324();
        // A nested call for a chunk that is already being built returns at once, and the outer
        // call finishes the work.
        if (!INITIALIZING_CHUNKS.add(chunkKey)) {
            return;
        }

        try {
            FutureChunkState state = FutureChunkState.get(future400kWorld);
            if (state.isCopied(chunkKey)) {
                applyOneTimeMigrations(future400kWorld, future400kChunk, state, chunkKey);
                Future400kVegetationManager.enqueue(future400kWorld, future400kChunk);
                return;
            }

            if (copyAndTransform(future400kWorld, future400kChunk, state, chunkKey)) {
                // The vegetation runs right away on a fresh chunk, and then queues it for the
                // ruins.
                Future400kVegetationManager.ensureProcessed(future400kWorld, future400kChunk);
            }
        } finally {
            INITIALIZING_CHUNKS.remove(chunkKey);
        }
    }

    /**
     * Returns true only when this call built the chunk. Every early return leaves the chunk
     * unmarked, so a later call tries again.
     */
    private static boolean copyAndTransform(
            class_3218 future400kWorld,
            class_2818 future400kChunk,
            FutureChunkState state,
            long chunkKey
    ) {
        class_3218 future2KWorld = future400kWorld.method_8503().method_3847(ModDimensions.FUTURE_2K_WORLD);
        if (future2KWorld == null) {
            return false;
        }

        int chunkX = future400kChunk.method_12004().field_9181;
        int chunkZ = future400kChunk.method_12004().field_9180;
        class_2818 future2KChunk = future2KWorld.method_8497(chunkX, chunkZ);

        // The source must be copied from the present and carry the Future2K ruin block rules.
        // Its own vegetation is left out, because this world grows its own.
        Future2KChunkState sourceState = Future2KChunkState.get(future2KWorld);
        if (!sourceState.isCopied(chunkKey)) {
            Future2KChunkInitializer.ensureInitialized(future2KWorld, future2KChunk);
        }
        if (!sourceState.isCopied(chunkKey)) {
            return false;
        }
        if (!Future2KRuinManager.ensureProcessedForFuture400k(future2KWorld, future2KChunk)) {
            return false;
        }

        // Order matters: copy, then the modifier, then the block entities of the blocks that are
        // left, then heightmaps and light, and entities last.
        ChunkCopier.copy(future2KChunk, future400kChunk);
        Future400kModifier.apply(future400kChunk);
        Future400kBlockEntitySanitizer.replaceWithSourceCopies(future400kWorld, future2KChunk, future400kChunk);
        populateHeightmaps(future400kChunk);
        EraLightingManager.relightChunk(future400kWorld, future400kChunk);
        Future400kEntityManager.clearExistingEntities(future400kWorld, future400kChunk);

        // A fresh build already follows every current rule, so all migration flags are set
        // together with copied. The masonry vegetation comes with the ruin pass itself.
        state.markCopied(chunkKey);
        state.markSurfaceUpdated(chunkKey);
        state.markLatestCleanupUpdated(chunkKey);
        state.markWaterloggedDrainageUpdated(chunkKey);
        state.markMasonryVegetationUpdated(chunkKey);
        future400kChunk.method_12008(true);
        Future400kChangeTracker.onChunkRebuilt(future400kWorld, future400kChunk.method_12004());

        System.out.println("[WelneVel Future400k] Chunk copiato da Future2K e trasformato: "
                + chunkX + ", " + chunkZ);
        return true;
    }

    /**
     * Each migration runs once per chunk: its flag is set after the first run whether or not any
     * block changed. Heightmaps, light and the downstream rebuild follow only real changes.
     */
    private static void applyOneTimeMigrations(
            class_3218 future400kWorld,
            class_2818 future400kChunk,
            FutureChunkState state,
            long chunkKey
    ) {
        boolean changed = false;

        // Future400kModifier.apply reports no count, so a run of it always counts as a change.
        if (!state.isLatestCleanupUpdated(chunkKey)) {
            Future400kModifier.apply(future400kChunk);
            state.markLatestCleanupUpdated(chunkKey);
            changed = true;
        }

        // Skipped without marking when there is no overworld, so the migration runs on a later
        // call.
        class_3218 overworld = future400kWorld.method_8503().method_30002();
        if (!state.isSurfaceUpdated(chunkKey) && overworld != null) {
            changed |= Future400kModifier.applySurfaceMigration(overworld, future400kChunk) > 0;
            state.markSurfaceUpdated(chunkKey);
        }

        if (!state.isWaterloggedDrainageUpdated(chunkKey)) {
            changed |= Future400kModifier.applyWaterloggedDrainageMigration(future400kChunk) > 0;
            state.markWaterloggedDrainageUpdated(chunkKey);
        }

        // The masonry vegetation belongs to the ruins. A chunk not ruined yet gets the current
        // percentages from the ruin pass itself, so it is only marked.
        if (!state.isMasonryVegetationUpdated(chunkKey)) {
            if (state.isRuined(chunkKey)) {
                changed |= Future400kRuinProcessor.applyMasonryVegetationPercentageMigration(future400kWorld, future400kChunk) > 0;
            }
            state.markMasonryVegetationUpdated(chunkKey);
        }

        if (changed) {
            populateHeightmaps(future400kChunk);
            EraLightingManager.relightChunk(future400kWorld, future400kChunk);
            Future400kChangeTracker.onChunkRebuilt(future400kWorld, future400kChunk.method_12004());
            future400kChunk.method_12008(true);
        }
    }

    /**
     * These four heightmaps are recomputed after any block change.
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
