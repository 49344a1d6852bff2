/*
 * Connects mob-cage item use and entity lifecycle events to the shared MobCageState stored on the
 * overworld. Using a cage on an entity calls capture, and using one on a block while sneaking
 * calls release at the hit position and face. Each creature is tracked by an original UUID kept in
 * a prefixed entity tag, so a released copy keeps the identity of the individual it came from;
 * entities without that tag use their own UUID. Load events discard copies that the state says
 * should no longer exist, and overworld mob deaths and loads keep the present-alive record
 * current.
 */
package com.welnevel.mobcage;

import com.welnevel.item.MobCageItem;
import com.welnevel.paradox.entityreplay.ReplayEntityPlaybackManager;
import com.welnevel.world.entity.PlayerCreatedEntityRules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Handles interactions involving capture or release of modded mob cages. */
public final class MobCageManager {
    /** Marks entities that came out of a mob cage. */
    public static final String CAGE_RELEASED_TAG = "welnevel.mob_cage_released";

    /**
     * The UUID string is appended directly after this prefix to form one tag, which originalUuid
     * parses back by stripping the prefix.
     */
    private static final String ORIGINAL_UUID_TAG_PREFIX = "welnevel.mob_cage_original.";

    private static boolean registered;

    private MobCageManager() {
    }

