/*
 * Discards the entities in a chunk's column unless PlayerCreatedEntityRules says to keep them;
 * Past3BEntityLoader uses the same allow rule.
 */
package com.welnevel.world.past3b;

import com.welnevel.world.entity.PlayerCreatedEntityRules;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class Past3BEntityManager {
    private Past3BEntityManager() {
    }

    public static void clearExistingEntities(class_3218 world, class_2818 chunk) {
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();

        // The box spans the full world height over the chunk's 16 by 16 columns. For example,
        // chunk x 2, z -1 starts at x 32, z -16 and covers x 32 to 48 and z -16 to 0, so entities
        // whose boxes cross its edge can also be caught.
        class_238 chunkBox = new class_238(
            startX,
            world.method_31607(),
            startZ,
            startX + 16,
            world.method_31600(),
            startZ + 16
        );

        List<class_1297> entities = world.method_8335(null, chunkBox);
        for (class_1297 entity : entities) {
            if (!isAllowedEntity(entity)) {
                entity.method_31472();
            }
        }
    }

    public static boolean isAllowedEntity(class_1297 entity) {
        return PlayerCreatedEntityRules.shouldPreserve(entity);
    }
}
