/*
 * Calls method_31472 on each entity loading into ModDimensions.PAST1B_WORLD that
 * Past1BEntityManager.isAllowedEntity rejects, once register has been called; entities in other
 * worlds are left alone.
 */
package com.welnevel.world.past1b;

import com.welnevel.registry.ModDimensions;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

public final class Past1BEntityLoader {
    private Past1BEntityLoader() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!world.method_27983().equals(ModDimensions.PAST1B_WORLD)) {
                return;
            }
            if (!Past1BEntityManager.isAllowedEntity(entity)) {
                entity.method_31472();
            }
        });
    }
}