    /** Registers the cage interaction and entity lifecycle callbacks. */
    public static void register() {
        // Guard so a second call does not attach every callback again, which would run capture,
        // release and the state updates twice per event.
        if (registered) {
            return;
        }
        registered = true;

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            class_1792 item = player.method_5998(hand).method_7909();
            if (item instanceof MobCageItem cage) {
                return cage.capture(player, hand, entity);
            }
            return class_1269.field_5811;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            class_1792 item = player.method_5998(hand).method_7909();
            // Release requires sneaking; using a cage on a block without sneaking falls through
            // with the same default result as a non-cage item.
            if (item instanceof MobCageItem cage && player.method_5715()) {
                return cage.release(
                        player,
                        hand,
                        hitResult.method_17777(),
                        hitResult.method_17780());
            }
            return class_1269.field_5811;
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only mobs in the overworld count, so deaths in other worlds leave the present-alive
            // record untouched.
            if (!(entity instanceof class_1308)) {
                return;
            }
            class_1937 world = entity.method_37908();
            if (!(world instanceof class_3218 serverWorld)
                    || !serverWorld.method_27983().equals(class_1937.field_25179)) {
                return;
            }
            class_3218 overworld = serverWorld.method_8503().method_30002();
            if (overworld != null) {
                // The original UUID is cleared, so the death of a released copy marks the captured
                // individual dead rather than the copy's own UUID.
                MobCageState.get(overworld).markPresentDead(originalUuid(entity));
            }
        });

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Runs for entities loading in any world, but always reads the state stored on the
            // overworld.
            class_3218 overworld = world.method_8503().method_3847(class_1937.field_25179);
            if (overworld == null) {
                return;
            }

            MobCageState state = MobCageState.get(overworld);
            UUID originalUuid = originalUuid(entity);
            boolean released = isCageReleasedEntity(entity);

            // A released copy whose individual is suppressed is discarded the moment it loads.
            if (released && state.isSuppressed(originalUuid)) {
                entity.method_31472();
                return;
            }

            // Entities not from a cage are checked against the era rules, so a historical copy of
            // an individual taken from an earlier era disappears in that era and every later one.
            if (!released && state.removesHistoricalEntityIn(originalUuid, world.method_27983())) {
                entity.method_31472();
                return;
            }

            // Only after both discard checks pass is a real, non-replay overworld mob recorded as
            // alive; released copies count here under their original UUID.
            if (entity instanceof class_1308 mob
                    && world.method_27983().equals(class_1937.field_25179)
                    && !ReplayEntityPlaybackManager.isReplayProxy(mob)) {
                state.markPresentAlive(originalUuid);
            }
        });
    }

    public static boolean isCageReleasedEntity(class_1297 entity) {
        return entity != null && entity.method_5752().contains(CAGE_RELEASED_TAG);
    }

    public static void markCageReleased(class_1297 entity) {
        // Uses the entity's own UUID, so the entity becomes its own individual.
        markCageReleased(entity, entity == null ? null : entity.method_5667());
    }

    /**
     * Tags an entity as cage-released, replacing any earlier original-UUID tag
     * with one for the individual it represents.
     */
    public static void markCageReleased(class_1297 entity, UUID originalUuid) {
        if (entity == null) {
            return;
        }
        // Iterates a copy because tags are removed inside the loop, and clearing every old
        // prefixed tag keeps at most one original UUID per entity.
        for (String tag : new ArrayList<>(entity.method_5752())) {
            if (tag.startsWith(ORIGINAL_UUID_TAG_PREFIX)) {
                entity.method_5738(tag);
            }
        }
        entity.method_5780(CAGE_RELEASED_TAG);
        // With a null original, only the released tag is added and originalUuid falls back to the
        // entity's own UUID.
        if (originalUuid != null) {
            entity.method_5780(ORIGINAL_UUID_TAG_PREFIX + originalUuid);
        }
        PlayerCreatedEntityRules.markPlayerCreated(entity);
    }

    /**
     * Checks whether an individual mob is alive in the Present world. Replay
     * proxies are ignored.
     */
    public static boolean isIndividualAliveInPresent(MinecraftServer server, UUID originalUuid) {
        if (server == null || originalUuid == null) {
            return false;
        }

        class_3218 presentWorld = server.method_3847(class_1937.field_25179);
        if (presentWorld == null) {
            return false;
        }

        MobCageState cageState = MobCageState.get(presentWorld);
        // The recorded set answers first; a miss may just mean the mob has not loaded since the
        // record was cleared, hence the scan below.
        if (cageState.isPresentAlive(originalUuid)) {
            return true;
        }

        // Fall back to scanning loaded mobs and remember a match.
        for (class_1297 entity : presentWorld.method_27909()) {
            // Matches by original UUID, so a released copy still counts as the individual it
            // represents.
            if (entity instanceof class_1308 mob
                    && mob.method_5805()
                    && !ReplayEntityPlaybackManager.isReplayProxy(mob)
                    && originalUuid.equals(originalUuid(mob))) {
                cageState.markPresentAlive(originalUuid);
                return true;
            }
        }
        return false;
    }

    public static UUID originalUuid(class_1297 entity) {
        if (entity == null) {
            return null;
        }
        // The first prefixed tag that parses wins; a malformed one is skipped by the empty catch
        // and the loop keeps looking.
        for (String tag : entity.method_5752()) {
            if (!tag.startsWith(ORIGINAL_UUID_TAG_PREFIX)) {
                continue;
            }
            try {
                return UUID.fromString(tag.substring(ORIGINAL_UUID_TAG_PREFIX.length()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return entity.method_5667();
    }

    /**
     * Discards loaded copies of one individual, other than {@code except}, that
     * are cage-released or historical copies removed for their world.
     */
    public static void discardLoadedCopies(MinecraftServer server, UUID originalUuid, class_1297 except) {
        if (server == null || originalUuid == null) {
            return;
        }
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }
        MobCageState state = MobCageState.get(overworld);
        for (class_3218 world : server.method_3738()) {
            // Entities are copied into a list first so discarding does not change the world's
            // collection while it is being walked.
            List<class_1297> entities = new ArrayList<>();
            world.method_27909().forEach(entities::add);
            for (class_1297 entity : entities) {
                // Identity comparison keeps the one entity passed as except, for example a copy
                // that was just released.
                if (entity == except || !originalUuid.equals(originalUuid(entity))) {
                    continue;
                }
                // Same two conditions as the load handler, except that released copies are
                // discarded whether or not the individual is suppressed.
                if (isCageReleasedEntity(entity)
                        || state.removesHistoricalEntityIn(originalUuid, world.method_27983())) {
                    entity.method_31472();
                }
            }
        }
    }
}
