/*
 * Listens for server entity loads and acts only in ModDimensions.PAST400K_WORLD. It calls
 * method_31472 on each entity that Past400kEntityManager.isAllowedEntity rejects.
 */
package com.welnevel.world.past400k;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.entity.PlayerCreatedEntityRules;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

public final class Past400kEntityLoader {
    private Past400kEntityLoader() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!world.method_27983().equals(ModDimensions.PAST400K_WORLD)) {
                return;
            }

            // Runs before the allow check, so any marking it applies is already in place when
            // shouldPreserve is consulted.
            PlayerCreatedEntityRules.markSpawnEggEntityIfApplicable(entity, world);
            if (!Past400kEntityManager.isAllowedEntity(entity)) {
                entity.method_31472();
            }
        });
    }
}
