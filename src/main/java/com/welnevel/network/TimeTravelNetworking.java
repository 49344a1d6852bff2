/*
 * Wires up the network traffic for time travel. register declares three server-to-client payload
 * types and five client-to-server ones, then attaches a server receiver to each client-to-server
 * type. Each receiver gets an already-decoded record and passes its fields on to the item,
 * near-past or paradox code, and tells the player when a step fails. Four of the five receivers
 * hand their work to context.server().execute before acting. Every hand choice is rebuilt from a
 * mainHand boolean, picking field_5808 when it is true and field_5810 otherwise.
 */
package com.welnevel.network;

import com.welnevel.component.ModComponents;
import com.welnevel.item.ModItems;
import com.welnevel.item.TimeJumperDeviceItem;
import com.welnevel.nearpast.NearPastNetworking;
import com.welnevel.network.payload.ConfirmTemporalTravelPayload;
import com.welnevel.network.payload.DisableReplayForVisitPayload;
import com.welnevel.network.payload.OpenEraScreenPayload;
import com.welnevel.network.payload.OpenTemporalTravelWarningPayload;
import com.welnevel.network.payload.ReplayRecordingActivityPayload;
import com.welnevel.network.payload.SelectEraPayload;
import com.welnevel.network.payload.SetTemporalControlsPayload;
import com.welnevel.network.payload.TemporalArrivalPayload;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.time.TemporalEra;

import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TimeTravelNetworking {
	/**
	 * The private constructor keeps this a static-only holder.
	 */
	private TimeTravelNetworking() {
	}

	/**
	 * Payload types are registered before the receivers below, so each receiver's id already has a
	 * codec when the receiver is attached.
	 */
	public static void register() {
		// For these server-to-client types only codecs are registered; no server handler is
		// attached to them here.
		PayloadTypeRegistry.playS2C().register(OpenEraScreenPayload.ID, OpenEraScreenPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(TemporalArrivalPayload.ID, TemporalArrivalPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(
			OpenTemporalTravelWarningPayload.ID,
			OpenTemporalTravelWarningPayload.CODEC);
		// Each client-to-server type registered here gets exactly one receiver below.
		PayloadTypeRegistry.playC2S().register(SelectEraPayload.ID, SelectEraPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(
			SetTemporalControlsPayload.ID,
			SetTemporalControlsPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(
			ReplayRecordingActivityPayload.ID,
			ReplayRecordingActivityPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(
			DisableReplayForVisitPayload.ID,
			DisableReplayForVisitPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(
			ConfirmTemporalTravelPayload.ID,
			ConfirmTemporalTravelPayload.CODEC);

		ServerPlayNetworking.registerGlobalReceiver(
			SelectEraPayload.ID,
			TimeTravelNetworking::handleEraSelection);
		ServerPlayNetworking.registerGlobalReceiver(
			SetTemporalControlsPayload.ID,
			TimeTravelNetworking::handleTemporalControls);
		ServerPlayNetworking.registerGlobalReceiver(
			ReplayRecordingActivityPayload.ID,
			TimeTravelNetworking::handleReplayRecordingActivity);
		ServerPlayNetworking.registerGlobalReceiver(
			DisableReplayForVisitPayload.ID,
			TimeTravelNetworking::handleDisableReplayForVisit);
		// The confirmation is handled inline, and the whole decision runs on the server executor
		// rather than on the network thread.
		ServerPlayNetworking.registerGlobalReceiver(
			ConfirmTemporalTravelPayload.ID,
			(payload, context) -> context.server().execute(() -> {
				class_1268 hand = payload.mainHand() ? class_1268.field_5808 : class_1268.field_5810;

				// nearPast picks the route: the near-past path receives replayTick, which the
				// codec has already clamped to zero or more, while the device path does not use
				// the tick.
				if (payload.nearPast()) {
					NearPastNetworking.confirmSelection(
						context.player(),
						payload.replayTick(),
						hand);
				} else {
					TimeJumperDeviceItem.confirmSelectedTravel(context.player(), hand);
				}
			}));
	}

	/**
	 * The checks run in order: an unknown era id stops before the hand is inspected, and a missing
	 * device stops before anything is written, so a rejected request leaves the stack unchanged.
	 */
	private static void handleEraSelection(SelectEraPayload payload, ServerPlayNetworking.Context context) {
		class_3222 player = context.player();
		Optional<TemporalEra> selectedEra = TemporalEra.fromCommandId(payload.eraId());
		if (selectedEra.isEmpty()) {
			player.method_7353(class_2561.method_43470("Invalid era selection."), false);
			return;
		}

		class_1268 selectedHand = payload.mainHand() ? class_1268.field_5808 : class_1268.field_5810;
		// The hand is read at the moment the payload arrives, so if the player has swapped the
		// item away since the screen opened, the check below rejects the request.
		class_1799 stack = player.method_5998(selectedHand);
		if (!stack.method_31574(ModItems.TIME_JUMPER_DEVICE)) {
			player.method_7353(class_2561.method_43470("The Time Jumper is no longer in the selected hand."), false);
			return;
		}

		TemporalEra era = selectedEra.get();
		// The era is saved as its commandId, the same form that fromCommandId parses, so the
		// stored value can be turned back into a TemporalEra.
		stack.method_57379(ModComponents.SELECTED_ERA, era.commandId());
		player.method_7353(class_2561.method_43470("Destination selected: ").method_10852(era.displayName()), true);
	}

	/**
	 * Only instabilityEnabled decides the branch: false asks for a permanent shutdown, and true
	 * asks the paradox manager to re-enable, which it may refuse.
	 */
	private static void handleTemporalControls(SetTemporalControlsPayload payload, ServerPlayNetworking.Context context) {
		class_3222 player = context.player();
		context.server().execute(() -> {
			if (!payload.instabilityEnabled()) {
				// A false result means the shutdown was not applied, so the player gets the
				// failure text instead of the success text.
				boolean updated = TemporalParadoxManager.disableTemporalSystemsPermanently(context.server());
				if (!updated) {
					player.method_7353(class_2561.method_43470("Temporal systems could not be disabled."), true);
					return;
				}

				player.method_7353(
					class_2561.method_43470(
						"Temporal Instability, Replay, Paradoxes and Temporal Collapse are permanently disabled."),
					false);
				return;
			}

			// Success sends no message; a false return is reported with the permanently-disabled
			// text.
			boolean updated = TemporalParadoxManager.setInstabilityMechanicsEnabled(context.server(), true);
			if (!updated) {
				player.method_7353(
					class_2561.method_43470(
						"Temporal Instability was permanently disabled for this world and cannot be restored."),
					false);
			}
		});
	}

	/**
	 * Forwards the client's recording on/off flag to the paradox manager on the server thread and
	 * sends no reply.
	 */
	private static void handleReplayRecordingActivity(
		ReplayRecordingActivityPayload payload,
		ServerPlayNetworking.Context context) {
		context.server().execute(() -> TemporalParadoxManager.setClientRecordingActive(
			context.player(),
			payload.active()));
	}

	private static void handleDisableReplayForVisit(
		DisableReplayForVisitPayload payload,
		ServerPlayNetworking.Context context) {
		// A request with requested set to false is dropped here, before any task is scheduled.
		if (!payload.requested()) {
			return;
		}

		context.server().execute(() -> {
			// A false result gets the once-per-visit message.
			boolean disabled = TemporalParadoxManager.disableReplayForCurrentVisit(context.player());
			if (!disabled) {
				context.player().method_7353(
					class_2561.method_43470(
						"The replay can only be disabled once during the current Past10 visit."),
					true);
			}
		});
	}
}
