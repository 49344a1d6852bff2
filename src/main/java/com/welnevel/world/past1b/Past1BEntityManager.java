/*
 * Decides which entities may stay in the past world and removes the rest. isAllowedEntity accepts
 * class_1657 instances, entities that MobCageManager reports as cage-released, and four listed
 * class_1299 types. clearExistingEntities applies that test to each entity in the chunk's box and
 * calls method_31472 on those rejected; the chunk initializer uses it after a rebuild.
 */
package com.welnevel.world.past1b;

import com.welnevel.mobcage.MobCageManager;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class Past1BEntityManager {
    private Past1BEntityManager() {
    }

    public static void clearExistingEntities(class_3218 world, class_2818 chunk) {
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        // The box spans the chunk's 16 by 16 columns, from method_31607 to method_31600 of the
        // world.
        class_238 chunkBox = new class_238(startX, world.method_31607(), startZ, startX + 16, world.method_31600(), startZ + 16);
        List<class_1297> entities = world.method_8335(null, chunkBox);
        for (class_1297 entity : entities) {
            if (!isAllowedEntity(entity)) {
                entity.method_31472();
            }
        }
    }

    public static boolean isAllowedEntity(class_1297 entity) {
        if (entity instanceof class_1657 || MobCageManager.isCageReleasedEntity(entity)) {
            return true;
        }
        class_1299<?> type = entity.method_5864();
        return type == class_1299.field_6070
            || type == class_1299.field_6073
            || type == class_1299.field_6062
            || type == class_1299.field_6111;
    }
}
