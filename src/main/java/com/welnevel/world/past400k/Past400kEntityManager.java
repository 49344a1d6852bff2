/*
 * Decides which entities may stay in the past world. clearExistingEntities gathers everything in a
 * box covering one chunk column and calls method_31472 on each entity that isAllowedEntity
 * rejects.
 */
package com.welnevel.world.past400k;

import com.welnevel.world.entity.PlayerCreatedEntityRules;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_4019;

public final class Past400kEntityManager {
    private Past400kEntityManager() {
    }

    public static void clearExistingEntities(class_3218 world, class_2818 chunk) {
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        // For a chunk starting at 32,-48 the box spans X 32..48 and Z -48..-32. Vertically it runs
        // between world.method_31607() and world.method_31600().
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

    /**
     * shouldPreserve is checked first, so preserved entities pass whatever their type. class_4019
     * instances pass only with the one method_47845 value compared; anything else passes only if
     * its type is field_6042.
     */
    public static boolean isAllowedEntity(class_1297 entity) {
        if (PlayerCreatedEntityRules.shouldPreserve(entity)) {
            return true;
        }

        if (entity instanceof class_4019 fox) {
            return fox.method_47845() == class_4019.class_4039.field_17997;
        }

        return entity.method_5864() == class_1299.field_6042;
    }
}
