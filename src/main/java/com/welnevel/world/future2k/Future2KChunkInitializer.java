/*
 * Fills a future-world chunk from the overworld chunk at the same coordinates the first time it
 * loads; later loads only resync it. A first load copies the blocks and puts back selected
 * recorded original blocks. It then applies the future modifications, recomputes four heightmaps
 * and the lighting from the final blocks, clears the chunk's entities, and records the chunk as
 * copied. Both paths end by queueing the chunk for ruin processing. The copied flag lives in
 * Future2KChunkState, so the full copy runs once per chunk key.
 */
package com.welnevel.world.future2k;

import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.past.PlayerModificationState;
import com.welnevel.world.sync.EraSyncState;
import com.welnevel.world.sync.EraWorldSyncManager;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

public final class Future2KChunkInitializer {
    private Future2KChunkInitializer() {
    }

    public static void ensureInitialized(class_3218 future2KWorld, class_2818 future2KChunk) {
        long chunkKey = future2KChunk.method_12004().method_8324();
        Future2KChunkState state = Future2KChunkState.get(future2KWorld);
        class_3218 overworld = future2KWorld.method_8503().method_30002();
        // Without an overworld nothing is marked copied, so the next load of this chunk retries
        // the full copy.
        if (overworld == null) {
            return;
        }

        if (state.isCopied(chunkKey)) {
            EraWorldSyncManager.syncLoadedChunk(future2KWorld, future2KChunk);
            Future2KRuinManager.enqueue(future2KWorld, future2KChunk);
            return;
        }

        int chunkX = future2KChunk.method_12004().field_9181;
        int chunkZ = future2KChunk.method_12004().field_9180;

        class_2818 presentChunk = overworld.method_8497(chunkX, chunkZ);
        ChunkCopier.copy(presentChunk, future2KChunk);
        restoreRegrownNaturalTrees(overworld, future2KChunk);
        Future2KModifier.apply(future2KChunk);
        // Heightmaps and lighting are recomputed after all block edits so they reflect the final
        // blocks.
        class_2902.method_16684(future2KChunk, EnumSet.of(
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
        ));
        EraLightingManager.relightChunk(future2KWorld, future2KChunk);
        // Besides removing entities, this also arms item-drop suppression for this chunk.
        Future2KEntityManager.clearExistingEntities(future2KWorld, future2KChunk);
        // Marking the chunk copied only after the copy finishes sends every later load down the
        // short path above.
        state.markCopied(chunkKey);
        future2KChunk.method_12008(true);
        // A fresh chunk gets a sync pass only when the overworld's sync state holds positions for
        // this chunk key.
        if (EraSyncState.get(overworld).hasPositionsForChunk(chunkKey)) {
            EraWorldSyncManager.syncFreshlyCopiedChunk(future2KWorld, future2KChunk);
        }
        Future2KRuinManager.enqueue(future2KWorld, future2KChunk);
    }

    private static int restoreRegrownNaturalTrees(class_3218 overworld, class_2818 future2KChunk) {
        Map<Long, class_2680> modifications = PlayerModificationState.get(overworld)
                .getChunkModifications(future2KChunk.method_12004());
        if (modifications.isEmpty()) {
            return 0;
        }

        int restored = 0;
        for (Map.Entry<Long, class_2680> entry : modifications.entrySet()) {
            class_2680 originalState = entry.getValue();
            // Only recorded originals carrying one of the two tags are considered; all others stay
            // as copied.
            if (!originalState.method_26164(class_3481.field_15475)
                    && !originalState.method_26164(class_3481.field_15503)) {
                continue;
            }

            class_2338 pos = class_2338.method_10092(entry.getKey());
            class_2680 currentState = future2KChunk.method_8320(pos);
            class_2680 targetState;
            // An original with the first tag is restored over whatever now stands there. One with
            // only the second tag is restored only where the spot is air. For example, a
            // second-tag original now covered by stone is skipped, but over air it comes back.
            if (originalState.method_26164(class_3481.field_15475)) {
                targetState = originalState;
            } else if (currentState.method_26215()) {
                targetState = originalState;
            } else {
                continue;
            }

            // Positions already holding the target are skipped, so the count and the save flag
            // reflect real changes only.
            if (currentState.equals(targetState)) {
                continue;
            }

            future2KChunk.method_12010(pos, targetState, false);
            restored++;
        }

        if (restored > 0) {
            future2KChunk.method_12008(true);
        }
        return restored;
    }
}
