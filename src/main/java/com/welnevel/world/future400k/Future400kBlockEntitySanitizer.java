/*
 * Rebuilds and prunes the block entities of loaded chunks. replaceWithSourceCopies removes every
 * block entity in the target chunk. It then recreates one at each source position that lies inside
 * the target chunk and whose target block state can hold a block entity, building it from the
 * source's saved NBT and keeping it only if its type accepts that state. removeInvalid drops
 * entries whose position can no longer hold a block entity or whose type rejects the state there.
 * Both methods flag the chunk for saving only when something changed, and both return a count.
 */
package com.welnevel.world.future400k;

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

public final class Future400kBlockEntitySanitizer {
    private Future400kBlockEntitySanitizer() {
    }

    public static int replaceWithSourceCopies(
            class_3218 targetWorld,
            class_2818 sourceChunk,
            class_2818 targetChunk
    ) {
        // The positions are copied into a new list, so removals never change the collection being
        // iterated.
        List<class_2338> oldPositions = new ArrayList<>(targetChunk.method_12021());

        for (class_2338 oldPosition : oldPositions) {
            targetChunk.method_12041(oldPosition);
        }

        // NBT is read with the source world's registries and rebuilt with the target world's
        // registries.
        class_5455 sourceRegistries = sourceChunk.method_12200().method_30349();
        class_5455 targetRegistries = targetWorld.method_30349();
        int copied = 0;

        for (class_2338 pos : sourceChunk.method_12021()) {
            // Shifting x and z right by 4 gives chunk coordinates, so x = 37 gives chunk 2 and x =
            // -1 gives chunk -1. y must be at least the target's lower bound and below its upper
            // bound.
            if (
                    pos.method_10263() >> 4 != targetChunk.method_12004().field_9181
                            || pos.method_10260() >> 4 != targetChunk.method_12004().field_9180
                            || pos.method_10264() < targetChunk.method_31607()
                            || pos.method_10264() >= targetChunk.method_31600()
            ) {
                continue;
            }

            class_2680 targetState = targetChunk.method_8320(pos);
            // The target's block may differ from the source's block at this position. When the
            // target block can't carry a block entity, the source data is dropped.
            if (!targetState.method_31709()) {
                continue;
            }

            class_2487 nbt = sourceChunk.method_20598(pos, sourceRegistries);
            if (nbt == null) {
                continue;
            }

            class_2586 copiedBlockEntity = class_2586.method_11005(
                    pos,
                    targetState,
                    nbt.method_10553(),
                    targetRegistries
            );
            // Only created entities whose type accepts the target state are placed and counted, so
            // a mismatched type never lands in the chunk.
            if (copiedBlockEntity != null && copiedBlockEntity.method_11017().method_20526(targetState)) {
                targetChunk.method_12007(copiedBlockEntity);
                copied++;
            }
        }

        // If the target had no old entries and nothing was copied, the chunk is left unflagged.
        if (!oldPositions.isEmpty() || copied > 0) {
            targetChunk.method_12008(true);
        }
        return copied;
    }

    public static int removeInvalid(class_2818 chunk) {
        // Positions are collected first and removed afterward, so the chunk is not modified during
        // either scan.
        List<class_2338> invalidPositions = new ArrayList<>();

        for (class_2338 pos : chunk.method_12021()) {
            if (!chunk.method_8320(pos).method_31709()) {
                invalidPositions.add(pos);
            }
        }

        // The second pass catches entities whose type rejects the state at their position. The
        // contains check keeps each position listed once, so the returned size counts distinct
        // positions.
        for (Map.Entry<class_2338, class_2586> entry : chunk.method_12214().entrySet()) {
            class_2338 pos = entry.getKey();
            class_2680 state = chunk.method_8320(pos);
            if (!entry.getValue().method_11017().method_20526(state) && !invalidPositions.contains(pos)) {
                invalidPositions.add(pos);
            }
        }

        for (class_2338 invalidPosition : invalidPositions) {
            chunk.method_12041(invalidPosition);
        }

        if (!invalidPositions.isEmpty()) {
            chunk.method_12008(true);
        }
        return invalidPositions.size();
    }
}
