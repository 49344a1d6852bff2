/*
 * Registers the near-past payload types and serves the checkpoint timeline on the server. Each
 * handler or entry point takes the overworld and that player's replay state from
 * TemporalParadoxState.getReplay. Any checkpoint change is followed by store, capture or prune
 * payloads, all keyed by visualRecordingKey. These keep the client's saved visuals in step with
 * the checkpoint ticks. A selection runs first with instabilityConfirmed false. After the travel
 * warning, confirmSelection repeats it with true.
 */
package com.welnevel.nearpast;

import com.welnevel.command.EraCommand;
import com.welnevel.item.ModItems;
import com.welnevel.network.payload.OpenTemporalTravelWarningPayload;
import com.welnevel.paradox.ReplayFrame;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.paradox.TemporalParadoxState;
import com.welnevel.registry.ModDimensions;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class NearPastNetworking {
    /**
     * requestVisualCapture forwards only ticks that are multiples of this value. For example, tick
     * 200 is sent and tick 250 is dropped.
     */
    private static final int VISUAL_CAPTURE_INTERVAL_TICKS = 100;
    /**
     * Guards register(). A repeat call returns before it touches either registry.
     */
    private static boolean registered;

    private NearPastNetworking() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // Types registered with playS2C are only sent by this class. Global receivers are set up
        // below only for four of the playC2S types.
        PayloadTypeRegistry.playS2C().register(OpenNearPastTimelinePayload.ID, OpenNearPastTimelinePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CaptureNearPastVisualFramePayload.ID, CaptureNearPastVisualFramePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StoreNearPastCheckpointVisualsPayload.ID, StoreNearPastCheckpointVisualsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PruneNearPastCheckpointVisualsPayload.ID, PruneNearPastCheckpointVisualsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SelectNearPastReplayPointPayload.ID, SelectNearPastReplayPointPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestNearPastScenePayload.ID, RequestNearPastScenePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RenameNearPastCheckpointPayload.ID, RenameNearPastCheckpointPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DeleteNearPastCheckpointPayload.ID, DeleteNearPastCheckpointPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(NearPastScenePayload.ID, NearPastScenePayload.CODEC);

        // Each handler is queued with context.server().execute, so it runs as a server task and
        // not inside the receiver callback.
        ServerPlayNetworking.registerGlobalReceiver(SelectNearPastReplayPointPayload.ID,
                (payload, context) -> context.server().execute(() -> handleSelection(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(RequestNearPastScenePayload.ID,
                (payload, context) -> context.server().execute(() -> handleSceneRequest(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(RenameNearPastCheckpointPayload.ID,
                (payload, context) -> context.server().execute(() -> handleRename(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(DeleteNearPastCheckpointPayload.ID,
                (payload, context) -> context.server().execute(() -> handleDelete(context.player(), payload)));
    }

    /**
     * The checkpoint list is built from state.nearPastCheckpoints() in its stored order. Only each
     * checkpoint's tick and name are sent.
     */
    public static void openTimeline(class_3222 player, class_1268 hand) {
        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        List<OpenNearPastTimelinePayload.Checkpoint> checkpoints = state.nearPastCheckpoints().stream()
                .map(checkpoint -> new OpenNearPastTimelinePayload.Checkpoint(checkpoint.tick(), checkpoint.name()))
                .toList();
        long recordingKey = visualRecordingKey(overworld, player);
        // The prune payload lists the surviving checkpoint ticks. It is sent before the open
        // payload, so the client can drop visuals of removed checkpoints before it draws the
        // timeline.
        if (ServerPlayNetworking.canSend(player, PruneNearPastCheckpointVisualsPayload.ID)) {
            ServerPlayNetworking.send(player, new PruneNearPastCheckpointVisualsPayload(
                    recordingKey,
                    state.nearPastCheckpoints().stream().map(NearPastCheckpoint::tick).toList()
            ));
        }
        int firstTick = 0;
        int lastTick = 0;
        boolean hasFrames = false;
        // The frame range is only computed when at least one checkpoint exists. With none, the
        // client gets firstTick 0, lastTick 0 and hasFrames false, even if frames were recorded.
        if (!checkpoints.isEmpty()) {
            List<ReplayFrame> frames = state.frames();
            String overworldId = class_1937.field_25179.method_29177().toString();
            // The forward scan finds the first overworld frame and the backward scan the last.
            // Frames from other worlds are skipped. For ticks [nether 5, overworld 10, overworld
            // 40, nether 50], firstTick is 10 and lastTick is 40.
            for (int i = 0; i < frames.size(); i++) {
                ReplayFrame frame = frames.get(i);
                if (overworldId.equals(frame.worldId())) {
                    firstTick = frame.tick();
                    hasFrames = true;
                    break;
                }
            }
            for (int i = frames.size() - 1; i >= 0; i--) {
                ReplayFrame frame = frames.get(i);
                if (overworldId.equals(frame.worldId())) {
                    lastTick = frame.tick();
                    break;
                }
            }
        }
        // The hand travels as a boolean that is true for field_5808. holdsDevice reads the flag
        // back the same way. The last list component is always empty here.
        if (ServerPlayNetworking.canSend(player, OpenNearPastTimelinePayload.ID)) {
            ServerPlayNetworking.send(player, new OpenNearPastTimelinePayload(
                    hand == class_1268.field_5808, recordingKey, firstTick, lastTick, hasFrames, checkpoints, List.of()));
        }
    }

    /**
     * The checkpoint is placed at the tick of the latest overworld frame, not at the server's
     * current tick. addNearPastCheckpoint returning false is reported as a duplicate at that tick.
     */
    public static void createCheckpoint(class_3222 player, class_1268 hand) {
        if (player == null) {
            return;
        }

        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        ReplayFrame frame = latestOverworldFrame(state.frames());
        if (frame == null) {
            player.method_7353(class_2561.method_43470("There is no recording to save yet."), true);
            return;
        }
        if (!state.addNearPastCheckpoint(frame.tick())) {
            player.method_7353(class_2561.method_43470("A checkpoint already exists at this moment."), true);
            return;
        }

        // A store payload for the new tick goes out, followed by a capture request with persistent
        // true. The client therefore keeps this frame rather than treating it as temporary.
        long recordingKey = visualRecordingKey(overworld, player);
        if (ServerPlayNetworking.canSend(player, StoreNearPastCheckpointVisualsPayload.ID)) {
            ServerPlayNetworking.send(player, new StoreNearPastCheckpointVisualsPayload(recordingKey, frame.tick()));
        }
        sendVisualCapture(player, recordingKey, frame.tick(), true);
        player.method_7353(class_2561.method_43470("Checkpoint saved. Open the device to rename it."), true);
    }

    /**
     * The device must still be in the named hand. A failed rename sends no message.
     */
    private static void handleRename(class_3222 player, RenameNearPastCheckpointPayload payload) {
        if (!holdsDevice(player, payload.mainHand())) {
            return;
        }
        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        if (state.renameNearPastCheckpoint(payload.tick(), payload.name())) {
            player.method_7353(class_2561.method_43470("Checkpoint name saved."), true);
        }
    }

    /**
     * Prune is only sent when removeNearPastCheckpoint reports a removal. It carries the ticks
     * that remain after the removal.
     */
    private static void handleDelete(class_3222 player, DeleteNearPastCheckpointPayload payload) {
        if (!holdsDevice(player, payload.mainHand())) {
            return;
        }
        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        if (!state.removeNearPastCheckpoint(payload.tick())) {
            return;
        }
        if (ServerPlayNetworking.canSend(player, PruneNearPastCheckpointVisualsPayload.ID)) {
            ServerPlayNetworking.send(player, new PruneNearPastCheckpointVisualsPayload(
                    visualRecordingKey(overworld, player),
                    state.nearPastCheckpoints().stream().map(NearPastCheckpoint::tick).toList()
            ));
        }
        player.method_7353(class_2561.method_43470("Checkpoint removed."), true);
    }

    /**
     * Maps the client's flag to a hand: true is field_5808, false is field_5810.
     */
    private static boolean holdsDevice(class_3222 player, boolean mainHand) {
        class_1268 hand = mainHand ? class_1268.field_5808 : class_1268.field_5810;
        return player.method_5998(hand).method_31574(ModItems.NEAR_PAST_TIME_JUMPER_DEVICE);
    }

    /**
     * Every failed check returns without a message. A scene is built only if the device is in the
     * hand, recording is enabled world-wide, and this player's recording is finished and has
     * frames.
     */
    private static void handleSceneRequest(class_3222 player, RequestNearPastScenePayload payload) {
        if (player == null) {
            return;
        }
        class_1268 hand = payload.mainHand() ? class_1268.field_5808 : class_1268.field_5810;
        if (!player.method_5998(hand).method_31574(ModItems.NEAR_PAST_TIME_JUMPER_DEVICE)) {
            return;
        }

        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        // TemporalParadoxState.get holds the world-wide switch. The per-player frames come from
        // getReplay below.
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        if (!globalState.recordingEnabled()) {
            return;
        }

        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        if (!state.recordingFinished() || state.frames().isEmpty()) {
            return;
        }

        // The frame chosen may differ from the requested tick, so both are passed to the builder.
        ReplayFrame frame = nearestOverworldFrame(state.frames(), payload.tick());
        if (frame == null) {
            return;
        }

        NearPastScenePayload scene = NearPastSceneBuilder.build(overworld, state, frame, payload.tick());
        if (ServerPlayNetworking.canSend(player, NearPastScenePayload.ID)) {
            ServerPlayNetworking.send(player, scene);
        }
    }

    /**
     * Requests from the client never skip the instability warning.
     */
    private static void handleSelection(class_3222 player, SelectNearPastReplayPointPayload payload) {
        performSelection(player, payload, false);
    }

    /**
     * Entry for a confirmed selection. The tick is clamped to 0 or above, and the hand becomes the
     * same flag a client payload would carry.
     */
    public static void confirmSelection(class_3222 player, int replayTick, class_1268 hand) {
        performSelection(player, new SelectNearPastReplayPointPayload(Math.max(0, replayTick), hand == class_1268.field_5808), true);
    }

    /**
     * Checks run in this order: device in hand, replay enabled, tick within saved tracks, a usable
     * nearest frame, then travel safety. Only after all of these does the travel happen.
     */
    private static void performSelection(class_3222 player, SelectNearPastReplayPointPayload payload, boolean instabilityConfirmed) {
        class_1268 hand = payload.mainHand() ? class_1268.field_5808 : class_1268.field_5810;
        class_1799 stack = player.method_5998(hand);
        if (!stack.method_31574(ModItems.NEAR_PAST_TIME_JUMPER_DEVICE)) {
            player.method_7353(class_2561.method_43470("The Near Past Time Jumper is no longer in that hand."), true);
            return;
        }

        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        if (!globalState.recordingEnabled()) {
            player.method_7353(class_2561.method_43470("The replay system is disabled in this world."), true);
            return;
        }

        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        // The requested tick is checked first. The snapped frame tick is checked again below,
        // because the nearest overworld frame can lie outside the range the requested tick was in.
        if (!state.shouldPersistNearPastVisual(payload.tick())) {
            player.method_7353(class_2561.method_43470("That moment is outside your saved tracks."), true);
            return;
        }

        ReplayFrame frame = nearestOverworldFrame(state.frames(), payload.tick());
        if (frame == null || !state.shouldPersistNearPastVisual(frame.tick())) {
            player.method_7353(class_2561.method_43470("That replay point is unavailable."), true);
            return;
        }

        // Position, rotation, dimension and the stack are read before any travel call. The
        // departure values passed later therefore describe where the player stood when the device
        // was used.
        class_2338 departurePos = player.method_24515().method_10062();
        double departureX = player.method_23317();
        double departureY = player.method_23318();
        double departureZ = player.method_23321();
        float departureYaw = player.method_36454();
        float departurePitch = player.method_36455();
        class_1799 usedStack = stack.method_7972();
        boolean alreadyInPast10 = player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD);

        TemporalParadoxManager.TravelSafety safety = TemporalParadoxManager.evaluateTravelSafety(
                player, ModDimensions.PAST10_WORLD, departureX, departureY, departureZ, frame.tick());
        // A blocked trip ends here with a non-overlay message. No warning is offered, so
        // confirming cannot get past this case.
        if (safety == TemporalParadoxManager.TravelSafety.BLOCKED_BY_PAST_SELF) {
            player.method_7353(class_2561.method_43470("Travel blocked: you would arrive within 5 blocks of your past self and trigger an immediate Temporal Collapse."), false);
            return;
        }
        // When a warning is needed, it carries the snapped frame tick and the hand flag, which
        // match confirmSelection's parameters. The selection then stops without travelling.
        if (safety == TemporalParadoxManager.TravelSafety.REQUIRES_INSTABILITY_CONFIRMATION && !instabilityConfirmed) {
            if (ServerPlayNetworking.canSend(player, OpenTemporalTravelWarningPayload.ID)) {
                ServerPlayNetworking.send(player,
                        new OpenTemporalTravelWarningPayload(true, frame.tick(), payload.mainHand()));
            } else {
                player.method_7353(class_2561.method_43470("Travel confirmation could not be opened."), true);
            }
            return;
        }

        // The replay start is prepared before travel. If travel fails it is cancelled, so no
        // prepared start is left behind after a failed load.
        TemporalParadoxManager.prepareNearPastReplayStart(player, frame.tick());
        if (!EraCommand.travelToPast10ReplayPoint(player, departureX, departureY, departureZ, departureYaw, departurePitch)) {
            TemporalParadoxManager.cancelPreparedNearPastReplayStart(player);
            player.method_7353(class_2561.method_43470("The selected replay point could not be loaded."), true);
            return;
        }

        // The restart only runs when the player was in PAST10_WORLD before this trip, as recorded
        // in alreadyInPast10.
        if (alreadyInPast10) {
            TemporalParadoxManager.restartPast10ReplayAtPreparedPoint(player);
        }
        TemporalParadoxManager.onTemporalTravelCompleted(player, "past10", departurePos, usedStack);
        TemporalParadoxManager.prepareNearPastCurrentChunk(player);
    }

    /**
     * The request is dropped if the player is null, the tick is negative, the tick is not on the
     * 100-tick interval, or the client cannot receive capture payloads. The persistent flag is
     * taken from the player's saved-track range for that tick.
     */
    public static void requestVisualCapture(class_3222 player, int replayTick) {
        if (player == null || replayTick < 0 || replayTick % VISUAL_CAPTURE_INTERVAL_TICKS != 0
                || !ServerPlayNetworking.canSend(player, CaptureNearPastVisualFramePayload.ID)) {
            return;
        }
        class_3218 overworld = player.method_51469().method_8503().method_3847(class_1937.field_25179);
        if (overworld == null) {
            return;
        }
        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        sendVisualCapture(player, visualRecordingKey(overworld, player), replayTick, state.shouldPersistNearPastVisual(replayTick));
    }

    private static void sendVisualCapture(class_3222 player, long recordingKey, int replayTick, boolean persistent) {
        if (!ServerPlayNetworking.canSend(player, CaptureNearPastVisualFramePayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new CaptureNearPastVisualFramePayload(recordingKey, replayTick, persistent));
    }

    // Stable per-world, per-player key: world seed and player UUID run through a 64-bit mixing finalizer.
    private static long visualRecordingKey(class_3218 overworld, class_3222 player) {
        // The low UUID half is rotated by 23 before the XOR. Without it, a UUID whose two halves
        // are equal would cancel to zero and leave only the seed. The shift, multiply and shift
        // steps then spread every input bit across the result.
        long value = overworld.method_8412()
                ^ player.method_5667().getMostSignificantBits()
                ^ Long.rotateLeft(player.method_5667().getLeastSignificantBits(), 23);
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return value;
    }

    /**
     * Returns the overworld frame whose tick is closest to requestedTick, or null if there is
     * none. The distance uses long math to avoid int overflow. Ties keep the earlier frame because
     * the comparison is strict. For ticks 0, 100, 200 and a request of 150, the distances are 150,
     * 50 and 50, so the frame at 100 wins.
     */
    private static ReplayFrame nearestOverworldFrame(List<ReplayFrame> frames, int requestedTick) {
        ReplayFrame best = null;
        long bestDistance = Long.MAX_VALUE;
        String overworldId = class_1937.field_25179.method_29177().toString();
        for (ReplayFrame frame : frames) {
            if (!overworldId.equals(frame.worldId())) {
                continue;
            }
            long distance = Math.abs((long) frame.tick() - requestedTick);
            if (distance < bestDistance) {
                best = frame;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Returns the last overworld entry in list order, or null when the list has no overworld
     * frame.
     */
    private static ReplayFrame latestOverworldFrame(List<ReplayFrame> frames) {
        String overworldId = class_1937.field_25179.method_29177().toString();
        for (int i = frames.size() - 1; i >= 0; i--) {
            ReplayFrame frame = frames.get(i);
            if (overworldId.equals(frame.worldId())) {
                return frame;
            }
        }
        return null;
    }
}
