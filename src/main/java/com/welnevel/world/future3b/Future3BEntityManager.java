/*
 * Removes entities from the FUTURE_3B_WORLD dimension unless
 * PlayerCreatedEntityRules.shouldPreserve keeps them. It does this both as each entity loads and
 * in bulk for one chunk. register hooks the Fabric entity-load event. It tags spawn-egg entities
 * right away, then queues the preserve check on the server so it runs after the load event
 * returns. clearExistingEntities sweeps a whole chunk column, and both paths ignore every other
 * world.
 */
package com.welnevel.world.future3b;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.entity.PlayerCreatedEntityRules;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class Future3BEntityManager {
    private Future3BEntityManager() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!world.method_27983().equals(ModDimensions.FUTURE_3B_WORLD)) {
                return;
            }

            PlayerCreatedEntityRules.markSpawnEggEntityIfApplicable(entity, world);

            world.method_8503().execute(() -> {
                // The queued task may run after the entity was already removed or moved to another
                // world, so it stops there rather than discarding an entity that has left this
                // dimension.
                if (entity.method_31481() || entity.method_37908() != world) {
                    return;
                }
                if (!PlayerCreatedEntityRules.shouldPreserve(entity)) {
                    entity.method_31472();
                }
            });
        });
    }

    public static void clearExistingEntities(class_3218 futureWorld, class_2818 chunk) {
        if (!futureWorld.method_27983().equals(ModDimensions.FUTURE_3B_WORLD)) {
            return;
        }

        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        // The box spans the full height of the world from its bottom to its top, and the 16 blocks
        // of the chunk on X and Z, so every entity standing in this chunk column is matched.
        class_238 chunkBox = new class_238(
                startX,
                futureWorld.method_31607(),
                startZ,
                startX + 16,
                futureWorld.method_31600(),
                startZ + 16
        );

        List<class_1297> entities = futureWorld.method_8335(null, chunkBox);
        for (class_1297 entity : entities) {
            if (!PlayerCreatedEntityRules.shouldPreserve(entity)) {
                entity.method_31472();
            }
        }
    }
}
