/*
 * Keeps the future400k world clear of carried-over and forbidden entities. When an entity loads in
 * that world, cage-released entities are always spared. Item entities in a chunk under drop
 * suppression are discarded, and entities of the forbidden kinds tested below are discarded.
 * clearExistingEntities discards every non-player, non-cage-released entity in a chunk and opens a
 * 20-tick suppression window for it, which the end-of-tick handler counts down. The suppression
 * map is static and is emptied when the server starts and when it stops.
 */
package com.welnevel.world.future400k;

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
import net.minecraft.class_4019;

/**
 * 400,000年世界のチャンクから、持ち込まれた既存エンティティや禁止されたエンティティを除去する。
 * ただし、Mob Cage で放した Mob は除去しない。
 */
public final class Future400kEntityManager {
    /**
     * 20 ticks is one second at the normal rate of 20 ticks per second.
     */
    private static final int DROP_SUPPRESSION_TICKS = 20;
    /**
     * Maps a chunk key to its remaining ticks. The map is shared by every world but is only
     * counted down during future400k ticks.
     */
    private static final Map<Long, Integer> DROP_SUPPRESSION_BY_CHUNK = new HashMap<>();

    private Future400kEntityManager() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> clearDropSuppression());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> clearDropSuppression());

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!world.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)) {
                return;
            }

            // 檻で放したMobはユーザーの意図的な移送なので削除しない。
            if (MobCageManager.isCageReleasedEntity(entity)) {
                return;
            }

            // ドロップ抑制中のチャンクに入ったドロップアイテムは消す。
            if (entity instanceof class_1542) {
                // The chunk is taken from the entity's block position.
                long entityChunkKey = new class_1923(entity.method_24515()).method_8324();
                // Any entry in the map suppresses items, whatever its remaining count.
                if (DROP_SUPPRESSION_BY_CHUNK.containsKey(entityChunkKey)) {
                    entity.method_31472();
                    return;
                }
            }

            // Kinds are checked only after the cage and item checks, so a cage-released entity of
            // a forbidden kind survives.
            boolean isSnowFox = entity instanceof class_4019 fox && fox.method_47845() == class_4019.class_4039.field_17997;
            boolean forbidden = entity instanceof class_1646
                    || entity.method_5864() == class_1299.field_6147
                    || entity.method_5864() == class_1299.field_6042
                    || isSnowFox;

            if (forbidden) {
                entity.method_31472();
            }
        });

        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!world.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)) {
                return;
            }
            Iterator<Map.Entry<Long, Integer>> iterator = DROP_SUPPRESSION_BY_CHUNK.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Integer> entry = iterator.next();
                // An entry set to 20 drops to 19 on the next tick and is removed on the twentieth
                // tick, when it would reach 0.
                int remainingTicks = entry.getValue() - 1;
                if (remainingTicks <= 0) {
                    iterator.remove();
                    continue;
                }
                entry.setValue(remainingTicks);
            }
        });
    }

    public static void clearDropSuppression() {
        DROP_SUPPRESSION_BY_CHUNK.clear();
    }

    public static void clearExistingEntities(class_3218 futureWorld, class_2818 chunk) {
        if (!futureWorld.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)) {
            return;
        }

        // Putting the key again restarts the window for that chunk.
        DROP_SUPPRESSION_BY_CHUNK.put(chunk.method_12004().method_8324(), DROP_SUPPRESSION_TICKS);

        // The box spans the chunk's 16 by 16 columns from the world's bottom to its top. For
        // example, chunk x 3 covers x from 48 to 64.
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        int endX = startX + 16;
        int endZ = startZ + 16;

        class_238 chunkBox = new class_238(
                startX,
                futureWorld.method_31607(),
                startZ,
                endX,
                futureWorld.method_31600(),
                endZ
        );

        // The predicate spares players and cage-released entities. Every other entity in the box
        // is discarded.
        List<class_1297> entities = futureWorld.method_8333(
                null,
                chunkBox,
                entity -> !(entity instanceof class_3222)
                        && !MobCageManager.isCageReleasedEntity(entity)
        );
        for (class_1297 entity : entities) {
            entity.method_31472();
        }
    }
}
