/*
 * Stores one mob inside the item stack, then spawns a copy of it later. capture() turns a live
 * mob, or a replay proxy from the player's own recorded past, into an NBT compound. It claims the
 * mob's original UUID in the overworld's MobCageState, removes the live entity and writes
 * everything under the ROOT compound in the stack's custom data. release() copies that compound
 * with a new UUID, spawns it beside the clicked block face and gives up the claim. While the claim
 * is held, the UUID counts as suppressed. Both paths modify the stack and then place a copy back
 * in the player's hand.
 */
package com.welnevel.item;

import com.welnevel.mobcage.MobCageManager;
import com.welnevel.mobcage.MobCageState;
import com.welnevel.paradox.entity.TemporalEchoEntity;
import com.welnevel.paradox.entityreplay.ReplayEntityPlaybackManager;
import com.welnevel.time.TemporalEra;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class MobCageItem extends class_1792 {
    /**
     * Keys for the compound nested under ROOT in the stack's custom data. A cage counts as filled
     * only when that compound exists and holds ORIGINAL_UUID.
     */
    private static final String ROOT = "WelneVelMobCage";
    private static final String ENTITY_NBT = "EntityNbt";
    private static final String ENTITY_TYPE = "EntityType";
    private static final String ORIGINAL_UUID = "OriginalUuid";
    private static final String DISPLAY_NAME = "DisplayName";

    public MobCageItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public static boolean isFilled(class_1799 stack) {
        return getCageData(stack) != null;
    }

    public static String containedEntityTypeId(class_1799 stack) {
        class_2487 data = getCageData(stack);
        // An empty cage yields an empty string here, not null.
        return data == null ? "" : data.method_10558(ENTITY_TYPE);
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        return capture(user, hand, entity);
    }

    /**
     * The checks run from cheapest to most costly. On the client it returns field_5812 with no
     * change, because only the server does the capture. The stack is read again from the hand,
     * since this public method receives no stack of its own.
     */
    public class_1269 capture(class_1657 user, class_1268 hand, class_1297 targetEntity) {
        if (!(targetEntity instanceof class_1308 mob)) {
            return class_1269.field_5811;
        }
        if (user.method_7325()) {
            return class_1269.field_5811;
        }
        if (user.method_37908().method_8608()) {
            return class_1269.field_5812;
        }
        if (!(user instanceof class_3222 player)) {
            return class_1269.field_5814;
        }

        class_1799 stack = player.method_5998(hand);
        if (stack.method_7909() != this) {
            return class_1269.field_5811;
        }
        if (isFilled(stack)) {
            player.method_7353(class_2561.method_43470("The Mob Cage is already occupied."), true);
            return class_1269.field_5812;
        }
        if (mob.method_31481() || !mob.method_5805()) {
            return class_1269.field_5814;
        }

        MinecraftServer server = player.method_5682();
        // MobCageState always comes from the overworld, so a single suppression record covers
        // captures made in every dimension.
        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return class_1269.field_5814;
        }

        MobCageState state = MobCageState.get(overworld);

        UUID originalUuid;
        String entityTypeId;
        class_2487 entityNbt;

        // Stays -1 unless the mob comes from a replay recording. Only then is the recorded tick
        // passed to recordExtraction.
        int nearPastExtractionTick = -1;

        if (mob instanceof TemporalEchoEntity) {
            player.method_7353(class_2561.method_43470("Your temporal echo cannot be captured."), true);
            return class_1269.field_5814;
        }

        // Replayed entities from the player's own past are extracted from their recording
        if (ReplayEntityPlaybackManager.isReplayProxy(mob)) {
            UUID replayOwner = ReplayEntityPlaybackManager.replayOwnerUuid(mob);

            if (replayOwner == null || !replayOwner.equals(player.method_5667())) {
                player.method_7353(class_2561.method_43470("You can only extract entities from your own past."), true);
                return class_1269.field_5814;
            }

            UUID replayOriginal = ReplayEntityPlaybackManager.originalUuid(mob);
            if (replayOriginal == null) {
                return class_1269.field_5814;
            }

            // Refusals caused by cage or present-day state return field_5812 together with a
            // message. Missing or invalid data returns field_5814.
            if (state.isSuppressed(replayOriginal)) {
                player.method_7353(class_2561.method_43470("This individual is already held inside a Mob Cage."), true);
                return class_1269.field_5812;
            }

            if (MobCageManager.isIndividualAliveInPresent(player.method_5682(), replayOriginal)) {
                player.method_7353(class_2561.method_43470(
                        "This individual is still alive in the Present. It cannot be extracted from the past yet."
                ), true);
                return class_1269.field_5812;
            }

            ReplayEntityPlaybackManager.CapturedReplayEntity captured = ReplayEntityPlaybackManager.capture(mob);
            if (captured == null) {
                return class_1269.field_5814;
            }

            originalUuid = captured.originalUuid();
            entityTypeId = captured.entityTypeId();
            entityNbt = captured.entityNbt();
            nearPastExtractionTick = captured.recordedTick();
        } else {
            // A live mob is keyed by the original UUID that MobCageManager resolves, which may
            // differ from its runtime UUID. A transferred individual is refused only in the
            // overworld, and only when it is not itself a mob released from a cage.
            originalUuid = MobCageManager.originalUuid(mob);

            if (state.isTransferred(originalUuid)
                    && !MobCageManager.isCageReleasedEntity(mob)
                    && player.method_51469().method_27983().equals(class_1937.field_25179)) {
                player.method_7353(class_2561.method_43470("This individual has already been extracted from its timeline."), true);
                return class_1269.field_5814;
            }

            TemporalEra currentEra = TemporalEra.fromWorldKey(player.method_51469().method_27983()).orElse(null);
            // The ordinal check is true only for eras declared before PRESENT. In those eras a mob
            // whose individual still lives in the Present cannot be taken.
            if (currentEra != null
                    && currentEra.ordinal() < TemporalEra.PRESENT.ordinal()
                    && MobCageManager.isIndividualAliveInPresent(player.method_5682(), originalUuid)) {
                player.method_7353(class_2561.method_43470("This individual is still alive in the Present."), true);
                return class_1269.field_5812;
            }

            entityTypeId = class_7923.field_41177.method_10221(mob.method_5864()).toString();
            entityNbt = new class_2487();
            // The mob's full state is saved into a fresh compound. If the save reports failure,
            // nothing has been claimed or removed yet.
            if (!mob.method_5786(entityNbt)) {
                return class_1269.field_5814;
            }
            stripRuntimePosition(entityNbt);
        }

        // The type id is written into the entity compound itself, because release rebuilds the
        // entity from this compound alone.
        entityNbt.method_10582("id", entityTypeId);

        // suppress() acts as the claim. Because it comes before any removal, a failed claim leaves
        // the mob in the world untouched.
        if (!state.suppress(originalUuid)) {
            player.method_7353(class_2561.method_43470("This individual is already inside another Mob Cage."), true);
            return class_1269.field_5814;
        }

        // The extraction is recorded only for past eras. In that case the replay tick, or -1, is
        // stored with it.
        TemporalEra extractionEra = TemporalEra.fromWorldKey(player.method_51469().method_27983()).orElse(null);
        if (extractionEra != null && extractionEra.ordinal() < TemporalEra.PRESENT.ordinal()) {
            state.recordExtraction(originalUuid, extractionEra, nearPastExtractionTick);
        }

        // Other loaded copies of the same individual are discarded first, and then this mob is
        // removed unless it already has been.
        MobCageManager.discardLoadedCopies(player.method_51469().method_8503(), originalUuid, mob);

        if (!mob.method_31481()) {
            mob.method_31472();
        }

        // A capture made in the overworld also marks the individual as dead in the Present.
        if (player.method_51469().method_27983().equals(class_1937.field_25179)) {
            state.markPresentDead(originalUuid);
        }

        // The stored compound always carries the original UUID, even when a replay or
        // cage-released mob had a different runtime one.
        entityNbt.method_25927("UUID", originalUuid);

        // The display name is taken now, so the tooltip can show it later without rebuilding the
        // entity.
        putCageData(stack, originalUuid, entityTypeId, entityNbt, mob.method_5477().getString());
        player.method_6122(hand, stack.method_7972());
        player.method_31548().method_5431();
        player.method_7353(class_2561.method_43470("Captured ").method_10852(mob.method_5477()), true);
        return class_1269.field_5812;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 player = context.method_8036();
        if (player == null) {
            return class_1269.field_5811;
        }
        return release(player, context.method_20287(), context.method_8037(), context.method_8038());
    }

    public class_1269 release(class_1657 user, class_1268 hand, class_2338 clickedPos, class_2350 face) {
        // Release needs method_5715 on the user, a user who is not a spectator, and a non-air
        // clicked block. Failing any of these returns field_5811, so other handlers can still act.
        if (!user.method_5715() || user.method_7325() || user.method_37908().method_8320(clickedPos).method_26215()) {
            return class_1269.field_5811;
        }
        if (user.method_37908().method_8608()) {
            return class_1269.field_5812;
        }
        if (!(user instanceof class_3222 player)) {
            return class_1269.field_5814;
        }

        class_3218 world = player.method_51469();
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7909() != this) {
            return class_1269.field_5811;
        }
        if (!isFilled(stack)) {
            player.method_7353(class_2561.method_43470("The Mob Cage is empty."), true);
            return class_1269.field_5812;
        }

        // The overworld is looked up by key here and by method_30002 in capture, which is the same
        // state holder either way.
        class_3218 overworld = world.method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return class_1269.field_5814;
        }

        class_2487 data = getCageData(stack);
        if (data == null || !data.method_25928(ORIGINAL_UUID) || !data.method_10545(ENTITY_NBT)) {
            return class_1269.field_5814;
        }

        UUID originalUuid = data.method_25926(ORIGINAL_UUID);
        MobCageState state = MobCageState.get(overworld);

        // A filled cage whose UUID is no longer suppressed is treated as stale. Its data is
        // cleared and the release fails.
        if (!state.isSuppressed(originalUuid)) {
            clearCageData(stack);
            player.method_6122(hand, stack.method_7972());
            player.method_7353(class_2561.method_43470("This Mob Cage no longer contains a valid individual."), true);
            return class_1269.field_5814;
        }

        // The released copy gets a fresh UUID; the original one stays tracked through markCageReleased
        class_2487 entityNbt = data.method_10562(ENTITY_NBT).method_10553();
        // The stored compound is copied and not changed. A random UUID keeps the spawned entity
        // from taking the original's UUID, and markCageReleased links it back to that original.
        entityNbt.method_25927("UUID", UUID.randomUUID());
        stripRuntimePosition(entityNbt);

        // The mob spawns in the block next to the clicked face, centred on it. For example, the
        // top face of block (10, 64, -3) gives x 10.5, y 65, z -2.5, with the player's yaw and
        // zero pitch.
        class_2338 spawnPos = clickedPos.method_10093(face);
        double x = spawnPos.method_10263() + 0.5;
        double y = spawnPos.method_10264();
        double z = spawnPos.method_10260() + 0.5;

        class_1297 entity = class_1299.method_17842(entityNbt, world, spawned -> {
            spawned.method_5808(x, y, z, player.method_36454(), 0.0F);
            return spawned;
        });

        if (entity instanceof class_1308 mob) {
            MobCageManager.markCageReleased(mob, originalUuid);
            // When there is no room, the cage keeps its mob and the claim stays in place. The
            // result is still field_5812.
            if (!world.method_17892(mob)) {
                player.method_7353(class_2561.method_43470("Not enough space to release the mob here."), true);
                return class_1269.field_5812;
            }

            // The claim is released before the spawn and taken again if the spawn fails. The state
            // then still matches a cage that holds its mob.
            state.unsuppress(originalUuid);
            if (!world.method_8649(mob)) {
                state.suppress(originalUuid);
                user.method_7353(class_2561.method_43470("Cannot release the mob here. Try another block."), true);
                return class_1269.field_5814;
            }

            MobCageManager.discardLoadedCopies(world.method_8503(), originalUuid, mob);

            clearCageData(stack);
            player.method_6122(hand, stack.method_7972());
            player.method_31548().method_5431();
            player.method_7353(class_2561.method_43470("Released ").method_10852(mob.method_5477()), true);
            return class_1269.field_5812;
        }

        // The rebuilt entity was null or not a class_1308. The cage data and the claim are both
        // kept.
        user.method_7353(class_2561.method_43470("The stored mob could not be restored."), true);
        return class_1269.field_5814;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        class_2487 data = getCageData(stack);
        if (data == null) {
            tooltip.add(class_2561.method_43470("Empty").method_27692(class_124.field_1080));
            return;
        }

        // The name falls back first to the stored name, then to the name of the registered entity
        // type, and finally to the literal "Mob" when neither is available.
        String displayName = data.method_10558(DISPLAY_NAME);
        if (displayName.isBlank()) {
            String typeId = data.method_10558(ENTITY_TYPE);
            class_2960 id = class_2960.method_12829(typeId);
            if (id != null && class_7923.field_41177.method_10250(id)) {
                class_1299<?> entityType = class_7923.field_41177.method_10223(id);
                displayName = entityType.method_5897().getString();
            }
        }
        tooltip.add(class_2561.method_43470("Contains: " + (displayName.isBlank() ? "Mob" : displayName)).method_27692(class_124.field_1075));
    }

    /**
     * Null type ids and null names are stored as empty strings. The entity compound is copied into
     * the cage, and the whole custom data is written back to the stack as a component.
     */
    private static void putCageData(class_1799 stack, UUID originalUuid, String entityTypeId, class_2487 entityNbt, String displayName) {
        class_2487 custom = customData(stack);
        class_2487 cage = new class_2487();
        cage.method_25927(ORIGINAL_UUID, originalUuid);
        cage.method_10582(ENTITY_TYPE, entityTypeId == null ? "" : entityTypeId);
        cage.method_10566(ENTITY_NBT, entityNbt.method_10553());
        cage.method_10582(DISPLAY_NAME, displayName == null ? "" : displayName);
        custom.method_10566(ROOT, cage);
        class_9279.method_57453(class_9334.field_49628, stack, custom);
    }

    private static class_2487 getCageData(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }

        class_2487 custom = customData(stack);
        // 10 is the NBT type id for a compound. A ROOT of any other type, or one without
        // ORIGINAL_UUID, makes the cage read as empty.
        if (!custom.method_10573(ROOT, 10)) {
            return null;
        }

        class_2487 cage = custom.method_10562(ROOT);
        return cage.method_25928(ORIGINAL_UUID) ? cage : null;
    }

    private static void clearCageData(class_1799 stack) {
        class_2487 custom = customData(stack);
        custom.method_10551(ROOT);
        class_9279.method_57453(class_9334.field_49628, stack, custom);
    }

    private static class_2487 customData(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        // When the stack has no custom data component, an empty compound is returned. Callers
        // write it back themselves.
        return component == null ? new class_2487() : component.method_57461();
    }

    /**
     * Drops position, motion, rotation, riders, portal cooldown, fall distance and ground state.
     * The stored mob then keeps no trace of where it was, and release positions it explicitly.
     */
    private static void stripRuntimePosition(class_2487 nbt) {
        nbt.method_10551("Pos");
        nbt.method_10551("Motion");
        nbt.method_10551("Rotation");
        nbt.method_10551("Passengers");
        nbt.method_10551("PortalCooldown");
        nbt.method_10551("FallDistance");
        nbt.method_10551("OnGround");
    }
}
