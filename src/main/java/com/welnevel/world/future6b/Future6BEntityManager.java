/*
 * Removes entities from the future6b dimension unless PlayerCreatedEntityRules says to keep them.
 * register handles each entity as it loads: it first lets markSpawnEggEntityIfApplicable mark it,
 * then calls method_31472 on anything not preserved. clearExistingEntities runs the same
 * preservation test over a box covering one chunk from the world's bottom to its top, and the
 * chunk initializer calls it after a rebuild.
 */
package com.welnevel.world.future6b;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.entity.PlayerCreatedEntityRules;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class Future6BEntityManager
{
    private Future6BEntityManager()
    {
    }

    public static void register()
    {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) ->
        {
            // Matched by comparing the world's key with ModDimensions.FUTURE_6B_WORLD, whereas the
            // chunk loader compares identifiers.
            if (!world.method_27983().equals(ModDimensions.FUTURE_6B_WORLD))
            {
                return;
            }

            PlayerCreatedEntityRules.markSpawnEggEntityIfApplicable(entity, world);

            if (!PlayerCreatedEntityRules.shouldPreserve(entity))
            {
                entity.method_31472();
            }
        });
    }

    public static void clearExistingEntities(class_3218 futureWorld, class_2818 chunk)
    {
        if (!futureWorld.method_27983().equals(ModDimensions.FUTURE_6B_WORLD))
        {
            return;
        }

        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();

        // The box spans startX to startX + 16 and startZ to startZ + 16, and vertically from
        // method_31607 to method_31600 of the world. For chunk x 2 that is x 32 to 48.
        class_238 chunkBox = new class_238(
                startX,
                futureWorld.method_31607(),
                startZ,
                startX + 16,
                futureWorld.method_31600(),
                startZ + 16);

        // null is passed as the first argument, so the box is the only filter applied to
        // method_8335.
        List<class_1297> entities = futureWorld.method_8335(null, chunkBox);

        for (class_1297 entity : entities)
        {
            if (!PlayerCreatedEntityRules.shouldPreserve(entity))
            {
                entity.method_31472();
            }
        }
    }
}
