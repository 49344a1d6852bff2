/*
 * Keeps unwanted entities out of the future world. A static map from chunk key to remaining ticks
 * drives item suppression. clearExistingEntities arms an entry when a chunk is first filled and
 * discards the non-player, non-cage entities already inside it. The load listener discards item
 * entities appearing in an armed chunk, and the end-of-tick listener counts each entry down until
 * it is dropped. The load listener also discards two entity kinds on every load, not just the
 * first. The map is emptied at server start and stop.
 */
package com.welnevel.world.future2k;

import com.welnevel.mobcage.MobCageManager;
import com.welnevel.registry.ModDimensions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class Future2KEntityManager {
    /**
     * Each future-world tick end subtracts one, so an entry armed at 20 is removed at the 20th
     * tick end after arming.
     */
    private static final int DROP_SUPPRESSION_TICKS = 20;
    private static final Map<Long, Integer> DROP_SUPPRESSION_BY_CHUNK = new HashMap<>();

    private Future2KEntityManager() {
    }

    public static void register() {
        // Clearing on both start and stop keeps this static map from carrying chunk keys into
        // another server run in the same process.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> clearDropSuppression());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> clearDropSuppression());

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
                return;
            }

            // Entità rilasciata da gabbia: permettila sempre
            if (MobCageManager.isCageReleasedEntity(entity)) {
                return;
            }

            if (entity instanceof class_1542) {
                // The key is the chunk holding the entity's block position, which matches the key
                // armed in clearExistingEntities.
                long entityChunkKey = new class_1923(entity.method_24515()).method_8324();
                if (DROP_SUPPRESSION_BY_CHUNK.containsKey(entityChunkKey)) {
                    entity.method_31472();
                    return;
                }
            }

            // Unlike the item rule, this one has no time limit: matching entities are discarded
            // whenever they load in this world.
            if (entity instanceof class_1646 || entity.method_5864() == class_1299.field_6147) {
                entity.method_31472();
                System.out.println("[WelneVel] Entità eliminata continuamente in Future2K: " + entity.method_5864() + " a " + entity.method_24515().method_23854());
            }
        });
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
                return;
            }

            // Removing through the iterator lets expired entries go during the walk without
            // breaking the iteration.
            Iterator<Map.Entry<Long, Integer>> iterator = DROP_SUPPRESSION_BY_CHUNK.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Integer> entry = iterator.next();
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    iterator.remove();
                } else {
                    entry.setValue(remaining);
                }
            }
        });
    }

    public static void clearDropSuppression() {
        DROP_SUPPRESSION_BY_CHUNK.clear();
    }

    public static void clearExistingEntities(class_3218 future2KWorld, class_2818 future2KChunk) {
        // Other worlds are ignored, so no suppression is armed for them. For the future world, put
        // resets any running count back to the full value.
        if (!future2KWorld.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) return;
        // Sopprime per qualche tick gli item che compaiono in questo chunk.
        DROP_SUPPRESSION_BY_CHUNK.put(future2KChunk.method_12004().method_8324(), DROP_SUPPRESSION_TICKS);
        int minX = future2KChunk.method_12004().method_8326();
        int minZ = future2KChunk.method_12004().method_8328();
        // The box covers the chunk's 16 columns over the whole world height. For chunk x = 2, minX
        // is 32 and maxX is 48.
        int maxX = minX + 16;
        int maxZ = minZ + 16;
        class_238 chunkBox = new class_238(minX, future2KWorld.method_31607(), minZ, maxX, future2KWorld.method_31600(), maxZ);

        // Non rimuovere i giocatori e le entità rilasciate dalla gabbia
        List<class_1297> entities = future2KWorld.method_8333(null, chunkBox, entity -> {
            // Players are never removed, whatever chunk they stand in.
            if (entity instanceof class_3222) return false;
            // Salta entità rilasciate dalle gabbie
            if (MobCageManager.isCageReleasedEntity(entity)) return false;
            return true;
        });
        int removed = 0;
        for (class_1297 entity : entities) {
            entity.method_31472();
            removed++;
        }
        // A line is logged only when at least one entity was removed.
        if (removed > 0) {
            System.out.println("[WelneVel] Entità iniziali eliminate dal chunk Future2K " + future2KChunk.method_12004().field_9181 + ", " + future2KChunk.method_12004().field_9180 + ": " + removed);
        }
    }
}
