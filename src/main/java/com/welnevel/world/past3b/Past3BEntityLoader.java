/*
 * Listens for entities loading in the Past3B dimension and marks spawn-egg entities at once. On a
 * later server task, it discards each entity that Past3BEntityManager does not allow.
 */
package com.welnevel.world.past3b;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.entity.PlayerCreatedEntityRules;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

public final class Past3BEntityLoader {
    private Past3BEntityLoader() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!world.method_27983().equals(ModDimensions.PAST3B_WORLD)) {
                return;
            }

            PlayerCreatedEntityRules.markSpawnEggEntityIfApplicable(entity, world);

            // The allow check is deferred to a server task. By then the entity may have been
            // removed or moved to another world, so both conditions are rechecked before
            // discarding.
            world.method_8503().execute(() -> {
                if (entity.method_31481() || entity.method_37908() != world) {
                    return;
                }

                if (!Past3BEntityManager.isAllowedEntity(entity)) {
                    entity.method_31472();
                }
            });
        });
    }
}
