/*
 * Item that stores a chosen era id and a charge count on its stack through ModComponents, and
 * travels by running the "era <id>" command as the player. Plain use sends OpenEraScreenPayload
 * with the stored era and paradox flags. Sneak-use calls travelToSelectedEra, which checks
 * charges, era validity, the current world and TemporalParadoxManager's travel safety, and may
 * send OpenTemporalTravelWarningPayload and stop. confirmSelectedTravel re-enters the same path
 * with instability already confirmed.
 */
package com.welnevel.item;

import com.welnevel.component.ModComponents;
import com.welnevel.network.payload.OpenEraScreenPayload;
import com.welnevel.network.payload.OpenTemporalTravelWarningPayload;
import com.welnevel.paradox.TemporalArtifactManager;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.paradox.TemporalParadoxState;
import com.welnevel.time.TemporalEra;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/** Time travel device that stores the selected era and a limited number of charges. */
public final class TimeJumperDeviceItem extends class_1792 {
    /**
     * Charge capacity, and also the default when a stack has no stored count, so a new device
     * starts at 16.
     */
    public static final int MAX_USES = 16;

    public TimeJumperDeviceItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 world) {
        super.method_7843(stack, world);
        TemporalArtifactManager.stampCurrentEpoch(stack, world);
    }

    /**
     * Shows the clamped count, e.g. "Temporal charges: 7/16".
     */
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
            class_1836 type) {
        tooltip.add(class_2561.method_43470("Temporal charges: " + remainingUses(stack) + "/" + MAX_USES)
                .method_27692(class_124.field_1080));
    }

    /**
     * Reads the stored count, defaulting to 16, and clamps it into 0..16 so callers never see
     * out-of-range values.
     */
    public static int remainingUses(class_1799 stack) {
        return class_3532.method_15340(
                stack.method_57825(ModComponents.TIME_JUMPER_USES, MAX_USES), 0, MAX_USES);
    }

    /**
     * Clamping before storing means a decrement from 0 stores 0, not -1.
     */
    public static void setRemainingUses(class_1799 stack, int uses) {
        stack.method_57379(ModComponents.TIME_JUMPER_USES, class_3532.method_15340(uses, 0, MAX_USES));
    }

    /**
     * The bar appears only once at least one charge has been spent.
     */
    public boolean method_31567(class_1799 stack) {
        return remainingUses(stack) < MAX_USES;
    }

    /**
     * Scales charges to 0..13 with rounding: 7 charges give round(13*7/16 = 5.6875) = 6.
     */
    public int method_31569(class_1799 stack) {
        return class_3532.method_15340(Math.round(13f * remainingUses(stack) / MAX_USES), 0, 13);
    }

    /**
     * The first argument is the charge fraction divided by 3, so it runs from 0 to 1/3: 8 charges
     * give 0.5/3 ≈ 0.167.
     */
    public int method_31571(class_1799 stack) {
        float fraction = remainingUses(stack) / (float) MAX_USES;
        return class_3532.method_15369(fraction / 3f, 1f, 1f);
    }

    public static boolean hasRemainingUses(class_1799 stack) {
        return remainingUses(stack) > 0;
    }

    /**
     * Charges matter only in the field_9215 and field_9216 game modes; in any other mode, travel
     * neither needs nor spends charges.
     */
    private static boolean usesAreLimited(class_3222 player) {
        class_1934 gameMode = player.field_13974.method_14257();
        return gameMode == class_1934.field_9215 || gameMode == class_1934.field_9216;
    }

    /**
     * Called only after a travel that changed the player's world; in unlimited modes the count is
     * left alone.
     */
    private static void consumeSuccessfulTravelUse(class_3222 player, class_1799 stack) {
        if (!usesAreLimited(player)) {
            return;
        }
        setRemainingUses(stack, remainingUses(stack) - 1);
    }

    /**
     * When method_8608 is false and the user is a class_3222, sneaking travels at once without
     * instability confirmation; otherwise the era screen opens.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.method_8608() && user instanceof class_3222 serverPlayer) {
            if (serverPlayer.method_5715()) {
                travelToSelectedEra(serverPlayer, stack, hand, false);
            } else {
                openSelectionScreen(serverPlayer, stack, hand);
            }
        }
        return class_1271.method_29237(stack, world.method_8608());
    }

    private static void openSelectionScreen(class_3222 player, class_1799 stack, class_1268 hand) {
        // A missing or unknown era id is reset to the present era and written back, so the screen
        // always receives a parseable id.
        String selectedEraId = stack.method_57825(ModComponents.SELECTED_ERA, TemporalEra.PRESENT.commandId());
        if (TemporalEra.fromCommandId(selectedEraId).isEmpty()) {
            selectedEraId = TemporalEra.PRESENT.commandId();
            stack.method_57379(ModComponents.SELECTED_ERA, selectedEraId);
        }
        // Paradox flags and this player's replay state come from TemporalParadoxState on the
        // field_25179 world; if that lookup returns null, the defaults below are sent.
        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        boolean instabilityEnabled = true;
        boolean recordingEnabled = true;
        boolean replayDisabledForCurrentVisit = false;
        if (overworld != null) {
            TemporalParadoxState paradoxState = TemporalParadoxState.get(overworld);
            instabilityEnabled = paradoxState.instabilityMechanicsEnabled();
            recordingEnabled = paradoxState.recordingEnabled();
            replayDisabledForCurrentVisit = TemporalParadoxState
                    .getReplay(overworld, player.method_5667()).replayDisabledForCurrentVisit();
        }
        // The hand is encoded as a boolean that is true for field_5808.
        ServerPlayNetworking.send(player, new OpenEraScreenPayload(
                selectedEraId, hand == class_1268.field_5808, instabilityEnabled, recordingEnabled,
                replayDisabledForCurrentVisit));
    }

    /** Travels to the era saved in the Time Jumper held in the given hand, with instability already confirmed. */
    public static void confirmSelectedTravel(class_3222 player, class_1268 hand) {
        // The hand is checked again because its stack may have changed since the warning was sent;
        // any Time Jumper found there is used.
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.TIME_JUMPER_DEVICE)) {
            player.method_7353(class_2561.method_43470("The Time Jumper is no longer in that hand."), true);
            return;
        }
        travelToSelectedEra(player, stack, hand, true);
    }

    /**
     * Checks run in order: charges, stored era, same world, safety, then the command. Each failed
     * check messages the player and returns; only an invalid era id also rewrites the stack.
     */
    private static void travelToSelectedEra(class_3222 player, class_1799 stack, class_1268 hand,
            boolean instabilityConfirmed) {
        // Empty devices are rejected only in limited modes; in other modes, travel proceeds at 0
        // charges.
        if (usesAreLimited(player) && !hasRemainingUses(stack)) {
            player.method_7353(class_2561.method_43470("The Time Jumper has no temporal charges. Recharge it in an anvil with a Temporal Shard."), true);
            return;
        }
        String selectedEraId = stack.method_57825(ModComponents.SELECTED_ERA, TemporalEra.PRESENT.commandId());
        Optional<TemporalEra> selectedEra = TemporalEra.fromCommandId(selectedEraId);
        if (selectedEra.isEmpty()) {
            stack.method_57379(ModComponents.SELECTED_ERA, TemporalEra.PRESENT.commandId());
            player.method_7353(class_2561.method_43470("The saved destination is invalid."), true);
            return;
        }
        TemporalEra era = selectedEra.get();
        if (player.method_51469().method_27983().equals(era.worldKey())) {
            player.method_7353(class_2561.method_43470("You are already in this era."), true);
            return;
        }

        // Safety is evaluated for the destination world at the player's current coordinates, with
        // 0 as the last argument.
        TemporalParadoxManager.TravelSafety safety = TemporalParadoxManager.evaluateTravelSafety(
                player, era.worldKey(), player.method_23317(), player.method_23318(), player.method_23321(), 0);
        // Unlike the instability case below, this block cannot be overridden by confirmation.
        if (safety == TemporalParadoxManager.TravelSafety.BLOCKED_BY_PAST_SELF) {
            player.method_7353(class_2561.method_43470("Travel blocked: you would arrive within 5 blocks of your past self and trigger an immediate Temporal Collapse."), false);
            return;
        }
        // confirmSelectedTravel reruns this method with instabilityConfirmed true, which skips
        // this branch. canSend checks whether the player's client accepts the warning payload
        // before sending it.
        if (safety == TemporalParadoxManager.TravelSafety.REQUIRES_INSTABILITY_CONFIRMATION
                && !instabilityConfirmed) {
            if (ServerPlayNetworking.canSend(player, OpenTemporalTravelWarningPayload.ID)) {
                ServerPlayNetworking.send(player, new OpenTemporalTravelWarningPayload(
                        false, 0, hand == class_1268.field_5808));
            } else {
                player.method_7353(class_2561.method_43470("Travel confirmation could not be opened."), true);
            }
            return;
        }

        // Departure world, position and a stack copy are taken before the command runs, because
        // the command moves the player and the original stack may then lose a charge.
        MinecraftServer server = player.method_51469().method_8503();
        class_5321<class_1937> departureWorldKey = player.method_51469().method_27983();
        class_2338 departurePos = player.method_24515().method_10062();
        class_1799 usedStack = stack.method_7972();
        // The move itself is delegated to the era command, run with the player's command source.
        server.method_3734().method_44252(player.method_5671(), "era " + era.commandId());
        // The travel only counts if the era command actually moved the player to another world.
        if (!player.method_51469().method_27983().equals(departureWorldKey)) {
            TemporalParadoxManager.onTemporalTravelCompleted(
                    player, era.commandId(), departurePos, usedStack);
            // The charge is spent only after onTemporalTravelCompleted has received the copy taken
            // before the decrement.
            consumeSuccessfulTravelUse(player, stack);
        }
    }
}
