/*
 * Prepares each past400k chunk the first time it loads, using the overworld chunk at the same
 * coordinates as the source. A fresh chunk is copied, then reworked by Past10Modifier and the
 * past400k passes in a fixed order. Heightmaps are rebuilt, the chunk is relit, entities are
 * cleared and all flags are set. A chunk already transformed only runs the catch-up passes whose
 * flags in Past400kChunkState are still clear, so each pass runs once per chunk. Every path that
 * changes blocks ends with method_12008(true).
 */
package com.welnevel.world.past400k;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.past.Past10Modifier;
import com.welnevel.world.structure.VillagePlatformRemover;

import java.util.EnumSet;

import net.minecraft.class_1937;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class Past400kChunkInitializer {
    private Past400kChunkInitializer() {
    }

    public static void ensureInitialized(class_3218 past400kWorld, class_2818 past400kChunk) {
        // This long keys every per-chunk flag in Past400kChunkState.
        long chunkKey = past400kChunk.method_12004().method_8324();
        Past400kChunkState chunkState = Past400kChunkState.get(past400kWorld);

        // Without the overworld nothing runs and no flag is set, so the chunk is tried again on
        // its next load.
        class_3218 overworld = past400kWorld.method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        // The V3 migration takes precedence. It already includes a climate pass, so it also marks
        // snow coverage done and the snow-only branch is skipped.
        if (chunkState.isTransformed(chunkKey)) {
            if (!chunkState.isEnvironmentV3Updated(chunkKey)) {
                // Counts from the three passes are summed only for the log line.
                int updatedEnvironmentBlocks = Past400kModifier.applyEnvironmentV3(overworld, past400kChunk);
                updatedEnvironmentBlocks += Past400kVillageRemover.migrateAndApply(overworld, past400kWorld, past400kChunk);
                updatedEnvironmentBlocks += Past400kModifier.finalizeClimate(past400kChunk);

                class_2902.method_16684(
                        past400kChunk,
                        EnumSet.of(
                                class_2902.class_2903.field_13202,
                                class_2902.class_2903.field_13200,
                                class_2902.class_2903.field_13197,
                                class_2902.class_2903.field_13203
                        )
                );

                EraLightingManager.relightChunk(past400kWorld, past400kChunk);

                chunkState.markSnowCoverageUpdated(chunkKey);
                chunkState.markEnvironmentV3Updated(chunkKey);
                past400kChunk.method_12008(true);

                System.out.println(
                        "[WelneVel Past400k] Migrazione ambiente V12: "
                                + past400kChunk.method_12004().field_9181
                                + ", "
                                + past400kChunk.method_12004().field_9180
                                + " | Blocchi aggiornati: "
                                + updatedEnvironmentBlocks
                );
            } else if (!chunkState.isSnowCoverageUpdated(chunkKey)) {
                // Snow-only catch-up; heightmaps and lighting are redone only when finalizeClimate
                // reports more than zero layers.
                int addedSnowLayers = Past400kModifier.finalizeClimate(past400kChunk);

                if (addedSnowLayers > 0) {
                    class_2902.method_16684(
                            past400kChunk,
                            EnumSet.of(
                                    class_2902.class_2903.field_13202,
                                    class_2902.class_2903.field_13200,
                                    class_2902.class_2903.field_13197,
                                    class_2902.class_2903.field_13203
                            )
                    );

                    EraLightingManager.relightChunk(past400kWorld, past400kChunk);
                }

                chunkState.markSnowCoverageUpdated(chunkKey);
                past400kChunk.method_12008(true);
            }

            // Runs on every load of a transformed chunk but returns at once once its flag is set.
            applyOneTimeVillagePlatformCleanup(
                    overworld,
                    past400kWorld,
                    past400kChunk,
                    chunkState,
                    chunkKey
            );
            return;
        }


        // First load: copy the overworld chunk, then layer Past10Modifier and the past400k passes
        // over the copy in this order.
        int chunkX = past400kChunk.method_12004().field_9181;
        int chunkZ = past400kChunk.method_12004().field_9180;

        class_2818 sourceChunk = overworld.method_8497(chunkX, chunkZ);

        ChunkCopier.copy(sourceChunk, past400kChunk);

        Past10Modifier.apply(overworld, past400kChunk);
        Past400kModifier.apply(past400kChunk);
        Past400kVillageRemover.apply(overworld, past400kWorld, past400kChunk);

        Past400kModificationState modificationState =
                Past400kModificationState.get(past400kWorld);

        // Receives modificationState::hasModification as a per-position predicate.
        VillagePlatformRemover.apply(
                overworld,
                past400kChunk,
                VillagePlatformRemover.EraMode.PAST400K,
                modificationState::hasModification
        );

        // The climate pass runs after every removal step, then the heightmap rebuild and relight
        // run on the finished blocks.
        Past400kModifier.finalizeClimate(past400kChunk);

        class_2902.method_16684(
                past400kChunk,
                EnumSet.of(
                        class_2902.class_2903.field_13202,
                        class_2902.class_2903.field_13200,
                        class_2902.class_2903.field_13197,
                        class_2902.class_2903.field_13203
                )
        );

        EraLightingManager.relightChunk(past400kWorld, past400kChunk);

        Past400kEntityManager.clearExistingEntities(past400kWorld, past400kChunk);

        // All four flags are set because this path has already done each catch-up step, so later
        // loads skip them.
        chunkState.markTransformed(chunkKey);
        chunkState.markSnowCoverageUpdated(chunkKey);
        chunkState.markEnvironmentV3Updated(chunkKey);
        chunkState.markVillagePlatformCleanupUpdated(chunkKey);
        past400kChunk.method_12008(true);

        System.out.println(
                "[WelneVel Past400k] Chunk inizializzato: "
                        + chunkX
                        + ", "
                        + chunkZ
        );
    }

    /**
     * Runs VillagePlatformRemover once per chunk. The flags are set even when zero blocks changed,
     * so an empty result is not retried.
     */
    private static void applyOneTimeVillagePlatformCleanup(
            class_3218 overworld,
            class_3218 past400kWorld,
            class_2818 past400kChunk,
            Past400kChunkState chunkState,
            long chunkKey
    ) {
        if (chunkState.isVillagePlatformCleanupUpdated(chunkKey)) {
            return;
        }

        Past400kModificationState modificationState =
                Past400kModificationState.get(past400kWorld);

        int changedBlocks = VillagePlatformRemover.apply(
                overworld,
                past400kChunk,
                VillagePlatformRemover.EraMode.PAST400K,
                modificationState::hasModification
        );

        // The climate pass, heightmap rebuild and relight follow only when the remover changed
        // something.
        if (changedBlocks > 0) {
            changedBlocks += Past400kModifier.finalizeClimate(past400kChunk);

            class_2902.method_16684(
                    past400kChunk,
                    EnumSet.of(
                            class_2902.class_2903.field_13202,
                            class_2902.class_2903.field_13200,
                            class_2902.class_2903.field_13197,
                            class_2902.class_2903.field_13203
                    )
            );

            EraLightingManager.relightChunk(past400kWorld, past400kChunk);

        }

        chunkState.markSnowCoverageUpdated(chunkKey);
        chunkState.markVillagePlatformCleanupUpdated(chunkKey);
        past400kChunk.method_12008(true);
    }
}
