/*
 * Rebuilds and prunes a chunk's block entities so they match its block states.
 * replaceWithPresentCopies removes every block entity from the future chunk. It then serializes
 * each present-chunk block entity inside the future chunk's column and height range and recreates
 * it against the future chunk's own state there, keeping it only when its type supports that
 * state. removeInvalid drops entries whose state carries no block entity or whose type rejects the
 * state. Both methods flag the chunk for saving only when something changed.
 */
package com.welnevel.world.future2k;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_5455;
import net.minecraft.class_7225;

public final class Future2KBlockEntitySanitizer {
    private Future2KBlockEntitySanitizer() {
    }

    /**
     * Returns only the number copied. Removals are not counted, though removals alone still flag
     * the chunk for saving.
     */
    public static int replaceWithPresentCopies(class_3218 world, class_2818 presentChunk, class_2818 futureChunk) {
        // The positions are snapshotted into a list first, so the removal loop does not depend on
        // whatever set the chunk hands back.
        List<class_2338> oldPositions = new ArrayList<>(futureChunk.method_12021());
        for (class_2338 oldPosition : oldPositions) {
            futureChunk.method_12041(oldPosition);
        }

        // Serialization uses the source world's registries and rebuilding uses the target world's.
        class_5455 presentRegistries = presentChunk.method_12200().method_30349();
        class_5455 futureRegistries = world.method_30349();
        int copied = 0;
        for (class_2338 pos : presentChunk.method_12021()) {
            // Chunk coordinates come from an arithmetic shift, so negatives floor correctly: x =
            // -1 gives -1 >> 4 = -1, which is chunk -1. The bottom height bound is inclusive and
            // the top is exclusive.
            if (pos.method_10263() >> 4 != futureChunk.method_12004().field_9181
                    || pos.method_10260() >> 4 != futureChunk.method_12004().field_9180
                    || pos.method_10264() < futureChunk.method_31607()
                    || pos.method_10264() >= futureChunk.method_31600()) {
                continue;
            }
            // The future chunk's state decides, so a position whose block differs from the present
            // one may get no block entity at all.
            class_2680 targetState = futureChunk.method_8320(pos);
            if (!targetState.method_31709()) {
                continue;
            }
            class_2487 nbt = presentChunk.method_20598(pos, presentRegistries);
            if (nbt == null) {
                continue;
            }

            class_2586 copiedBlockEntity = class_2586.method_11005(pos, targetState, nbt.method_10553(), futureRegistries);
            // A rebuilt entity whose type does not support the target state is discarded instead
            // of installed.
            if (copiedBlockEntity == null || !copiedBlockEntity.method_11017().method_20526(targetState)) {
                continue;
            }
            futureChunk.method_12007(copiedBlockEntity);
            copied++;
        }

        if (!oldPositions.isEmpty() || copied > 0) {
            futureChunk.method_12008(true);
        }
        return copied;
    }

    public static int removeInvalid(class_2818 chunk) {
        List<class_2338> invalidPositions = new ArrayList<>();
        for (class_2338 pos : chunk.method_12021()) {
            if (!chunk.method_8320(pos).method_31709()) {
                invalidPositions.add(pos);
            }
        }

        for (Map.Entry<class_2338, class_2586> entry : chunk.method_12214().entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 state = chunk.method_8320(pos);
            if (!entry.getValue().method_11017().method_20526(state)) {
                // The duplicate check counts each position once when it fails both tests.
                if (!invalidPositions.contains(pos)) {
                    invalidPositions.add(pos);
                }
            }
        }

        // Removal waits until both scans are done, so neither scan sees entries vanish partway
        // through.
        for (class_2338 invalidPosition : invalidPositions) {
            chunk.method_12041(invalidPosition);
        }

        if (!invalidPositions.isEmpty()) {
            chunk.method_12008(true);
        }
        return invalidPositions.size();
    }
}
