/*
 * Builds or repairs the future6b copy of a chunk from the future3b chunk at the same coordinates.
 * ensureInitialized reads the chunk's stage flags in Future6BChunkState and the source's flags in
 * Future3BChunkState. A chunk that is already transformed, not pending and backed by a finished
 * source takes a fast path: path cleanup, a one-time natural stone restore, a mineralized-tree
 * check and a content scan, returning early if all are satisfied. Any other case makes a full
 * copy: apply Future6BModifier, recompute class_2902 data and light, remove non-preserved
 * entities, clean up paths, restore local fire, and set the flags so later calls take the fast
 * path.
 */
package com.welnevel.world.future6b;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.future3b.Future3BChunkInitializer;
import com.welnevel.world.future3b.Future3BChunkState;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.past.PlayerModificationState;
import com.welnevel.world.path.EraNaturalStoneRestore;
import com.welnevel.world.path.EraPathCleanup;
import com.welnevel.world.sync.EraFireIsolation;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class Future6BChunkInitializer
{
    private Future6BChunkInitializer()
    {
    }

    /**
     * The flags are read before the future3b world is looked up, so a missing future3b world ends
     * the call without changing any state.
     */
    public static void ensureInitialized(class_3218 future6BWorld, class_2818 future6BChunk)
    {
        long chunkKey = future6BChunk.method_12004().method_8324();
        Future6BChunkState chunkState = Future6BChunkState.get(future6BWorld);

        boolean rebuildPending = chunkState.isRebuildPending(chunkKey);

        class_3218 future3BWorld = future6BWorld.method_8503().method_3847(ModDimensions.FUTURE_3B_WORLD);

        if (future3BWorld == null)
        {
            return;
        }

        Future3BChunkState sourceChunkState = Future3BChunkState.get(future3BWorld);

        // sourceIsCurrent is computed once, before Future3BChunkInitializer.ensureInitialized runs
        // below. The fast path is therefore taken only when the source was already finished when
        // this call began.
        boolean sourceIsCurrent = !sourceChunkState.isRebuildPending(chunkKey)
                && sourceChunkState.isTransformed(chunkKey)
                && sourceChunkState.isStructureCleanupUpdated(chunkKey);

        // Fast path. Each step inside it can still force a full rebuild by setting rebuildPending.
        if (!rebuildPending
                && chunkState.isTransformed(chunkKey)
                && sourceIsCurrent)
        {
            applyPathCleanup(future6BWorld, future6BChunk);
            applyOneTimeNaturalStoneRestore(future3BWorld, future6BWorld, future6BChunk, chunkState, chunkKey);

            // A transformed chunk without the mineralized-tree flag: if the future3b chunk's
            // mineralized log index has any entries, the chunk is queued for rebuild so
            // Future6BModifier applies them. With an empty index the flag is set and the check is
            // not repeated.
            if (!chunkState.isMineralizedTreeRuleApplied(chunkKey))
            {
                class_2818 sourceChunk = future3BWorld.method_8497(
                        future6BChunk.method_12004().field_9181,
                        future6BChunk.method_12004().field_9180);

                Future3BChunkInitializer.ensureInitialized(future3BWorld, sourceChunk);

                Set<Long> mineralizedLogs =
                        Future3BChunkInitializer.getOrBuildMineralizedLogIndex(future3BWorld, sourceChunk);

                if (!mineralizedLogs.isEmpty())
                {
                    chunkState.markRebuildPending(chunkKey);
                    rebuildPending = true;
                }
                else
                {
                    chunkState.markMineralizedTreeRuleApplied(chunkKey);
                }
            }

            // The full content scan runs only when nothing above forced a rebuild, and a valid
            // chunk returns here without being copied.
            if (!rebuildPending)
            {
                if (isChunkContentValid(future6BWorld, future6BChunk))
                {
                    return;
                }

                chunkState.markRebuildPending(chunkKey);
                rebuildPending = true;

                System.out.println(
                        "[WelneVel Future6B] Repairing incomplete chunk "
                                + future6BChunk.method_12004());
            }
        }

        // Dropping the transformed and natural stone flags before copying means that, if the
        // rebuild stops at the source check below, the next call cannot take the fast path and
        // tries the rebuild again.
        if (chunkState.isTransformed(chunkKey))
        {
            chunkState.remove(chunkKey);
        }

        int chunkX = future6BChunk.method_12004().field_9181;
        int chunkZ = future6BChunk.method_12004().field_9180;

        class_2818 future3BChunk = future3BWorld.method_8497(chunkX, chunkZ);

        // The source is initialized first. If it is still not transformed and structure-cleaned
        // afterwards, the rebuild is abandoned while the pending flag stays set, so a later call
        // retries.
        Future3BChunkInitializer.ensureInitialized(future3BWorld, future3BChunk);

        if (!sourceChunkState.isTransformed(chunkKey)
                || !sourceChunkState.isStructureCleanupUpdated(chunkKey))
        {
            return;
        }

        // Fire currently in the future6b chunk is captured before the copy overwrites it and is
        // written back only after path cleanup.
        Map<class_2338, class_2680> localFire =
                EraFireIsolation.snapshotFire(future6BChunk);

        ChunkCopier.copy(future3BChunk, future6BChunk);

        Set<Long> mineralizedLogs =
                Future3BChunkInitializer.getOrBuildMineralizedLogIndex(future3BWorld, future3BChunk);

        // Player modifications recorded for the future3b chunk are passed to Future6BModifier
        // together with the mineralized log index.
        Map<Long, class_2680> future3BLocalChanges =
                PlayerModificationState.getFuture3B(future3BWorld).getChunkModifications(
                        future3BChunk.method_12004());

        Future6BModifier.apply(future3BChunk, future6BChunk, mineralizedLogs, future3BLocalChanges);

        // class_2902.method_16684 is rerun for the four listed class_2903 types after the block
        // changes, and only then is the chunk relit.
        class_2902.method_16684(
                future6BChunk,
                EnumSet.of(
                        class_2902.class_2903.field_13202,
                        class_2902.class_2903.field_13200,
                        class_2902.class_2903.field_13197,
                        class_2902.class_2903.field_13203));

        EraLightingManager.relightChunk(future6BWorld, future6BChunk);

        // Entities in the chunk's full vertical column that PlayerCreatedEntityRules does not
        // preserve are removed.
        Future6BEntityManager.clearExistingEntities(future6BWorld, future6BChunk);

        applyPathCleanup(future6BWorld, future6BChunk);

        EraFireIsolation.restoreFire(future6BWorld, future6BChunk, localFire);

        // The flags are set only after every step has run. The natural stone and mineralized-tree
        // flags are marked here so the fast path skips those one-time steps on this freshly built
        // chunk. Clearing the pending flag last ends the rebuild cycle.
        chunkState.markTransformed(chunkKey);
        chunkState.markNaturalStoneRestored(chunkKey);

        chunkState.markMineralizedTreeRuleApplied(chunkKey);

        chunkState.clearRebuildPending(chunkKey);

        // Passes true to method_12008, as the other block-changing paths in this file do after
        // writing.
        future6BChunk.method_12008(true);

        System.out.println(
                "[WelneVel Future6B] Chunk copiato da Future3B e trasformato: "
                        + chunkX
                        + ", "
                        + chunkZ);
    }

    /**
     * Returns false at the first block at Y 0 or above that isValidFinalState rejects, that is not
     * fire, and that has no recorded future6b player modification at its position. Player-changed
     * blocks are therefore tolerated.
     */
    private static boolean isChunkContentValid(
            class_3218 world,
            class_2818 chunk)
    {
        Map<Long, class_2680> playerChanges =
                PlayerModificationState.getFuture6B(world).getChunkModifications(chunk.method_12004());

        class_2826[] sections = chunk.method_12006();

        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();

        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
        {
            // Base Y of the section. For example, with bottomY -64, section 3 spans -16 to -1 and
            // is skipped by the next check, while section 4 starts at 0.
            int sectionStartY = bottomY + sectionIndex * 16;

            if (sectionStartY + 15 < 0)
            {
                continue;
            }

            class_2826 section = sections[sectionIndex];

            if (section == null)
            {
                continue;
            }

            // Skip sections that contain no invalid, non-fire block at all
            if (!section.method_19523(state ->
                    !Future6BBlockRules.isValidFinalState(state, Math.max(0, sectionStartY))
                            && !EraFireIsolation.isFire(state)))
            {
                // The section-wide check clamps Y to 0, so a section that straddles 0 is tested
                // with the above-zero rules throughout. At worst this sends the section into the
                // per-block loop, which skips negative rows itself.
                continue;
            }

            for (int localY = 0; localY < 16; localY++)
            {
                int worldY = sectionStartY + localY;

                if (worldY < 0)
                {
                    continue;
                }

                for (int localX = 0; localX < 16; localX++)
                {
                    int worldX = startX + localX;

                    for (int localZ = 0; localZ < 16; localZ++)
                    {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (Future6BBlockRules.isValidFinalState(state, worldY)
                                || EraFireIsolation.isFire(state))
                        {
                            continue;
                        }

                        pos.method_10103(worldX, worldY, startZ + localZ);

                        // The packed long from method_10063 is the key type of the modification
                        // map, so any failing block without a recorded change ends the scan.
                        if (!playerChanges.containsKey(pos.method_10063()))
                        {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Runs once per chunk until remove clears its flag. EraNaturalStoneRestore receives a
     * predicate listing the same five blocks transformBlock keeps. class_2902 data and light are
     * refreshed only when it reports at least one change, but the flag is set even when nothing
     * changed.
     */
    private static void applyOneTimeNaturalStoneRestore(
            class_3218 future3BWorld,
            class_3218 future6BWorld,
            class_2818 future6BChunk,
            Future6BChunkState chunkState,
            long chunkKey)
    {
        if (chunkState.isNaturalStoneRestored(chunkKey))
        {
            return;
        }

        class_2818 future3BChunk = future3BWorld.method_8497(
                future6BChunk.method_12004().field_9181,
                future6BChunk.method_12004().field_9180);

        Future3BChunkInitializer.ensureInitialized(future3BWorld, future3BChunk);

        int changed = EraNaturalStoneRestore.restore(
                future6BWorld,
                future3BChunk,
                future6BChunk,
                state -> state.method_27852(class_2246.field_28888)
                        || state.method_27852(class_2246.field_27165)
                        || state.method_27852(class_2246.field_27114)
                        || state.method_27852(class_2246.field_9987)
                        || state.method_27852(class_2246.field_29032),
                0);

        if (changed > 0)
        {
            class_2902.method_16684(
                    future6BChunk,
                    EnumSet.of(
                            class_2902.class_2903.field_13202,
                            class_2902.class_2903.field_13200,
                            class_2902.class_2903.field_13197,
                            class_2902.class_2903.field_13203));

            EraLightingManager.relightChunk(future6BWorld, future6BChunk);
        }

        chunkState.markNaturalStoneRestored(chunkKey);
        future6BChunk.method_12008(true);
    }

    /**
     * Unlike the natural stone restore, this runs on every fast-path call as well as after each
     * rebuild. class_2902 data and light are refreshed only when replacePaths changed at least one
     * block to field_10092.
     */
    private static void applyPathCleanup(class_3218 world, class_2818 chunk)
    {
        int changed = EraPathCleanup.replacePaths(
                world,
                chunk,
                class_2246.field_10092.method_9564());

        if (changed > 0)
        {
            class_2902.method_16684(
                    chunk,
                    EnumSet.of(
                            class_2902.class_2903.field_13202,
                            class_2902.class_2903.field_13200,
                            class_2902.class_2903.field_13197,
                            class_2902.class_2903.field_13203));

            EraLightingManager.relightChunk(world, chunk);
        }
    }
}
