package com.welnevel.paradox;

import com.welnevel.advancement.TemporalAdvancements;
import com.welnevel.item.ModItems;
import com.welnevel.nearpast.NearPastNetworking;
import com.welnevel.paradox.entity.ModTemporalEntities;
import com.welnevel.paradox.entity.TemporalEchoEntity;
import com.welnevel.paradox.entityreplay.ReplayEntityPlaybackManager;
import com.welnevel.paradox.entityreplay.ReplayEntityRecorder;
import com.welnevel.paradox.network.TemporalParadoxNetworking;
import com.welnevel.registry.ModDimensions;
import com.welnevel.temporalshard.TemporalShardManager;
import com.welnevel.time.TemporalEra;
import com.welnevel.time.TemporalEraTimeManager;
import com.welnevel.world.copy.Past10ChunkLoader;
import com.welnevel.world.past.Past10ModificationState;
import com.welnevel.world.past.PlayerModificationState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_8046;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder: TemporalParadoxState.get(overworld) is the shared global state, and
 * getReplay(overworld, uuid) is each player's recorded history. The static maps below are
 * runtime-only and are emptied by clearRuntimeState when the server stops.
 */
public final class TemporalParadoxManager {
    /**
     * Added once per completed travel. Starting from zero and ignoring decay, 20 travels give
     * 0.9837406, still below the threshold, and the 21st gives about 1.0329 and queues a collapse.
     */
    public static final double INSTABILITY_PER_TRAVEL = 0.04918703;
    /**
     * Added each time a proximity counter reaches TICKS_PER_PROXIMITY_INCREASE. Both the
     * echo-distance path and the nearby-temporal-event path use this one amount.
     */
    public static final double INSTABILITY_NEAR_PAST_SELF = 0.06237432;
    /**
     * Instability at or above this value queues a collapse. It is also the divisor that
     * instabilityRadius uses to turn instability into a 0..1 progress value.
     */
    public static final double INSTABILITY_COLLAPSE_THRESHOLD = 1.0d;
    /**
     * Warning radius at zero instability. instabilityRadius grows it linearly toward
     * MAX_INSTABILITY_RADIUS as instability approaches the threshold.
     */
    public static final double MIN_INSTABILITY_RADIUS = 25.0d;
    /**
     * Warning radius at or above the collapse threshold, because progress is clamped to 1.
     */
    public static final double MAX_INSTABILITY_RADIUS = 50.0d;
    /**
     * Distance around the echo for the "do not meet yourself" advancement band.
     * checkTemporalEvents also uses it to count ticks while an undetected temporal event is this
     * close to the echo.
     */
    public static final double ENVIRONMENTAL_INTERFERENCE_RADIUS = 10.0d;
    /**
     * Contact distance for every hard collapse check. These are: the owner reaching the echo, the
     * echo reaching a temporal event, a Past10 block change this close to the echo, and a travel
     * target this close to the replay start frame.
     */
    public static final double PAST_SELF_COLLAPSE_RADIUS = 5.0d;

    private static final int PAST10_ENTRY_GRACE_TICKS = 8;
    /**
     * Number of echo ticks the fallback departure effect runs before the visit is marked complete.
     * It is used when the frames run out without a travel action.
     */
    private static final int DEPARTURE_EFFECT_DURATION = 30;
    /**
     * Marked positions expire at game time plus this value. findExpectedPastChangePlayer accepts
     * expiry >= now, so a mark made at time 100 stays valid through time 103.
     */
    private static final int PAST_INTERACTION_LIFETIME = 3;
    /**
     * Consecutive echo ticks needed inside the warning or interference radius before one increase
     * is applied. The counter is then reset to zero.
     */
    private static final int TICKS_PER_PROXIMITY_INCREASE = 20;
    /**
     * When more than this many identical frames have played in a row, advanceReplayTimeline starts
     * skipping ahead.
     */
    private static final int LEGACY_IDLE_TICKS_BEFORE_ACCELERATION = 40;
    /**
     * Upper bound on frames consumed in one echo tick while skipping idle frames, counting the
     * normal single advance.
     */
    private static final int LEGACY_IDLE_MAX_FRAMES_PER_TICK = 20;
    /**
     * How many ticks ahead prepareReplayBlockBreakingVisual looks for a BLOCK_BREAK action. A
     * break at 4 ticks ahead starts the cracking visual, and one at 7 ticks ahead does not yet.
     */
    private static final int LEGACY_BREAK_VISUAL_TICKS = 6;
    /**
     * Search window for a break matching a swing: 20 * 60 = 1200 ticks after the swing tick.
     */
    private static final int MAX_REPLAY_BREAK_SEARCH_TICKS = 20 * 60;
    /**
     * Cap on positions taken from the queue during one breakUnsupportedReplayBlocks run.
     * Out-of-range and unloaded positions count toward it too.
     */
    private static final int MAX_DEPENDENT_BLOCKS_PER_BREAK = 1024;
    /**
     * Flag value passed to every replay block write and to replay restoration. resetPast10World's
     * event rollback passes 3 instead.
     */
    private static final int REPLAY_BLOCK_FLAGS = 18;

    /**
     * Last world seen per player. detectTemporalTravel compares against it each tick, and callers
     * that already handled a transition overwrite it so that transition is not counted twice.
     */
    private static final Map<UUID, class_5321<class_1937>> LAST_WORLD = new HashMap<>();
    /**
     * Snapshots taken in onUseBlock. The next processPendingInteractions pass compares them with
     * the live world and then drops each one, whatever the outcome.
     */
    private static final List<PendingInteraction> PENDING_INTERACTIONS = new ArrayList<>();
    /**
     * Per player, maps an expectedPastChangeKey string to the game time at which that mark
     * expires.
     */
    private static final Map<UUID, Map<String, Long>> EXPECTED_PAST_CHANGES = new HashMap<>();
    /**
     * Reverse index from key to the player who marked it. When two players mark the same position,
     * the later mark wins.
     */
    private static final Map<String, UUID> EXPECTED_PAST_CHANGE_OWNERS = new HashMap<>();
    /**
     * Holds the player a propagated change is attributed to, between beginPropagatedPastChange and
     * the matching completePropagatedPastChange, which removes the entry.
     */
    private static final Map<String, UUID> PROPAGATED_PAST_CHANGE_OWNERS = new HashMap<>();
    /**
     * Owner UUID to that owner's echo entity UUID. tickEcho enforces at most one registered echo
     * per owner by discarding any other echo it meets.
     */
    private static final Map<UUID, UUID> ACTIVE_ECHO_IDS = new HashMap<>();
    /**
     * Chunk ticket type that keeps the echo's chunk loaded. It is keyed by owner UUID, and its
     * comparator orders tickets by the UUID's string form.
     */
    private static final class_3230<UUID> TEMPORAL_ECHO_TICKET = class_3230.method_14291(
            "welnevel_temporal_echo",
            Comparator.comparing(UUID::toString)
    );
    /**
     * Radius passed with every add and remove of the echo ticket. Adds and removes must use the
     * same value so they match.
     */
    private static final int TEMPORAL_ECHO_TICKET_RADIUS = 2;
    /**
     * The chunk currently holding each owner's ticket, so removal targets exactly that chunk and a
     * move can release the old one first.
     */
    private static final Map<UUID, class_1923> ACTIVE_ECHO_CHUNKS = new HashMap<>();
    /**
     * Collapses requested from echo-side code. The next server tick turns them into delayed
     * collapses, and putIfAbsent keeps the first reason given for a player.
     */
    private static final Map<UUID, String> PENDING_ECHO_COLLAPSES = new HashMap<>();
    /**
     * Countdown start for a queued collapse. processPendingCollapses decrements before testing, so
     * execution happens on the third pass after queuing.
     */
    private static final int COLLAPSE_EXECUTION_DELAY_TICKS = 3;
    /**
     * At most one delayed collapse per player, because temporalCollapse uses putIfAbsent.
     */
    private static final Map<UUID, PendingCollapse> PENDING_COLLAPSES = new HashMap<>();
    /**
     * Consecutive ticks the owner has spent inside the warning radius of their echo.
     */
    private static final Map<UUID, Integer> ECHO_PROXIMITY_TICKS = new HashMap<>();
    private static final Map<UUID, Integer> PAST10_ENTRY_GRACE = new HashMap<>();
    /**
     * Consecutive ticks the echo has spent within interference range of an undetected temporal
     * event.
     */
    private static final Map<UUID, Integer> ECHO_MODIFICATION_TICKS = new HashMap<>();
    private static final Set<UUID> ECHO_STATUS_NOTIFIED = new HashSet<>();
    /**
     * Whether the client has reported that recording is active. The join handler sets it to false,
     * and frames are recorded only while it is true.
     */
    private static final Map<UUID, Boolean> RECORDING_CLIENT_ACTIVE = new HashMap<>();
    /**
     * Replay start tick prepared before entering Past10. beginPast10Visit consumes it once and
     * defaults to 0 when none is set.
     */
    private static final Map<UUID, Integer> PENDING_REPLAY_START_TICKS = new HashMap<>();
    /**
     * Chunks already seeded with replay history during the current visit, as packed chunk longs
     * per owner. Visit start and visit end both clear it.
     */
    private static final Map<UUID, Set<Long>> SEEDED_REPLAY_CHUNKS = new HashMap<>();

    /**
     * Guards register so callbacks are attached only once, however often register is called.
     */
    private static boolean registered;
    /**
     * True only while executeTemporalCollapse runs. It blocks nested collapses, makes block hooks
     * ignore changes and makes removeEcho reset the replay state.
     */
    private static boolean collapseRunning;
    /**
     * Runtime-only pause switch. clearRuntimeState resets it, and while it is set no collapse is
     * queued or run and no instability is added.
     */
    private static boolean instabilityTemporarilyPaused;

    /**
     * Why instability rose. Only replay proximity and past modification let increaseInstability
     * try a temporal shard drop; travel does not.
     */
    private enum InstabilityCause {
        TRAVEL(false),
        REPLAY_PROXIMITY(true),
        PAST_MODIFICATION(true);

        private final boolean shardDropEligible;

        InstabilityCause(boolean shardDropEligible) {
            this.shardDropEligible = shardDropEligible;
        }

        boolean shardDropEligible() {
            return shardDropEligible;
        }
    }

    private TemporalParadoxManager() {
    }

    /**
     * Hooks every callback this manager relies on, after registering the artifact and
     * entity-playback managers it ticks alongside.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        TemporalArtifactManager.register();
        ReplayEntityPlaybackManager.register();

        // Makes sure a global owner and a replay state exist for the joining player and records
        // their starting world. Client recording starts as inactive until the client reports
        // otherwise.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ensureOwner(server, handler.field_14140);
            LAST_WORLD.put(handler.field_14140.method_5667(), handler.field_14140.method_51469().method_27983());
            RECORDING_CLIENT_ACTIVE.put(handler.field_14140.method_5667(), false);
        });

        // A player leaving from Past10 gets a full visit end, which may restore replay changes and
        // removes the echo. Any other player only loses their echo. Then every per-player map that
        // must not outlive the session is cleared.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            if (player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                endPast10Visit(server, player.method_5667());
            } else {
                removeEcho(server, player.method_5667());
            }
            LAST_WORLD.remove(player.method_5667());
            PENDING_ECHO_COLLAPSES.remove(player.method_5667());
            PENDING_COLLAPSES.remove(player.method_5667());
            PENDING_REPLAY_START_TICKS.remove(player.method_5667());
            SEEDED_REPLAY_CHUNKS.remove(player.method_5667());
            RECORDING_CLIENT_ACTIVE.remove(player.method_5667());
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(TemporalParadoxManager::clearRuntimeState);
        ServerTickEvents.END_SERVER_TICK.register(TemporalParadoxManager::tickServer);
        AttackBlockCallback.EVENT.register(TemporalParadoxManager::onAttackBlock);
        PlayerBlockBreakEvents.BEFORE.register(TemporalParadoxManager::beforeBlockBroken);
        PlayerBlockBreakEvents.AFTER.register(TemporalParadoxManager::onBlockBroken);
        AttackEntityCallback.EVENT.register(TemporalParadoxManager::onAttackEntity);
        UseEntityCallback.EVENT.register(TemporalParadoxManager::onUseEntity);
        UseBlockCallback.EVENT.register(TemporalParadoxManager::onUseBlock);
        UseItemCallback.EVENT.register(TemporalParadoxManager::onUseItem);
    }

    /**
     * Entry point for travel done through the mod's own devices. It may close the recording,
     * handles the Past10 visit transition, records the new world so detectTemporalTravel does not
     * count this travel again next tick, and adds travel instability.
     */
    public static void onTemporalTravelCompleted(
            class_3222 player,
            String destinationEraId,
            class_2338 departurePos,
            class_1799 usedStack
    ) {
        MinecraftServer server = player.method_51469().method_8503();
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, player.method_5667());
        ensureOwner(server, player);

        // Only these three items end the original recording. The TIME_TRAVEL action appended here
        // is what later makes the echo finish its visit in completeEchoVisit.
        boolean endsOriginalRecording = usedStack.method_31574(ModItems.TIME_JUMPER_DEVICE)
                || usedStack.method_31574(ModItems.TEMPORAL_SHARD)
                || usedStack.method_31574(ModItems.NEAR_PAST_TIME_JUMPER_DEVICE);
        if (endsOriginalRecording && globalState.recordingEnabled() && replayState.canRecord(player.method_5667())) {
            // Clamped so a negative next tick is stored as 0.
            int travelTick = Math.max(0, replayState.nextReplayTick());
            replayState.appendAction(new ReplayAction(
                    travelTick,
                    ReplayAction.Type.TIME_TRAVEL,
                    departurePos,
                    null,
                    null,
                    itemId(usedStack)
            ));
            replayState.finishRecording();
        }

        class_5321<class_1937> previousWorld = LAST_WORLD.get(player.method_5667());
        class_5321<class_1937> currentWorld = player.method_51469().method_27983();
        // The visit end runs before the visit begin, so leaving Past10 restores and removes echoes
        // before any new visit state is set up.
        if (previousWorld != null
                && previousWorld.equals(ModDimensions.PAST10_WORLD)
                && !currentWorld.equals(ModDimensions.PAST10_WORLD)) {
            endPast10Visit(server, player.method_5667());
        }
        if (currentWorld.equals(ModDimensions.PAST10_WORLD)
                && !currentWorld.equals(previousWorld)) {
            beginPast10Visit(server, player.method_5667());
        }
        LAST_WORLD.put(player.method_5667(), currentWorld);

        TemporalAdvancements.onTravelToEra(player, destinationEraId);
        // The return value says whether a collapse was queued. Only a travel that did not queue
        // one counts toward the travels-without-collapse advancement.
        boolean collapsed = increaseInstability(player, globalState, INSTABILITY_PER_TRAVEL,
                "Critical temporal instability after traveling to " + destinationEraId,
                InstabilityCause.TRAVEL);
        if (!collapsed) {
            TemporalAdvancements.onTravelCompletedWithoutCollapse(player, globalState.incrementTravelsWithoutCollapse());
        }
    }

    /**
     * Hook for a Past10 block change. It returns true only when the change happened within
     * PAST_SELF_COLLAPSE_RADIUS of the modifying player's own echo and a collapse was queued.
     * Otherwise it stores or merges a temporal event in that player's replay state.
     */
    public static boolean onPastBlockChanged(class_3218 world, class_2338 pos, class_2680 originalState, class_2680 newState) {
        // Replay writes, collapse restoration and collapse execution also change Past10 blocks.
        // They are skipped here so they never count as player modifications.
        if (TemporalParadoxContext.isReplayApplying() || TemporalParadoxContext.isCollapsing() || collapseRunning) {
            return false;
        }
        if (originalState.equals(newState) || !world.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return false;
        }

        class_3218 overworld = getOverworld(world.method_8503());
        if (overworld == null) {
            return false;
        }

        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        // A change counts only if some player marked this position in the last few ticks through
        // an attack, a break or a use. Unattributed changes are ignored.
        UUID modifyingPlayerUuid = findExpectedPastChangePlayer(world, pos);
        if (!globalState.instabilityMechanicsEnabled() || modifyingPlayerUuid == null) {
            return false;
        }
        TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, modifyingPlayerUuid);
        class_3222 modifyingPlayer = world.method_8503()
                .method_3760()
                .method_14602(modifyingPlayerUuid);
        // The block centre, position + 0.5 on each axis, is measured against the echo, and the
        // radius is inclusive, so exactly 5.0 blocks still collapses.
        if (!instabilityTemporarilyPaused
                && modifyingPlayer != null
                && modifyingPlayer.method_51469() == world
                && isEchoWithinDistance(modifyingPlayer, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5, PAST_SELF_COLLAPSE_RADIUS, true)) {
            temporalCollapse(modifyingPlayer, "A block was changed within five blocks of the past self");
            return true;
        }

        String type = classifyTemporalModification(originalState, newState);
        // Saves the overworld's state at the same coordinates, not the Past10 state, before the
        // event is recorded.
        PlayerModificationState.get(overworld).saveOriginalState(pos, overworld.method_8320(pos));
        // Events are merged per position, so a change that is later undone removes its event
        // instead of adding a second one.
        recordOrResolveTemporalEvent(replayState, new TemporalEvent(
                pos,
                world.method_27983().method_29177().toString(),
                type,
                originalState,
                newState,
                false
        ));
        return false;
    }

    /**
     * First half of a change made in one of the three older past worlds that may carry into
     * Past10. It returns Past10's state at the position before the change, or null when the change
     * is not tracked. The caller must hand that value back to completePropagatedPastChange.
     */
    public static class_2680 beginPropagatedPastChange(class_3218 sourceWorld, class_2338 pos) {
        class_5321<class_1937> sourceKey = sourceWorld.method_27983();
        if (!sourceKey.equals(ModDimensions.PAST400K_WORLD)
                && !sourceKey.equals(ModDimensions.PAST1B_WORLD)
                && !sourceKey.equals(ModDimensions.PAST3B_WORLD)) {
            return null;
        }
        class_3218 overworld = getOverworld(sourceWorld.method_8503());
        class_3218 past10 = sourceWorld.method_8503().method_3847(ModDimensions.PAST10_WORLD);
        if (overworld == null || past10 == null) {
            return null;
        }

        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        UUID modifyingPlayerUuid = findExpectedPastChangePlayer(sourceWorld, pos);
        if (!globalState.instabilityMechanicsEnabled() || modifyingPlayerUuid == null) {
            return null;
        }
        PlayerModificationState.get(overworld).saveOriginalState(pos, overworld.method_8320(pos));
        // Keyed by the source world, so completion can find the owner with the same world and
        // position.
        PROPAGATED_PAST_CHANGE_OWNERS.put(expectedPastChangeKey(sourceKey, pos), modifyingPlayerUuid);
        return past10.method_8320(pos);
    }

    /**
     * Second half of a propagated change. It always removes the stored owner first, then records
     * an event only if Past10's block at the position actually differs from the state captured
     * before.
     */
    public static void completePropagatedPastChange(
            class_3218 sourceWorld,
            class_2338 pos,
            class_2680 past10StateBefore
    ) {
        String propagationKey = expectedPastChangeKey(sourceWorld.method_27983(), pos);
        UUID modifyingPlayerUuid = PROPAGATED_PAST_CHANGE_OWNERS.remove(propagationKey);
        if (past10StateBefore == null || modifyingPlayerUuid == null
                || TemporalParadoxContext.isReplayApplying()
                || TemporalParadoxContext.isCollapsing()
                || collapseRunning) {
            return;
        }

        class_3218 overworld = getOverworld(sourceWorld.method_8503());
        class_3218 past10 = sourceWorld.method_8503().method_3847(ModDimensions.PAST10_WORLD);
        if (overworld == null || past10 == null) {
            return;
        }
        class_2680 past10StateAfter = past10.method_8320(pos);
        // Nothing propagated into Past10, so no event is recorded.
        if (past10StateBefore.equals(past10StateAfter)) {
            return;
        }

        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        if (!globalState.instabilityMechanicsEnabled()) {
            return;
        }
        TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, modifyingPlayerUuid);
        // The event's era id is the source world's id, which later appears in the collapse message
        // when the echo reaches this change.
        recordOrResolveTemporalEvent(replayState, new TemporalEvent(
                pos,
                sourceWorld.method_27983().method_29177().toString(),
                classifyTemporalModification(past10StateBefore, past10StateAfter),
                past10StateBefore,
                past10StateAfter,
                false
        ));
    }

    /**
     * Marks a 3×4×3 box (radius 1) around the attacked block as an expected change in any temporal
     * world, the overworld included. In the overworld it also records a SWING. PASS lets the
     * attack continue.
     */
    private static class_1269 onAttackBlock(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            class_2338 pos,
            class_2350 direction
    ) {
        if (!(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
            return class_1269.field_5811;
        }
        if (isTemporalWorld(serverWorld.method_27983())) {
            markExpectedPastArea(serverPlayer, pos, 1);
        }
        TemporalParadoxState state = replayStateFor(serverWorld, serverPlayer.method_5667());
        if (state != null
                && canRecordReplay(serverWorld, state, serverPlayer.method_5667())
                && serverWorld.method_27983().equals(class_1937.field_25179)) {
            state.appendAction(new ReplayAction(
                    state.nextReplayTick(),
                    ReplayAction.Type.SWING,
                    pos,
                    null,
                    null,
                    itemId(serverPlayer.method_5998(hand))
            ));
        }
        return class_1269.field_5811;
    }

    /**
     * Never cancels a break, because every path returns true. In a temporal world it only marks
     * the area so the following block-change hook can attribute the change.
     */
    private static boolean beforeBlockBroken(
            class_1937 world,
            class_1657 player,
            class_2338 pos,
            class_2680 state,
            class_2586 blockEntity
    ) {
        if (!(player instanceof class_3222 serverPlayer)
                || !(world instanceof class_3218 serverWorld)) {
            return true;
        }
        class_5321<class_1937> worldKey = serverWorld.method_27983();
        if (!isTemporalWorld(worldKey)) {
            return true;
        }
        markExpectedPastArea(serverPlayer, pos, 1);
        return true;
    }

    /**
     * Records the finished break with air as the new state and the main-hand item. Recording
     * happens only in the overworld and only when recording is allowed.
     */
    private static void onBlockBroken(
            class_1937 world,
            class_1657 player,
            class_2338 pos,
            class_2680 stateBefore,
            class_2586 blockEntity
    ) {
        if (!(player instanceof class_3222 serverPlayer)
                || !(world instanceof class_3218 serverWorld)) {
            return;
        }
        if (isPastWorld(serverWorld.method_27983())) {
            TemporalAdvancements.grant(serverPlayer, "time_travel/multiple_timelines");
        }
        TemporalParadoxState paradox = replayStateFor(serverWorld, serverPlayer.method_5667());
        if (paradox == null
                || !canRecordReplay(serverWorld, paradox, serverPlayer.method_5667())
                || !serverWorld.method_27983().equals(class_1937.field_25179)) {
            return;
        }
        paradox.appendAction(new ReplayAction(
                paradox.nextReplayTick(),
                ReplayAction.Type.BLOCK_BREAK,
                pos,
                stateBefore,
                class_2246.field_10124.method_9564(),
                itemId(serverPlayer.method_6047())
        ));
    }

    /**
     * FAIL cancels the attack when the echo's own owner hits it. That happens even while
     * instability is paused, because collapseFromEchoInterference still returns true then. Any
     * other attack is recorded and passes.
     */
    private static class_1269 onAttackEntity(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            class_1297 target,
            class_3966 hitResult
    ) {
        if (player instanceof class_3222 serverPlayer
                && target instanceof TemporalEchoEntity echo
                && collapseFromEchoInterference(echo, serverPlayer,
                "The past self was attacked")) {
            return class_1269.field_5814;
        }
        recordEntityAction(player, world, hand, target, ReplayAction.Type.ENTITY_ATTACK);
        return class_1269.field_5811;
    }

    /**
     * Same rule as onAttackEntity for interactions: the owner touching their own echo is
     * cancelled, and any other interaction is recorded.
     */
    private static class_1269 onUseEntity(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            class_1297 target,
            class_3966 hitResult
    ) {
        if (player instanceof class_3222 serverPlayer
                && target instanceof TemporalEchoEntity echo
                && collapseFromEchoInterference(echo, serverPlayer,
                "The past self was directly interfered with")) {
            return class_1269.field_5814;
        }
        recordEntityAction(player, world, hand, target, ReplayAction.Type.ENTITY_INTERACT);
        return class_1269.field_5811;
    }

    /**
     * Records the target entity through ReplayEntityRecorder and then the action, both at the same
     * replay tick, so playback can pair them.
     */
    private static void recordEntityAction(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            class_1297 target,
            ReplayAction.Type type
    ) {
        if (!(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
            return;
        }
        TemporalParadoxState state = replayStateFor(serverWorld, serverPlayer.method_5667());
        if (state == null
                || !canRecordReplay(serverWorld, state, serverPlayer.method_5667())
                || !serverWorld.method_27983().equals(class_1937.field_25179)) {
            return;
        }
        ReplayEntityRecorder.recordInteractionTarget(state, target, state.nextReplayTick());
        state.appendAction(new ReplayAction(
                state.nextReplayTick(),
                type,
                target.method_24515(),
                null,
                null,
                itemId(serverPlayer.method_5998(hand))
        ));
    }

    /**
     * Marks radius-2 boxes (5×6×5 each) around the clicked block and the adjacent placement
     * position. In the overworld it snapshots both areas so the real block changes can be recorded
     * after the use resolves.
     */
    private static class_1269 onUseBlock(
            class_1657 player,
            class_1937 world,
            class_1268 hand,
            class_3965 hitResult
    ) {
        if (!(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
            return class_1269.field_5811;
        }

        class_2338 hitPos = hitResult.method_17777();
        class_2338 placementPos = hitPos.method_10093(hitResult.method_17780());
        if (isTemporalWorld(serverWorld.method_27983())) {
            markExpectedPastArea(serverPlayer, hitPos, 2);
            markExpectedPastArea(serverPlayer, placementPos, 2);
        }

        TemporalParadoxState state = replayStateFor(serverWorld, serverPlayer.method_5667());
        if (state == null
                || !canRecordReplay(serverWorld, state, serverPlayer.method_5667())
                || !serverWorld.method_27983().equals(class_1937.field_25179)) {
            return class_1269.field_5811;
        }

        // Each capture covers 36 positions, and putIfAbsent keeps the first reading where the two
        // boxes overlap. The LinkedHashMap keeps capture order, which is the order actions are
        // appended later.
        Map<class_2338, class_2680> before = new LinkedHashMap<>();
        captureArea(serverWorld, hitPos, 1, before);
        captureArea(serverWorld, placementPos, 1, before);
        PENDING_INTERACTIONS.add(new PendingInteraction(
                serverPlayer.method_5667(),
                serverWorld.method_27983(),
                state.nextReplayTick(),
                itemId(serverPlayer.method_5998(hand)),
                before
        ));

        // A CONTAINER_OPEN is appended right away when the clicked block offers a screen. The
        // block-change actions for the same use come later from processPendingInteractions, so
        // they follow it in the list.
        class_3908 screenFactory = serverWorld.method_8320(hitPos)
                .method_26196(serverWorld, hitPos);
        if (screenFactory != null) {
            state.appendAction(new ReplayAction(
                    state.nextReplayTick(),
                    ReplayAction.Type.CONTAINER_OPEN,
                    hitPos,
                    null,
                    null,
                    itemId(serverPlayer.method_5998(hand))
            ));
        }
        return class_1269.field_5811;
    }

    /**
     * Records an ITEM_USE at the player's block position and always passes the stack through
     * unchanged.
     */
    private static class_1271<class_1799> onUseItem(class_1657 player, class_1937 world, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (player instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld) {
            TemporalParadoxState state = replayStateFor(serverWorld, serverPlayer.method_5667());
            if (state != null
                    && canRecordReplay(serverWorld, state, serverPlayer.method_5667())
                    && serverWorld.method_27983().equals(class_1937.field_25179)) {
                state.appendAction(new ReplayAction(
                        state.nextReplayTick(),
                        ReplayAction.Type.ITEM_USE,
                        serverPlayer.method_24515(),
                        null,
                        null,
                        itemId(stack)
                ));
            }
        }
        return class_1271.method_22430(stack);
    }

    /**
     * Per-tick driver. Echo collapses are turned into delayed ones before processPendingCollapses
     * runs, so a collapse requested from echo code gets its first countdown step in the same tick.
     * The first online player becomes the global owner if none is set.
     */
    private static void tickServer(MinecraftServer server) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return;
        }

        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        TemporalArtifactManager.tick(server, globalState);
        processPendingEchoCollapses(server);
        processPendingCollapses(server);
        if (!globalState.hasOwner() && !server.method_3760().method_14571().isEmpty()) {
            globalState.assignOwner(server.method_3760().method_14571().get(0).method_5667());
        }

        processPendingInteractions(server, globalState);
        cleanExpectedPastChanges(server, globalState);

        for (class_3222 player : server.method_3760().method_14571()) {
            ensureOwner(server, player);
            TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, player.method_5667());
            // Only the global owner triggers the threshold collapse here. It is skipped while any
            // collapse is already queued, so one queued collapse is not followed by another for a
            // different player.
            if (PENDING_COLLAPSES.isEmpty()
                    && !instabilityTemporarilyPaused
                    && globalState.isOwner(player.method_5667())
                    && globalState.instabilityMechanicsEnabled()
                    && globalState.instability() >= INSTABILITY_COLLAPSE_THRESHOLD) {
                temporalCollapse(player, "Critical temporal instability");
                continue;
            }
            // A travel that queued a collapse skips frame recording, decay and echo handling for
            // that player this tick.
            if (detectTemporalTravel(player, globalState)) {
                continue;
            }

            // Frames need three things: recording enabled globally, the replay state accepting
            // this player, and the client having reported that recording is active.
            if (globalState.recordingEnabled()
                    && replayState.canRecord(player.method_5667())
                    && isClientRecordingActive(player.method_5667())) {
                recordFrame(player, replayState);
            }

            // Decay happens only while the global owner is in the overworld. A player holding a
            // detector is notified only when the value went up.
            if (globalState.isOwner(player.method_5667())
                    && !instabilityTemporarilyPaused
                    && globalState.instabilityMechanicsEnabled()
                    && player.method_51469()
                    .method_27983()
                    .equals(class_1937.field_25179)) {
                double previous = globalState.instability();
                if (globalState.addPresentTickAndApplyDecay()) {
                    notifyInstabilityChange(player, previous, globalState.instability());
                }
            }

            // Players in Past10 get an echo spawned when needed. Everywhere else any echo and its
            // counters are dropped every tick.
            if (globalState.recordingEnabled()
                    && player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                ensureEcho(player, globalState, replayState);
            } else {
                removeEcho(server, player.method_5667());
                ECHO_PROXIMITY_TICKS.remove(player.method_5667());
                ECHO_STATUS_NOTIFIED.remove(player.method_5667());
            }
        }
    }

    /**
     * Called from the client-side report. A null player is ignored.
     */
    public static void setClientRecordingActive(class_3222 player, boolean active) {
        if (player == null) {
            return;
        }
        RECORDING_CLIENT_ACTIVE.put(player.method_5667(), active);
    }

    private static boolean isClientRecordingActive(UUID playerUuid) {
        return RECORDING_CLIENT_ACTIVE.getOrDefault(playerUuid, false);
    }

    /**
     * Wipes every runtime map and flag on server stop, so nothing carries into the next server
     * start. Persisted state is not touched.
     */
    private static void clearRuntimeState(MinecraftServer server) {
        ReplayEntityPlaybackManager.clearRuntimeState(server);
        LAST_WORLD.clear();
        PENDING_INTERACTIONS.clear();
        EXPECTED_PAST_CHANGES.clear();
        EXPECTED_PAST_CHANGE_OWNERS.clear();
        PROPAGATED_PAST_CHANGE_OWNERS.clear();
        ACTIVE_ECHO_IDS.clear();
        ACTIVE_ECHO_CHUNKS.clear();
        PENDING_ECHO_COLLAPSES.clear();
        PENDING_COLLAPSES.clear();
        ECHO_PROXIMITY_TICKS.clear();
        PAST10_ENTRY_GRACE.clear();
        ECHO_MODIFICATION_TICKS.clear();
        ECHO_STATUS_NOTIFIED.clear();
        RECORDING_CLIENT_ACTIVE.clear();
        PENDING_REPLAY_START_TICKS.clear();
        SEEDED_REPLAY_CHUNKS.clear();
        collapseRunning = false;
        instabilityTemporarilyPaused = false;
    }

    /**
     * Captures one frame at the next replay tick, then records nearby entities and requests a
     * visual capture with that same tick, so all three line up.
     */
    private static void recordFrame(class_3222 player, TemporalParadoxState state) {
        boolean onGround = player.method_24828();
        // Counts as a jump only on the frame where the player leaves the ground (on ground in the
        // previous frame, not now) while moving upward.
        boolean jumping = !onGround && state.previousOnGround() && player.method_18798().field_1351 > 0.0;
        class_1799 held = player.method_6047();
        int replayTick = state.nextReplayTick();
        state.appendFrame(new ReplayFrame(
                replayTick,
                player.method_51469().method_27983().method_29177().toString(),
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455(),
                player.method_5624(),
                player.method_5715(),
                player.method_5681(),
                onGround,
                jumping,
                Math.max(0, player.field_6235),
                itemId(held),
                held.method_7960() ? 0 : held.method_7947()
        ));
        ReplayEntityRecorder.recordNearby(player, state, replayTick);
        NearPastNetworking.requestVisualCapture(player, replayTick);
    }

    /**
     * Stores the start tick for the next Past10 visit, clamped so -5 becomes 0. beginPast10Visit
     * consumes it once.
     */
    public static void prepareNearPastReplayStart(class_3222 player, int replayTick) {
        if (player == null) {
            return;
        }
        PENDING_REPLAY_START_TICKS.put(player.method_5667(), Math.max(0, replayTick));
    }

    public static void cancelPreparedNearPastReplayStart(class_3222 player) {
        if (player != null) {
            PENDING_REPLAY_START_TICKS.remove(player.method_5667());
        }
    }

    /**
     * Ends and then begins the visit, so the echo is removed, Past10 is reset or this player's
     * replay changes are restored, and the prepared start tick is applied. The new echo appears on
     * a later server tick.
     */
    public static void restartPast10ReplayAtPreparedPoint(class_3222 player) {
        if (player == null || !player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return;
        }
        MinecraftServer server = player.method_51469().method_8503();
        endPast10Visit(server, player.method_5667());
        beginPast10Visit(server, player.method_5667());
    }

    /**
     * Initializes the player's current Past10 chunk and seeds it with replay history up to the
     * visit's start tick. Seeding runs only once per chunk per visit.
     */
    public static void prepareNearPastCurrentChunk(class_3222 player) {
        if (player == null || !player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return;
        }
        class_3218 past10 = player.method_51469();
        class_3218 overworld = getOverworld(past10.method_8503());
        if (overworld == null) {
            return;
        }
        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        class_1923 chunkPos = player.method_31476();
        Past10ChunkLoader.ensureInitialized(past10, chunkPos);
        seedReplayHistoryForChunk(
                past10,
                state,
                player.method_5667(),
                chunkPos,
                state.past10ReplayStartTick()
        );
    }

    /**
     * Catches world changes between temporal worlds that did not pass through
     * onTemporalTravelCompleted, which updates LAST_WORLD itself. It returns true only when the
     * travel queued a collapse.
     */
    private static boolean detectTemporalTravel(class_3222 player, TemporalParadoxState state) {
        class_5321<class_1937> current = player.method_51469().method_27983();
        class_5321<class_1937> previous = LAST_WORLD.put(player.method_5667(), current);
        // The first sighting, no change, and teleports during a collapse only update LAST_WORLD.
        if (previous == null || previous.equals(current) || TemporalParadoxContext.isCollapsing() || collapseRunning) {
            return false;
        }

        // A move to or from a non-temporal world is only stored and never adds instability.
        if (isTemporalWorld(previous) && isTemporalWorld(current)) {
            MinecraftServer server = player.method_51469().method_8503();
            if (previous.equals(ModDimensions.PAST10_WORLD)
                    && !current.equals(ModDimensions.PAST10_WORLD)) {
                endPast10Visit(server, player.method_5667());
            }
            if (current.equals(ModDimensions.PAST10_WORLD)
                    && !previous.equals(ModDimensions.PAST10_WORLD)) {
                beginPast10Visit(server, player.method_5667());
            }
            TemporalEra.fromWorldKey(current).ifPresent(era -> TemporalAdvancements.onTravelToEra(player, era.commandId()));
            // With instability off, the travel still counts toward the without-collapse streak.
            if (!state.instabilityMechanicsEnabled()) {
                TemporalAdvancements.onTravelCompletedWithoutCollapse(player, state.incrementTravelsWithoutCollapse());
                return false;
            }
            boolean collapsed = increaseInstability(player, state, INSTABILITY_PER_TRAVEL,
                    "Critical temporal instability after a journey",
                    InstabilityCause.TRAVEL);
            if (!collapsed) {
                TemporalAdvancements.onTravelCompletedWithoutCollapse(player, state.incrementTravelsWithoutCollapse());
            }
            return collapsed;
        }

        return false;
    }

    /**
     * Spawns the echo for a player in Past10 once a finished recording exists. It does nothing
     * while a live echo is registered and drops the echo when replay is off, disabled for this
     * visit, or already completed.
     */
    private static void ensureEcho(class_3222 player, TemporalParadoxState globalState,
                                   TemporalParadoxState state) {
        UUID ownerUuid = player.method_5667();
        MinecraftServer server = player.method_51469().method_8503();
        if (!globalState.recordingEnabled() || state.past10ReplayCompletedForVisit()
                || state.replayDisabledForCurrentVisit()) {
            removeEcho(server, ownerUuid);
            ECHO_PROXIMITY_TICKS.remove(ownerUuid);
            ECHO_STATUS_NOTIFIED.remove(ownerUuid);
            return;
        }
        // An unfinished or empty recording has nothing to play yet. The echo is simply not spawned
        // until one is available.
        if (!state.recordingFinished() || state.frames().isEmpty()) {
            return;
        }
        class_3218 past10 = player.method_51469();
        // A registered echo that is gone or removed is forgotten along with its ticket, so a fresh
        // one can spawn below.
        UUID activeId = ACTIVE_ECHO_IDS.get(ownerUuid);
        if (activeId != null) {
            class_1297 active = past10.method_14190(activeId);
            if (active instanceof TemporalEchoEntity && !active.method_31481()) {
                return;
            }
            ACTIVE_ECHO_IDS.remove(ownerUuid);
            removeEchoChunkTicket(server, ownerUuid);
        }

        // Playback starts at the first overworld frame at or after the visit's start tick. With no
        // overworld frames at all there is nothing to show.
        int firstFrameIndex = findFirstOverworldFrameAtOrAfter(state.frames(), state.past10ReplayStartTick());
        if (firstFrameIndex < 0) {
            return;
        }
        ReplayFrame first = state.frames().get(firstFrameIndex);
        class_2338 firstPos = class_2338.method_49637(first.x(), first.y(), first.z());
        class_1923 firstChunk = new class_1923(firstPos);
        updateEchoChunkTicket(past10, ownerUuid, firstChunk);
        // Make sure the chunk where the echo starts is initialized before its history is seeded.
        Past10ChunkLoader.ensureInitialized(past10, firstChunk);
        // Seeds with the first frame's tick, so blocks in the starting chunk show the changes the
        // recording had made before that point.
        seedReplayHistoryForChunk(
                past10,
                state,
                ownerUuid,
                firstChunk,
                first.tick()
        );
        TemporalEchoEntity echo = new TemporalEchoEntity(ModTemporalEntities.TEMPORAL_ECHO, past10);
        echo.setOwnerUuid(ownerUuid);
        // The action index starts at the first action at or after the start frame's tick. The
        // visit sequence lets tickEcho discard echoes left over from earlier visits.
        echo.initializeReplay(
                firstFrameIndex,
                findFirstActionIndex(state.actions(), first.tick()),
                state.past10VisitSequence()
        );
        echo.method_5648(false);
        echo.method_5808(first.x(), first.y(), first.z(), first.yaw(), first.pitch());
        echo.method_5847(first.yaw());
        echo.method_5636(first.yaw());
        echo.applyPose(first.sneaking(), first.swimming(), first.sprinting());
        echo.setHeldItem(stackFromFrame(first));
        // Only a successful spawn registers the echo. On failure the ticket taken above is
        // released so the chunk is not held loaded.
        if (past10.method_8649(echo)) {
            ACTIVE_ECHO_IDS.put(ownerUuid, echo.method_5667());
        } else {
            removeEchoChunkTicket(server, ownerUuid);
            System.err.println("[WelneVel Temporal Paradox] Failed to create Temporal Echo for "
                    + ownerUuid + " at " + firstPos.method_23854());
        }
    }

    private static int findFirstOverworldFrame(List<ReplayFrame> frames) {
        return findFirstOverworldFrameAtOrAfter(frames, 0);
    }

    /**
     * Returns the first overworld frame whose tick is at least requestedTick. If none is that
     * late, it returns the first overworld frame at all, and -1 if there is none. Example:
     * overworld frames at ticks 0..99 with request 150 return the index of tick 0.
     */
    private static int findFirstOverworldFrameAtOrAfter(List<ReplayFrame> frames, int requestedTick) {
        String overworldId = class_1937.field_25179.method_29177().toString();
        int fallback = -1;
        for (int index = 0; index < frames.size(); index++) {
            ReplayFrame frame = frames.get(index);
            if (!overworldId.equals(frame.worldId())) {
                continue;
            }
            if (fallback < 0) {
                fallback = index;
            }
            if (frame.tick() >= requestedTick) {
                return index;
            }
        }
        return fallback;
    }

    /**
     * Returns actions.size() when every action is earlier than firstTick, which means nothing is
     * left to play.
     */
    private static int findFirstActionIndex(List<ReplayAction> actions, int firstTick) {
        for (int index = 0; index < actions.size(); index++) {
            if (actions.get(index).tick() >= firstTick) {
                return index;
            }
        }
        return actions.size();
    }

    /**
     * Per-tick playback for one echo. The checks run in order: wrong world, owner gone or
     * elsewhere, stale visit, duplicate echo, replay no longer allowed. Each one discards the
     * echo. After that it runs the departure effect, or plays the frame at echo.replayTick() and
     * its actions, checks collapse and instability, and advances.
     */
    public static void tickEcho(TemporalEchoEntity echo) {
        if (!(echo.method_37908() instanceof class_3218 world) || !world.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            MinecraftServer server = echo.method_5682();
            if (server != null) {
                removeEchoChunkTicket(server, echo.getOwnerUuid());
            }
            echo.method_31472();
            return;
        }
        class_3218 overworld = getOverworld(world.method_8503());
        if (overworld == null) {
            removeEchoChunkTicket(world.method_8503(), echo.getOwnerUuid());
            echo.method_31472();
            return;
        }
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);

        UUID ownerUuid = echo.getOwnerUuid();
        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, ownerUuid);
        class_3222 owner = world.method_8503().method_3760().method_14602(ownerUuid);
        // The echo exists only while its owner is in the same Past10 world.
        if (owner == null || owner.method_51469() != world) {
            ACTIVE_ECHO_IDS.remove(ownerUuid, echo.method_5667());
            ECHO_PROXIMITY_TICKS.remove(ownerUuid);
            removeEchoChunkTicket(world.method_8503(), ownerUuid);
            echo.method_31472();
            return;
        }
        // The echo belongs to an older visit, so it is discarded without touching the current
        // visit's state.
        if (echo.replayVisitId() != state.past10VisitSequence()) {
            ACTIVE_ECHO_IDS.remove(ownerUuid, echo.method_5667());
            removeEchoChunkTicket(world.method_8503(), ownerUuid);
            echo.method_31472();
            return;
        }
        // Registers this echo if none is registered. If a different echo already holds the slot,
        // this one is discarded.
        UUID activeEchoId = ACTIVE_ECHO_IDS.putIfAbsent(ownerUuid, echo.method_5667());
        if (activeEchoId != null && !activeEchoId.equals(echo.method_5667())) {
            echo.method_31472();
            return;
        }
        if (!globalState.recordingEnabled()
                || state.replayDisabledForCurrentVisit()
                || state.past10ReplayCompletedForVisit()
                || !state.recordingFinished()
                || !state.isOwner(ownerUuid)
                || state.frames().isEmpty()) {
            ACTIVE_ECHO_IDS.remove(ownerUuid);
            ECHO_PROXIMITY_TICKS.remove(ownerUuid);
            removeEchoChunkTicket(world.method_8503(), ownerUuid);
            echo.method_31472();
            return;
        }

        if (echo.departureEffectTicks() >= 0) {
            tickDepartureEffect(echo, world, state);
            return;
        }

        // Past the last frame: remaining actions still run. A travel action ends the visit at
        // once, otherwise the fallback departure effect starts.
        if (echo.replayTick() >= state.frames().size()) {
            if (applyActionsForCurrentTick(echo, world, state)) {
                return;
            }
            echo.beginDepartureEffect();
            tickDepartureEffect(echo, world, state);
            return;
        }

        ReplayFrame frame = state.frames().get(echo.replayTick());
        // Frames recorded outside the overworld make the echo invisible, and no position, actions
        // or checks apply for them.
        boolean overworldFrame = class_1937.field_25179.method_29177().toString().equals(frame.worldId());
        echo.method_5648(!overworldFrame);

        if (overworldFrame) {
            class_2338 replayPos = class_2338.method_49637(frame.x(), frame.y(), frame.z());
            class_1923 replayChunk = new class_1923(replayPos);
            // The chunk is initialized only when the ticket moved to a new chunk. Seeding runs
            // every time, but does real work only once per chunk per visit.
            if (updateEchoChunkTicket(world, ownerUuid, replayChunk)) {
                Past10ChunkLoader.ensureInitialized(world, replayChunk);
            }
            seedReplayHistoryForChunk(
                    world,
                    state,
                    ownerUuid,
                    replayChunk,
                    state.past10ReplayStartTick()
            );
            ReplayEntityPlaybackManager.sync(echo, world, state, frame.tick());
            echo.method_5808(frame.x(), frame.y(), frame.z(), frame.yaw(), frame.pitch());
            echo.method_5847(frame.yaw());
            echo.method_5636(frame.yaw());
            echo.applyPose(frame.sneaking(), frame.swimming(), frame.sprinting());
            echo.setHeldItem(stackFromFrame(frame));
            echo.applyReplayHurtTime(frame.hurtTime());
            prepareReplayBlockBreakingVisual(echo, world, state);
            echo.updateReplayBlockBreakingVisual(world);
            // Gives a small upward push on the frame where the recorded player left the ground.
            if (frame.jumping()) {
                echo.method_18800(0.0, 0.18, 0.0);
            }
            // Actions run before the distance and event checks. If an action ended the visit, the
            // echo is already removed and must not advance.
            if (applyActionsForCurrentTick(echo, world, state)) {
                return;
            }
            if (checkPlayerDistance(echo, globalState)) {
                return;
            }
            if (checkTemporalEvents(echo, globalState, state)) {
                return;
            }
        } else {
            echo.clearReplayBlockBreakingVisual(world);
            ReplayEntityPlaybackManager.removeOwner(world.method_8503(), ownerUuid);
        }
        advanceReplayTimeline(echo, state, frame);
    }

    /**
     * Starts the cracking visual ahead of time when a BLOCK_BREAK is at most
     * LEGACY_BREAK_VISUAL_TICKS away. Example: at tick 100, a break at 104 gets a visual over
     * 100..104. The scan stops at the first action more than that far ahead.
     */
    private static void prepareReplayBlockBreakingVisual(
            TemporalEchoEntity echo,
            class_3218 world,
            TemporalParadoxState state
    ) {
        if (echo.hasReplayBlockBreakingVisual()) {
            return;
        }
        List<ReplayAction> actions = state.actions();
        int currentTick = echo.replayTick();
        for (int index = echo.nextActionIndex(); index < actions.size(); index++) {
            ReplayAction candidate = actions.get(index);
            if (candidate.tick() < currentTick) {
                continue;
            }
            int ticksUntilAction = candidate.tick() - currentTick;
            if (ticksUntilAction > LEGACY_BREAK_VISUAL_TICKS) {
                return;
            }
            if (candidate.type() != ReplayAction.Type.BLOCK_BREAK) {
                continue;
            }
            echo.beginReplayBlockBreakingVisual(
                    world,
                    candidate.pos(),
                    currentTick,
                    candidate.tick()
            );
            return;
        }
    }

    /**
     * Advances one frame and tracks how many identical frames in a row have played. After more
     * than LEGACY_IDLE_TICKS_BEFORE_ACCELERATION of them it keeps consuming identical frames in
     * the same tick, up to 20 frames in total.
     */
    private static void advanceReplayTimeline(
            TemporalEchoEntity echo,
            TemporalParadoxState state,
            ReplayFrame renderedFrame
    ) {
        List<ReplayFrame> frames = state.frames();
        int renderedIndex = echo.replayTick();
        if (renderedIndex + 1 < frames.size()
                && sameRecordedState(renderedFrame, frames.get(renderedIndex + 1))) {
            echo.incrementStationaryReplayTicks();
        } else {
            echo.resetStationaryReplayTicks();
        }
        echo.advanceReplayTick();

        if (echo.stationaryReplayTicks() <= LEGACY_IDLE_TICKS_BEFORE_ACCELERATION) {
            return;
        }

        // The normal advance counts as the first frame. The loop stops at a frame that differs or
        // at a pending action due by that frame's tick, so skipping never jumps over an action.
        int processedFrames = 1;
        while (processedFrames < LEGACY_IDLE_MAX_FRAMES_PER_TICK
                && echo.replayTick() < frames.size()) {
            int candidateIndex = echo.replayTick();
            ReplayFrame candidate = frames.get(candidateIndex);
            ReplayFrame previous = frames.get(candidateIndex - 1);
            if (!sameRecordedState(previous, candidate)) {
                break;
            }
            if (hasReplayActionAtOrBefore(state.actions(), echo.nextActionIndex(), candidate.tick())) {
                break;
            }
            echo.incrementStationaryReplayTicks();
            echo.advanceReplayTick();
            processedFrames++;
        }
    }

    /**
     * True only when the next unplayed action exists and is due at or before the given tick.
     */
    private static boolean hasReplayActionAtOrBefore(List<ReplayAction> actions, int actionIndex, int tick) {
        return actionIndex >= 0
                && actionIndex < actions.size()
                && actions.get(actionIndex).tick() <= tick;
    }

    /**
     * Doubles and floats are compared by bit pattern, so 0.0 and -0.0 count as different and NaN
     * matches NaN. Every recorded field must match for a frame to count as idle.
     */
    private static boolean sameRecordedState(ReplayFrame first, ReplayFrame second) {
        return first.worldId().equals(second.worldId())
                && Double.doubleToLongBits(first.x()) == Double.doubleToLongBits(second.x())
                && Double.doubleToLongBits(first.y()) == Double.doubleToLongBits(second.y())
                && Double.doubleToLongBits(first.z()) == Double.doubleToLongBits(second.z())
                && Float.floatToIntBits(first.yaw()) == Float.floatToIntBits(second.yaw())
                && Float.floatToIntBits(first.pitch()) == Float.floatToIntBits(second.pitch())
                && first.sprinting() == second.sprinting()
                && first.sneaking() == second.sneaking()
                && first.swimming() == second.swimming()
                && first.onGround() == second.onGround()
                && first.jumping() == second.jumping()
                && first.hurtTime() == second.hurtTime()
                && first.heldItemCount() == second.heldItemCount()
                && first.heldItemId().equals(second.heldItemId());
    }

    /**
     * Consumes every action due at or before the current replay position. Actions from earlier
     * ticks, for example ones passed while seeking, are skipped without being applied. Returns
     * true when a travel action ended the visit.
     */
    private static boolean applyActionsForCurrentTick(TemporalEchoEntity echo, class_3218 world, TemporalParadoxState state) {
        List<ReplayAction> actions = state.actions();
        while (echo.nextActionIndex() < actions.size()) {
            ReplayAction action = actions.get(echo.nextActionIndex());
            if (action.tick() > echo.replayTick()) {
                break;
            }
            boolean atCurrentTick = action.tick() == echo.replayTick();
            echo.advanceActionIndex();
            if (!atCurrentTick) {
                continue;
            }
            if (action.type() == ReplayAction.Type.TIME_TRAVEL || action.type() == ReplayAction.Type.TIME_JUMPER) {
                completeEchoVisit(echo, world, state, action);
                return true;
            }
            applyReplayAction(echo, world, state, action);
        }
        return false;
    }

    /**
     * Plays one action on the echo and the world. Block actions write their recorded new state and
     * play an arm swing with particles. A swing may start a cracking visual that lasts until the
     * matching break.
     */
    private static void applyReplayAction(
            TemporalEchoEntity echo,
            class_3218 world,
            TemporalParadoxState state,
            ReplayAction action
    ) {
        switch (action.type()) {
            case BLOCK_PLACE -> {
                applyReplayBlockState(world, state, action);
                echo.method_23667(class_1268.field_5808, true);
                spawnReplayBlockParticles(world, action.pos(), action.newState(), 12, 0.28D, 0.035D);
            }
            case BLOCK_BREAK -> {
                // The broken state is read before the block is replaced, so the particles show the
                // broken block and not air.
                class_2680 brokenState = action.originalState() != null
                        ? action.originalState()
                        : world.method_8320(action.pos());
                echo.clearReplayBlockBreakingVisual(world);
                applyReplayBlockState(world, state, action);
                // Blocks left without support by the break are removed after the break is applied.
                breakUnsupportedReplayBlocks(world, state, action.pos());
                echo.method_23667(class_1268.field_5808, true);
                spawnReplayBlockParticles(world, action.pos(), brokenState, 30, 0.38D, 0.075D);
            }
            case BLOCK_CHANGE, DOOR_TOGGLE -> {
                applyReplayBlockState(world, state, action);
                echo.method_23667(class_1268.field_5808, true);
                // If the new state is air or missing, the old state is used for particles, so a
                // toggle or removal still shows something.
                class_2680 visualState = action.newState() != null && !action.newState().method_26215()
                        ? action.newState()
                        : action.originalState();
                spawnReplayBlockParticles(world, action.pos(), visualState, 5, 0.18D, 0.012D);
            }
            case CONTAINER_OPEN -> {
                echo.method_23667(class_1268.field_5808, true);
                spawnReplayBlockParticles(world, action.pos(), world.method_8320(action.pos()), 4, 0.16D, 0.01D);
                world.method_8396(
                        null,
                        action.pos(),
                        class_3417.field_14982,
                        class_3419.field_15245,
                        0.55F,
                        1.0F
                );
            }
            case SWING -> {
                echo.method_23667(class_1268.field_5808, true);
                // The action index has already moved past this swing, so the search starts at the
                // next action and looks for a break at the same position.
                if (!echo.hasReplayBlockBreakingVisual()) {
                    int breakTick = findMatchingReplayBlockBreakTick(
                            state.actions(),
                            echo.nextActionIndex(),
                            action.pos(),
                            action.tick()
                    );
                    if (breakTick >= action.tick()) {
                        echo.beginReplayBlockBreakingVisual(
                                world,
                                action.pos(),
                                action.tick(),
                                breakTick
                        );
                    }
                }
            }
            case ITEM_USE, ENTITY_ATTACK, ENTITY_INTERACT -> echo.method_23667(class_1268.field_5808, true);
            default -> {
            }
        }
    }

    /**
     * Brings a chunk up to the state the recording had reached before startTick by applying
     * earlier block actions in that chunk, in list order. A start tick of 0 or less has no earlier
     * history, and each chunk is seeded once per owner per visit.
     */
    private static void seedReplayHistoryForChunk(
            class_3218 world,
            TemporalParadoxState state,
            UUID ownerUuid,
            class_1923 chunkPos,
            int startTick
    ) {
        if (startTick <= 0 || chunkPos == null) {
            return;
        }
        long chunkKey = chunkPos.method_8324();
        Set<Long> seeded = SEEDED_REPLAY_CHUNKS.computeIfAbsent(ownerUuid, ignored -> new HashSet<>());
        if (!seeded.add(chunkKey)) {
            return;
        }

        for (ReplayAction action : state.actions()) {
            // The loop stops at the first action at or after startTick, so only the leading part
            // of the list is applied.
            if (action.tick() >= startTick) {
                break;
            }
            if (action.newState() == null) {
                continue;
            }
            class_1923 actionChunk = new class_1923(action.pos());
            if (actionChunk.method_8324() != chunkKey) {
                continue;
            }
            switch (action.type()) {
                case BLOCK_PLACE, BLOCK_BREAK, BLOCK_CHANGE, DOOR_TOGGLE ->
                        applyReplayBlockState(world, state, action);
                default -> {
                }
            }
        }
    }

    /**
     * Before writing, it remembers the state being overwritten so restoreReplayChanges can put it
     * back. The write runs as replay, so onPastBlockChanged ignores it.
     */
    private static void applyReplayBlockState(
            class_3218 world,
            TemporalParadoxState state,
            ReplayAction action
    ) {
        if (action.newState() == null) {
            return;
        }
        state.rememberReplayOriginalState(action.pos(), world.method_8320(action.pos()));
        TemporalParadoxContext.runAsReplay(() ->
                world.method_8652(action.pos(), action.newState(), REPLAY_BLOCK_FLAGS));
    }

    /**
     * Breadth-first pass from the six neighbours of a broken block. Each non-air block that can no
     * longer be placed where it is gets removed, remembered and expanded. Blocks that still hold
     * are not expanded, so the spread follows only the chain of unsupported blocks.
     */
    private static void breakUnsupportedReplayBlocks(
            class_3218 world,
            TemporalParadoxState state,
            class_2338 brokenPos
    ) {
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        for (class_2350 direction : class_2350.values()) {
            queue.addLast(brokenPos.method_10093(direction));
        }

        int processed = 0;
        while (!queue.isEmpty() && processed < MAX_DEPENDENT_BLOCKS_PER_BREAK) {
            class_2338 pos = queue.removeFirst();
            // A position reached from two sides is handled once, because its packed long is
            // tracked.
            if (!visited.add(pos.method_10063())) {
                continue;
            }
            processed++;
            // The world's height range check skips positions outside the buildable range.
            if (pos.method_10264() < world.method_31607() || pos.method_10264() >= world.method_31600()) {
                continue;
            }
            long chunkKey = class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
            if (!world.method_37116(chunkKey)) {
                continue;
            }

            class_2680 current = world.method_8320(pos);
            // Air and blocks still able to stay in place end the spread along that branch.
            if (current.method_26215() || current.method_26184(world, pos)) {
                continue;
            }
            state.rememberReplayOriginalState(pos, current);
            TemporalParadoxContext.runAsReplay(() ->
                    world.method_8652(pos, class_2246.field_10124.method_9564(), REPLAY_BLOCK_FLAGS));
            spawnReplayBlockParticles(world, pos, current, 14, 0.24D, 0.035D);
            for (class_2350 direction : class_2350.values()) {
                queue.addLast(pos.method_10093(direction));
            }
        }
    }

    /**
     * Returns the tick of the next BLOCK_BREAK at pos within 1200 ticks of the swing, or -1. It
     * gives up when an action lies beyond the window or a BLOCK_PLACE at the same position comes
     * first.
     */
    private static int findMatchingReplayBlockBreakTick(
            List<ReplayAction> actions,
            int startIndex,
            class_2338 pos,
            int swingTick
    ) {
        int maximumTick = swingTick + MAX_REPLAY_BREAK_SEARCH_TICKS;
        for (int index = Math.max(0, startIndex); index < actions.size(); index++) {
            ReplayAction candidate = actions.get(index);
            if (candidate.tick() > maximumTick) {
                return -1;
            }
            if (candidate.type() == ReplayAction.Type.BLOCK_BREAK
                    && candidate.pos().equals(pos)) {
                return candidate.tick();
            }
            if (candidate.pos().equals(pos)
                    && candidate.type() == ReplayAction.Type.BLOCK_PLACE) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Spawns block-crack particles at the block centre. Null or air states and non-positive counts
     * show nothing.
     */
    private static void spawnReplayBlockParticles(
            class_3218 world,
            class_2338 pos,
            class_2680 state,
            int count,
            double spread,
            double speed
    ) {
        if (state == null || state.method_26215() || count <= 0) {
            return;
        }
        world.method_14199(
                new class_2388(class_2398.field_11217, state),
                pos.method_10263() + 0.5,
                pos.method_10264() + 0.5,
                pos.method_10260() + 0.5,
                count,
                spread,
                spread,
                spread,
                speed
        );
    }

    /**
     * Ends the visit when the replay reaches the recorded travel action. The echo shows the travel
     * item, plays the effects and grants the owner's advancement, and then the visit is marked
     * complete so ensureEcho does not spawn a new echo.
     */
    private static void completeEchoVisit(
            TemporalEchoEntity echo,
            class_3218 world,
            TemporalParadoxState state,
            ReplayAction travelAction
    ) {
        UUID ownerUuid = echo.getOwnerUuid();
        echo.clearReplayBlockBreakingVisual(world);
        echo.method_5648(false);
        // Unknown item ids fall back to the time jumper device.
        echo.setHeldItem(travelItemStack(travelAction.itemId()));
        echo.method_6104(class_1268.field_5808);
        world.method_8396(null, echo.method_24515(), class_3417.field_14716, class_3419.field_15248, 0.8F, 0.55F);
        world.method_14199(class_2398.field_23190, echo.method_23317(), echo.method_23323(0.5D), echo.method_23321(), 28, 0.45D, 0.8D, 0.45D, 0.1D);

        class_3222 owner = world.method_8503().method_3760().method_14602(ownerUuid);
        if (owner != null) {
            TemporalAdvancements.grant(owner, "time_travel/isnt_that_impossible");
        }
        state.completePast10ReplayVisit();
        ACTIVE_ECHO_IDS.remove(ownerUuid);
        ECHO_PROXIMITY_TICKS.remove(ownerUuid);
        ECHO_MODIFICATION_TICKS.remove(ownerUuid);
        ECHO_STATUS_NOTIFIED.remove(ownerUuid);
        removeEchoChunkTicket(world.method_8503(), ownerUuid);
        echo.method_31472();
    }

    /**
     * Owner-to-echo distance check, using squared distances. Within 50 blocks grants an
     * advancement. Within 5 blocks queues a deferred collapse and returns true. Inside the warning
     * radius a counter adds instability every 20 consecutive ticks. Returns true when the caller
     * must stop ticking this echo.
     */
    private static boolean checkPlayerDistance(TemporalEchoEntity echo, TemporalParadoxState state) {
        class_3222 owner = echo.method_5682()
                .method_3760()
                .method_14602(echo.getOwnerUuid());
        if (owner == null || owner.method_51469() != echo.method_37908()) {
            ECHO_PROXIMITY_TICKS.remove(echo.getOwnerUuid());
            return false;
        }

        double distanceSquared = owner.method_5858(echo);
        // This advancement is granted even when instability mechanics are off.
        if (distanceSquared <= 50.0 * 50.0) {
            TemporalAdvancements.grant(owner, "time_travel/so_he_is_me");
        }
        if (!state.instabilityMechanicsEnabled()) {
            ECHO_PROXIMITY_TICKS.remove(owner.method_5667());
            return false;
        }
        double replayRadiusSquared = ENVIRONMENTAL_INTERFERENCE_RADIUS * ENVIRONMENTAL_INTERFERENCE_RADIUS;
        double collapseRadiusSquared = PAST_SELF_COLLAPSE_RADIUS * PAST_SELF_COLLAPSE_RADIUS;
        // The band is exclusive at 5 and inclusive at 10.
        if (distanceSquared <= replayRadiusSquared && distanceSquared > collapseRadiusSquared) {
            TemporalAdvancements.grant(owner, "time_travel/do_not_meet_yourself");
        }
        // The collapse is deferred to the next server tick, through PENDING_ECHO_COLLAPSES, rather
        // than queued here.
        if (distanceSquared <= collapseRadiusSquared && !instabilityTemporarilyPaused) {
            PENDING_ECHO_COLLAPSES.putIfAbsent(owner.method_5667(), "Contact with the past self");
            return true;
        }

        // At instability 0.5 the radius is 37.5, so squared distances under 1406.25 count as near.
        // Leaving the radius resets the counter.
        double warningRadius = instabilityRadius(state.instability());
        double warningRadiusSquared = warningRadius * warningRadius;
        if (distanceSquared < warningRadiusSquared) {
            TemporalAdvancements.grant(owner, "time_travel/make_the_universe_tramble");
            int nearbyTicks = ECHO_PROXIMITY_TICKS.getOrDefault(owner.method_5667(), 0) + 1;
            if (nearbyTicks >= TICKS_PER_PROXIMITY_INCREASE) {
                ECHO_PROXIMITY_TICKS.put(owner.method_5667(), 0);
                return increaseInstability(owner, state, INSTABILITY_NEAR_PAST_SELF,
                        "Prolonged resonance with the past self",
                        InstabilityCause.REPLAY_PROXIMITY);
            }
            ECHO_PROXIMITY_TICKS.put(owner.method_5667(), nearbyTicks);
        } else {
            ECHO_PROXIMITY_TICKS.remove(owner.method_5667());
        }
        return false;
    }

    /**
     * Measures the echo against every undetected temporal event. An event within 5 blocks is
     * marked detected and queues a collapse at once. Any event within 10 blocks makes a counter
     * run, which adds instability every 20 consecutive ticks.
     */
    private static boolean checkTemporalEvents(
            TemporalEchoEntity echo,
            TemporalParadoxState globalState,
            TemporalParadoxState state
    ) {
        UUID ownerUuid = echo.getOwnerUuid();
        class_3222 owner = echo.method_5682()
                .method_3760()
                .method_14602(ownerUuid);
        if (owner == null || !globalState.instabilityMechanicsEnabled()) {
            ECHO_MODIFICATION_TICKS.remove(ownerUuid);
            return false;
        }

        double radiusSquared = ENVIRONMENTAL_INTERFERENCE_RADIUS * ENVIRONMENTAL_INTERFERENCE_RADIUS;
        double collapseRadiusSquared = PAST_SELF_COLLAPSE_RADIUS * PAST_SELF_COLLAPSE_RADIUS;
        boolean insideInterferenceRadius = false;
        String nearbyEraId = null;
        for (TemporalEvent event : state.temporalEvents()) {
            if (event.detected()) {
                continue;
            }
            double dx = echo.method_23317() - (event.pos().method_10263() + 0.5);
            double dy = echo.method_23318() - (event.pos().method_10264() + 0.5);
            double dz = echo.method_23321() - (event.pos().method_10260() + 0.5);
            double distanceSquared = dx * dx + dy * dy + dz * dz;
            // Marking the event detected means the same change never triggers a second collapse.
            if (distanceSquared <= collapseRadiusSquared && !instabilityTemporarilyPaused) {
                state.markTemporalEventDetected(event);
                ECHO_MODIFICATION_TICKS.remove(ownerUuid);
                temporalCollapse(owner, "The past self reached a change propagated from " + event.eraId());
                return true;
            }
            if (distanceSquared <= radiusSquared) {
                insideInterferenceRadius = true;
                // When several events are in range, the era id comes from the last one the loop
                // reaches, and it is used only in the collapse cause text.
                nearbyEraId = event.eraId();
            }
        }
        if (!insideInterferenceRadius) {
            ECHO_MODIFICATION_TICKS.remove(ownerUuid);
            return false;
        }
        // Reaching 20 resets the counter to zero before the increase is applied.
        int nearbyTicks = ECHO_MODIFICATION_TICKS.getOrDefault(ownerUuid, 0) + 1;
        if (nearbyTicks < TICKS_PER_PROXIMITY_INCREASE) {
            ECHO_MODIFICATION_TICKS.put(ownerUuid, nearbyTicks);
            return false;
        }
        ECHO_MODIFICATION_TICKS.put(ownerUuid, 0);
        return increaseInstability(
                owner,
                globalState,
                INSTABILITY_NEAR_PAST_SELF,
                "Temporal instability caused by a past modification from " + nearbyEraId,
                InstabilityCause.PAST_MODIFICATION
        );
    }

    /**
     * Fallback exit used when the frames end without a travel action. The first tick shows the
     * time jumper device and plays a sound. Particles run each tick, and after
     * DEPARTURE_EFFECT_DURATION ticks the visit completes and the echo is removed.
     */
    private static void tickDepartureEffect(TemporalEchoEntity echo, class_3218 world, TemporalParadoxState state) {
        if (echo.departureEffectTicks() == 0) {
            echo.method_5648(false);
            echo.setHeldItem(timeJumperStack());
            world.method_8396(null, echo.method_24515(), class_3417.field_14716, class_3419.field_15248, 0.8F, 0.55F);
        }
        world.method_14199(class_2398.field_23190, echo.method_23317(), echo.method_23323(0.5D), echo.method_23321(), 12, 0.45D, 0.8D, 0.45D, 0.08D);
        echo.advanceDepartureEffect();
        if (echo.departureEffectTicks() >= DEPARTURE_EFFECT_DURATION) {
            UUID ownerUuid = echo.getOwnerUuid();
            class_3222 owner = world.method_8503().method_3760().method_14602(ownerUuid);
            if (owner != null) {
                TemporalAdvancements.grant(owner, "time_travel/isnt_that_impossible");
            }
            state.completePast10ReplayVisit();
            ACTIVE_ECHO_IDS.remove(ownerUuid);
            ECHO_PROXIMITY_TICKS.remove(ownerUuid);
            ECHO_MODIFICATION_TICKS.remove(ownerUuid);
            ECHO_STATUS_NOTIFIED.remove(ownerUuid);
            removeEchoChunkTicket(world.method_8503(), ownerUuid);
            echo.method_31472();
        }
    }

    /**
     * Lets a player in Past10 switch off the echo for the rest of this visit. It returns false
     * when recording is off or the replay state refuses. Leaving Past10 clears the switch in the
     * replay state.
     */
    public static boolean disableReplayForCurrentVisit(class_3222 player) {
        if (player == null || !player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return false;
        }
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return false;
        }
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, player.method_5667());
        if (!globalState.recordingEnabled() || !state.disableReplayForCurrentVisit()) {
            return false;
        }
        removeEcho(server, player.method_5667());
        ECHO_PROXIMITY_TICKS.remove(player.method_5667());
        ECHO_MODIFICATION_TICKS.remove(player.method_5667());
        PENDING_ECHO_COLLAPSES.remove(player.method_5667());
        player.method_7353(class_2561.method_43470(
                "Replay disabled for this Past10 visit. Leave the dimension to make it available again."
        ), false);
        return true;
    }

    /**
     * Disabling is routed into the permanent shutdown. Re-enabling is refused once that has
     * happened.
     */
    public static boolean setInstabilityMechanicsEnabled(MinecraftServer server, boolean enabled) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return false;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        if (enabled && state.temporalSystemsPermanentlyDisabled()) {
            return false;
        }
        if (!enabled) {
            return disableTemporalSystemsPermanently(server);
        }
        state.setInstabilityMechanicsEnabled(true);
        return true;
    }

    /**
     * Sets the permanent disabled flag, then restores Past10 blocks and removes echoes for every
     * owner known to the state, holding an active echo, or online. Finally it drops all
     * expected-change and interaction bookkeeping.
     */
    public static boolean disableTemporalSystemsPermanently(MinecraftServer server) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return false;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        state.disableTemporalSystemsPermanently();

        Set<UUID> replayOwners = new HashSet<>(state.knownReplayOwners());
        replayOwners.addAll(ACTIVE_ECHO_IDS.keySet());
        for (class_3222 player : server.method_3760().method_14571()) {
            replayOwners.add(player.method_5667());
        }
        for (UUID owner : replayOwners) {
            TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, owner);
            restoreReplayChanges(server, replayState);
            removeEcho(server, owner);
            ECHO_STATUS_NOTIFIED.remove(owner);
            ECHO_PROXIMITY_TICKS.remove(owner);
            ECHO_MODIFICATION_TICKS.remove(owner);
            PENDING_ECHO_COLLAPSES.remove(owner);
        }
        PENDING_INTERACTIONS.clear();
        EXPECTED_PAST_CHANGES.clear();
        EXPECTED_PAST_CHANGE_OWNERS.clear();
        PROPAGATED_PAST_CHANGE_OWNERS.clear();
        return true;
    }

    /**
     * Turning recording off restores every owner's replay block changes and removes their echoes.
     * Turning it on starts a fresh visit for owners already in Past10, so an echo can spawn for
     * them without leaving.
     */
    public static boolean setRecordingEnabled(MinecraftServer server, boolean enabled) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return false;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        if (enabled && state.temporalSystemsPermanentlyDisabled()) {
            return false;
        }
        state.setRecordingEnabled(enabled);

        Set<UUID> replayOwners = new HashSet<>(state.knownReplayOwners());
        replayOwners.addAll(ACTIVE_ECHO_IDS.keySet());
        for (class_3222 player : server.method_3760().method_14571()) {
            replayOwners.add(player.method_5667());
        }

        for (UUID owner : replayOwners) {
            ECHO_STATUS_NOTIFIED.remove(owner);
            ECHO_PROXIMITY_TICKS.remove(owner);
            class_3222 ownerPlayer = server.method_3760().method_14602(owner);
            boolean ownerInPast10 = ownerPlayer != null
                    && ownerPlayer.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD);
            if (!enabled) {
                restoreReplayChanges(server, TemporalParadoxState.getReplay(overworld, owner));
                removeEcho(server, owner);
            } else if (ownerInPast10) {
                beginPast10Visit(server, owner);
            }
        }
        return true;
    }

    /**
     * Pausing drops queued collapses and proximity counters, so nothing left over fires when the
     * pause ends. It has no effect after a permanent shutdown.
     */
    public static boolean setInstabilityTemporarilyPaused(MinecraftServer server, boolean paused) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return false;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        if (state.temporalSystemsPermanentlyDisabled()) {
            return false;
        }
        instabilityTemporarilyPaused = paused;
        if (paused) {
            PENDING_ECHO_COLLAPSES.clear();
            PENDING_COLLAPSES.clear();
            ECHO_PROXIMITY_TICKS.clear();
            ECHO_MODIFICATION_TICKS.clear();
        }
        return true;
    }

    public static boolean isInstabilityTemporarilyPaused() {
        return instabilityTemporarilyPaused;
    }

    public static boolean temporalSystemsPermanentlyDisabled(MinecraftServer server) {
        class_3218 overworld = getOverworld(server);
        return overworld != null && TemporalParadoxState.get(overworld).temporalSystemsPermanentlyDisabled();
    }

    public static boolean instabilityMechanicsEnabled(MinecraftServer server) {
        class_3218 overworld = getOverworld(server);
        return overworld != null && TemporalParadoxState.get(overworld).instabilityMechanicsEnabled();
    }

    public static boolean recordingEnabled(MinecraftServer server) {
        class_3218 overworld = getOverworld(server);
        return overworld != null && TemporalParadoxState.get(overworld).recordingEnabled();
    }

    /**
     * Clamps instability/threshold to 0..1 and interpolates between 25 and 50. For example, -0.2
     * gives 25, 0.5 gives 37.5, and 1.3 gives 50.
     */
    public static double instabilityRadius(double instability) {
        double progress = Math.max(0.0d, Math.min(1.0d, instability / INSTABILITY_COLLAPSE_THRESHOLD));
        return MIN_INSTABILITY_RADIUS + (MAX_INSTABILITY_RADIUS - MIN_INSTABILITY_RADIUS) * progress;
    }

    /**
     * Result of evaluateTravelSafety, which checks the replay start frame first and the
     * instability threshold second.
     */
    public enum TravelSafety {
        SAFE,
        BLOCKED_BY_PAST_SELF,
        REQUIRES_INSTABILITY_CONFIRMATION
    }

    /**
     * Checks a planned travel. Arriving in Past10 within 5 blocks of the replay's start frame is
     * blocked. Otherwise a travel whose instability increase would reach the threshold needs
     * confirmation: 0.96 + 0.04918703 = 1.009 does, 0.9 does not.
     */
    public static TravelSafety evaluateTravelSafety(
            class_3222 player,
            class_5321<class_1937> destinationWorld,
            double targetX,
            double targetY,
            double targetZ,
            int replayStartTick
    ) {
        if (player == null || destinationWorld == null) {
            return TravelSafety.SAFE;
        }

        class_3218 overworld = getOverworld(player.method_51469().method_8503());
        if (overworld == null) {
            return TravelSafety.SAFE;
        }
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        if (destinationWorld.equals(ModDimensions.PAST10_WORLD)
                && globalState.recordingEnabled()
                && globalState.instabilityMechanicsEnabled()) {
            TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, player.method_5667());
            int startFrameIndex = findFirstOverworldFrameAtOrAfter(replayState.frames(), replayStartTick);
            ReplayFrame startFrame = startFrameIndex < 0 ? null : replayState.frames().get(startFrameIndex);
            if (startFrame != null) {
                double deltaX = targetX - startFrame.x();
                double deltaY = targetY - startFrame.y();
                double deltaZ = targetZ - startFrame.z();
                double collapseRadiusSquared = PAST_SELF_COLLAPSE_RADIUS * PAST_SELF_COLLAPSE_RADIUS;
                if ((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ) <= collapseRadiusSquared) {
                    return TravelSafety.BLOCKED_BY_PAST_SELF;
                }
            }
        }

        // This is the same sum increaseInstability would reach for one travel, so confirmation is
        // asked exactly when the travel would collapse.
        if (!instabilityTemporarilyPaused
                && globalState.instabilityMechanicsEnabled()
                && globalState.instability() + INSTABILITY_PER_TRAVEL >= INSTABILITY_COLLAPSE_THRESHOLD) {
            return TravelSafety.REQUIRES_INSTABILITY_CONFIRMATION;
        }
        return TravelSafety.SAFE;
    }

    public static void sendInstabilityReading(class_3222 player) {
        class_3218 overworld = getOverworld(player.method_51469().method_8503());
        if (overworld == null) {
            player.method_7353(class_2561.method_43470("Temporal instability: unavailable"), false);
            return;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        player.method_7353(class_2561.method_43470(
                "Temporal instability: " + formatInstability(state.instability())
        ), false);
    }

    /**
     * Adds instability and returns true when the new value reached the threshold and a collapse
     * was queued. Example: 0.95 + 0.06237432 = 1.01237432 collapses. Paused or disabled mechanics
     * and non-positive amounts change nothing.
     */
    private static boolean increaseInstability(
            class_3222 player,
            TemporalParadoxState state,
            double amount,
            String collapseCause,
            InstabilityCause cause
    ) {
        if (instabilityTemporarilyPaused || !state.instabilityMechanicsEnabled() || amount <= 0.0d) {
            return false;
        }
        double previous = state.instability();
        state.increaseInstability(amount);
        notifyInstabilityChange(player, previous, state.instability());
        if (state.instability() > 0.9d) {
            TemporalAdvancements.grant(player, "time_travel/walking_on_thin_ice");
        }
        if (cause.shardDropEligible()) {
            TemporalShardManager.tryDropShardForReplayInterference(player);
        }
        if (state.instability() >= INSTABILITY_COLLAPSE_THRESHOLD) {
            temporalCollapse(player, collapseCause);
            return true;
        }
        return false;
    }

    /**
     * Players with a detector anywhere in the inventory hear about increases. The value itself is
     * shown only when a detector is in the main or off hand.
     */
    private static void notifyInstabilityChange(class_3222 player, double previous, double current) {
        if (!hasInstabilityDetector(player) || current <= previous) {
            return;
        }
        String message = isHoldingInstabilityDetector(player)
                ? "Time instability increased: " + formatInstability(current)
                : "Time instability increased";
        player.method_7353(class_2561.method_43470(message), false);
    }

    private static boolean isHoldingInstabilityDetector(class_3222 player) {
        return isInstabilityDetector(player.method_6047())
                || isInstabilityDetector(player.method_6079());
    }

    private static boolean hasInstabilityDetector(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (isInstabilityDetector(player.method_31548().method_5438(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A detector is matched by its registry id, so any stack of that item counts whatever its
     * count.
     */
    private static boolean isInstabilityDetector(class_1799 stack) {
        return stack != null
                && !stack.method_7960()
                && class_7923.field_41178.method_10221(stack.method_7909())
                .equals(class_2960.method_60655("welnevel", "temporal_instability_detector"));
    }

    /**
     * Queues a collapse instead of running it. It removes any deferred echo collapse for the
     * player, and putIfAbsent keeps an already queued collapse and its remaining delay.
     */
    public static void temporalCollapse(class_3222 player, String cause) {
        if (player == null || collapseRunning || instabilityTemporarilyPaused) {
            return;
        }
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        if (!state.instabilityMechanicsEnabled()) {
            return;
        }

        PENDING_ECHO_COLLAPSES.remove(player.method_5667());
        PENDING_COLLAPSES.putIfAbsent(player.method_5667(), new PendingCollapse(cause, COLLAPSE_EXECUTION_DELAY_TICKS));
    }

    /**
     * Counts queued collapses down and runs those that reach zero. Ready entries are collected
     * first because executeTemporalCollapse removes from PENDING_COLLAPSES, which would break the
     * iteration. Players who went offline meanwhile are dropped.
     */
    private static void processPendingCollapses(MinecraftServer server) {
        if (instabilityTemporarilyPaused) {
            PENDING_COLLAPSES.clear();
            return;
        }
        if (PENDING_COLLAPSES.isEmpty() || collapseRunning) {
            return;
        }

        List<PendingCollapseExecution> ready = new ArrayList<>();
        Iterator<Map.Entry<UUID, PendingCollapse>> iterator = PENDING_COLLAPSES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingCollapse> entry = iterator.next();
            PendingCollapse pending = entry.getValue();
            int remainingTicks = pending.remainingTicks() - 1;
            if (remainingTicks > 0) {
                entry.setValue(new PendingCollapse(pending.cause(), remainingTicks));
                continue;
            }
            iterator.remove();
            ready.add(new PendingCollapseExecution(entry.getKey(), pending.cause()));
        }

        for (PendingCollapseExecution execution : ready) {
            class_3222 player = server.method_3760().method_14602(execution.playerUuid());
            if (player != null) {
                executeTemporalCollapse(player, execution.cause());
            }
        }
    }

    /**
     * Performs the collapse: it purges artifacts, notifies and sends effects to the client,
     * removes the echo, and teleports the player to the overworld spawn. It then resets the global
     * state and clears every runtime entry for the player.
     */
    private static void executeTemporalCollapse(class_3222 player, String cause) {
        if (collapseRunning) {
            return;
        }
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        if (!state.instabilityMechanicsEnabled()) {
            return;
        }

        // Set before any step so block hooks, travel detection and nested collapses all stand
        // down. removeEcho also resets the replay state while it is set. The finally block clears
        // it even if a step throws.
        collapseRunning = true;
        try {
            TemporalAdvancements.grant(player, "time_travel/what_a_headache");
            TemporalArtifactManager.purgeForCollapse(server, state);
            TemporalParadoxNetworking.sendCollapse(player, 80);
            player.method_7353(class_2561.method_43470(
                    "The reality has collapsed, you have created a time paradox"
            ), false);
            playCollapseSounds(player);
            removeEcho(server, player.method_5667());
            Past10ChunkLoader.cancelPendingInitialization();
            class_2338 originalSpawn = overworld.method_43126();
            TemporalEraTimeManager.prepareTravel(player, overworld);
            // The teleport runs as a collapse, so the world change it causes is not treated as a
            // player travel.
            TemporalParadoxContext.runAsCollapse(() -> player.method_48105(
                    overworld,
                    originalSpawn.method_10263() + 0.5,
                    originalSpawn.method_10264(),
                    originalSpawn.method_10260() + 0.5,
                    Set.of(),
                    0.0F,
                    0.0F
            ));
            state.resetAfterCollapsePreservingReplay();
            TemporalShardManager.cancelTimedPast10Visit(player);
            PENDING_INTERACTIONS.removeIf(pending -> pending.playerUuid().equals(player.method_5667()));
            EXPECTED_PAST_CHANGES.remove(player.method_5667());

            PENDING_ECHO_COLLAPSES.remove(player.method_5667());
            PENDING_COLLAPSES.remove(player.method_5667());
            ECHO_PROXIMITY_TICKS.remove(player.method_5667());
            ECHO_MODIFICATION_TICKS.remove(player.method_5667());
            PAST10_ENTRY_GRACE.remove(player.method_5667());
            ECHO_STATUS_NOTIFIED.remove(player.method_5667());
            ACTIVE_ECHO_IDS.remove(player.method_5667());
            // Recording the overworld here means the next detectTemporalTravel sees no world
            // change from the teleport.
            LAST_WORLD.put(player.method_5667(), class_1937.field_25179);
        } finally {
            collapseRunning = false;
        }
    }

    private static void playCollapseSounds(class_3222 player) {
        class_3218 world = player.method_51469();
        class_2338 pos = player.method_24515();
        world.method_8396(null, pos, class_3417.field_14879, class_3419.field_15248, 1.0F, 0.35F);
        world.method_8396(null, pos, class_3417.field_19344, class_3419.field_15248, 1.0F, 0.5F);
        world.method_8396(null, pos, class_3417.field_14716, class_3419.field_15248, 0.9F, 0.25F);
        world.method_14199(class_2398.field_11207, player.method_23317(), player.method_23323(0.5D),
                player.method_23321(), 80, 1.2D, 1.2D, 1.2D, 0.2D);
    }

    /**
     * Drains every pending snapshot. Each captured position whose live state now differs becomes
     * an action at the tick of the original use, classified by classifyAction. Snapshots from
     * worlds other than the overworld, or taken when recording is no longer allowed, are
     * discarded.
     */
    private static void processPendingInteractions(MinecraftServer server, TemporalParadoxState globalState) {
        Iterator<PendingInteraction> iterator = PENDING_INTERACTIONS.iterator();
        while (iterator.hasNext()) {
            PendingInteraction pending = iterator.next();
            iterator.remove();
            class_3218 world = server.method_3847(pending.worldKey());
            if (world == null || !world.method_27983().equals(class_1937.field_25179)) {
                continue;
            }
            TemporalParadoxState replayState = replayStateFor(world, pending.playerUuid());
            if (!globalState.recordingEnabled()
                    || replayState == null
                    || !replayState.canRecord(pending.playerUuid())) {
                continue;
            }
            for (Map.Entry<class_2338, class_2680> entry : pending.before().entrySet()) {
                class_2680 before = entry.getValue();
                class_2680 after = world.method_8320(entry.getKey());
                if (before.equals(after)) {
                    continue;
                }
                ReplayAction.Type type = classifyAction(before, after);
                replayState.appendAction(new ReplayAction(
                        pending.tick(),
                        type,
                        entry.getKey(),
                        before,
                        after,
                        pending.itemId()
                ));
            }
        }
    }

    /**
     * Door-like blocks win over placement and removal, so a door appearing from air is recorded as
     * DOOR_TOGGLE, not BLOCK_PLACE. Air to non-air is a placement, non-air to air is a break, and
     * anything else is a change.
     */
    private static ReplayAction.Type classifyAction(class_2680 before, class_2680 after) {
        if (isDoorLike(before) || isDoorLike(after)) {
            return ReplayAction.Type.DOOR_TOGGLE;
        }
        if (before.method_26215() && !after.method_26215()) {
            return ReplayAction.Type.BLOCK_PLACE;
        }
        if (!before.method_26215() && after.method_26215()) {
            return ReplayAction.Type.BLOCK_BREAK;
        }
        return ReplayAction.Type.BLOCK_CHANGE;
    }

    private static boolean isDoorLike(class_2680 state) {
        return state.method_26204() instanceof class_2323
                || state.method_26204() instanceof class_2533
                || state.method_26204() instanceof class_2349;
    }

    /**
     * Box from center−(r,r,r) to center+(r, r+1, r), one block taller upward. With radius 1 that
     * is 36 positions. Positions are stored immutable because the iteration reuses one mutable
     * position.
     */
    private static void captureArea(class_3218 world, class_2338 center, int radius, Map<class_2338, class_2680> destination) {
        class_2338 min = center.method_10069(-radius, -radius, -radius);
        class_2338 max = center.method_10069(radius, radius + 1, radius);
        for (class_2338 pos : class_2338.method_10097(min, max)) {
            class_2338 immutable = pos.method_10062();
            destination.putIfAbsent(immutable, world.method_8320(immutable));
        }
    }

    /**
     * Marks each position in the same taller box with an expiry of now + 3 game ticks. It also
     * records this player as the position's owner in the reverse index, replacing any earlier
     * owner.
     */
    private static void markExpectedPastArea(class_3222 player, class_2338 center, int radius) {
        class_3218 world = player.method_51469();
        class_3218 overworld = getOverworld(world.method_8503());
        if (overworld == null) {
            return;
        }
        long expires = overworld.method_8510() + PAST_INTERACTION_LIFETIME;
        Map<String, Long> positions = EXPECTED_PAST_CHANGES.computeIfAbsent(
                player.method_5667(),
                ignored -> new HashMap<>()
        );
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-radius, -radius, -radius), center.method_10069(radius, radius + 1, radius))) {
            String key = expectedPastChangeKey(world.method_27983(), pos);
            positions.put(key, expires);
            EXPECTED_PAST_CHANGE_OWNERS.put(key, player.method_5667());
        }
    }

    /**
     * Looks up the last marker of the position and accepts them only while their own mark has not
     * expired. A stale owner entry is removed on the spot.
     */
    private static UUID findExpectedPastChangePlayer(class_3218 world, class_2338 pos) {
        class_3218 overworld = getOverworld(world.method_8503());
        if (overworld == null) {
            return null;
        }
        String key = expectedPastChangeKey(world.method_27983(), pos);
        UUID playerUuid = EXPECTED_PAST_CHANGE_OWNERS.get(key);
        if (playerUuid == null) {
            return null;
        }
        Map<String, Long> expected = EXPECTED_PAST_CHANGES.get(playerUuid);
        Long expiresAt = expected == null ? null : expected.get(key);
        if (expiresAt != null && expiresAt >= overworld.method_8510()) {
            return playerUuid;
        }
        EXPECTED_PAST_CHANGE_OWNERS.remove(key, playerUuid);
        return null;
    }

    /**
     * Returns whether any player currently has an unexpired expected change at this position.
     */
    public static boolean isExpectedEraPlayerChange(class_3218 world, class_2338 pos) {
        class_3218 overworld = getOverworld(world.method_8503());
        if (overworld == null) {
            return false;
        }
        String key = expectedPastChangeKey(world.method_27983(), pos);
        long now = overworld.method_8510();
        // Unlike findExpectedPastChangePlayer, this checks every player's marks, so a position
        // still counts even when another player overwrote the reverse index.
        for (Map<String, Long> expected : EXPECTED_PAST_CHANGES.values()) {
            Long expiresAt = expected.get(key);
            if (expiresAt != null && expiresAt >= now) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key is the world identifier, a colon, and the packed position long, so equal coordinates
     * in different worlds never collide.
     */
    private static String expectedPastChangeKey(class_5321<class_1937> worldKey, class_2338 pos) {
        return worldKey.method_29177() + ":" + pos.method_10063();
    }

    private static void tickPast10EntryGrace(MinecraftServer server) {
        if (PAST10_ENTRY_GRACE.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Integer>> iterator = PAST10_ENTRY_GRACE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                iterator.remove();
                continue;
            }
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    /**
     * Turns each deferred echo collapse for an online player into a delayed collapse. The map is
     * copied and cleared first because temporalCollapse removes entries from it.
     */
    private static void processPendingEchoCollapses(MinecraftServer server) {
        if (instabilityTemporarilyPaused) {
            PENDING_ECHO_COLLAPSES.clear();
            return;
        }
        if (PENDING_ECHO_COLLAPSES.isEmpty()) {
            return;
        }
        Map<UUID, String> pending = new HashMap<>(PENDING_ECHO_COLLAPSES);
        PENDING_ECHO_COLLAPSES.clear();
        for (Map.Entry<UUID, String> entry : pending.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player != null) {
                temporalCollapse(player, entry.getValue());
            }
        }
    }

    /**
     * Keeps one undetected event per position. The oldest original state is the baseline. If the
     * new state is equivalent to it the change counts as undone and the event is removed;
     * otherwise the event is replaced with one from baseline to new state.
     */
    private static void recordOrResolveTemporalEvent(TemporalParadoxState state, TemporalEvent incoming) {
        TemporalEvent existing = state.latestUndetectedTemporalEvent(incoming.pos());
        class_2680 baseline = existing == null ? incoming.originalState() : existing.originalState();
        if (temporallyEquivalent(baseline, incoming.newState())) {
            if (existing != null) {
                state.removeTemporalEvent(existing);
            }
            return;
        }

        TemporalEvent merged = new TemporalEvent(
                incoming.pos(),
                incoming.eraId(),
                classifyTemporalModification(baseline, incoming.newState()),
                baseline,
                incoming.newState(),
                false
        );
        if (existing == null) {
            state.addTemporalEvent(merged);
        } else {
            state.replaceTemporalEvent(existing, merged);
        }
    }

    /**
     * Equal states and states of the same block, such as one block with different properties, are
     * equivalent. The two ground blocks checked here also count as equivalent to each other, so
     * swapping one for the other leaves no event.
     */
    private static boolean temporallyEquivalent(class_2680 first, class_2680 second) {
        if (first.equals(second) || first.method_26204() == second.method_26204()) {
            return true;
        }
        boolean firstGround = first.method_27852(class_2246.field_10219) || first.method_27852(class_2246.field_10566);
        boolean secondGround = second.method_27852(class_2246.field_10219) || second.method_27852(class_2246.field_10566);
        return firstGround && secondGround;
    }

    /**
     * Returns true when the echo's owner caused the hit, directly or through the projectile's
     * owner chain.
     */
    public static boolean onProjectileHitEcho(TemporalEchoEntity echo, class_1676 projectile) {
        return collapseFromEchoInterference(echo, projectile,
                "The past self was hit by a projectile");
    }

    /**
     * The attacker is preferred and the direct source entity is the fallback. Damage from the
     * owner defers a collapse to the next server tick instead of queuing it here. Returns true
     * when the owner was the cause, including while paused.
     */
    public static boolean onEchoDamaged(TemporalEchoEntity echo, class_1282 source) {
        class_1297 cause = source.method_5529();
        if (cause == null) {
            cause = source.method_5526();
        }
        class_3222 player = playerCausingEchoInterference(echo, cause);
        if (player == null) {
            return false;
        }
        if (instabilityTemporarilyPaused) {
            PENDING_ECHO_COLLAPSES.remove(player.method_5667());
            return true;
        }
        PENDING_ECHO_COLLAPSES.putIfAbsent(
                player.method_5667(),
                "The past self was damaged by a temporal interference"
        );
        return true;
    }

    public static boolean onEchoStatusEffect(TemporalEchoEntity echo, class_1297 source) {
        return collapseFromEchoInterference(echo, source,
                "The past self was hit by a potion effect");
    }

    /**
     * Queues a collapse when the echo's owner caused the interference. While paused it only clears
     * queued collapses. It returns true in both cases so callers can cancel the interaction.
     */
    private static boolean collapseFromEchoInterference(
            TemporalEchoEntity echo,
            class_1297 cause,
            String reason
    ) {
        class_3222 player = playerCausingEchoInterference(echo, cause);
        if (player == null) {
            return false;
        }
        if (instabilityTemporarilyPaused) {
            PENDING_ECHO_COLLAPSES.remove(player.method_5667());
            PENDING_COLLAPSES.remove(player.method_5667());
            return true;
        }
        temporalCollapse(player, reason);
        return true;
    }

    /**
     * Only echoes on the server in Past10 count. The resolved player must be the echo's owner and
     * in the same world, so other players cannot trigger a collapse this way.
     */
    private static class_3222 playerCausingEchoInterference(TemporalEchoEntity echo, class_1297 cause) {
        if (echo.method_37908().method_8608()
                || !(echo.method_37908() instanceof class_3218 world)
                || !world.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return null;
        }
        class_3222 player = resolvePlayerCause(cause);
        if (player == null
                || player.method_51469() != world
                || !player.method_5667().equals(echo.getOwnerUuid())) {
            return null;
        }
        return player;
    }

    /**
     * Walks the owner chain from the cause, for example from a projectile to whoever owns it,
     * until a player appears. It stops at a non-owned entity, a self-owner or a repeated UUID, so
     * a cyclic chain ends with null.
     */
    private static class_3222 resolvePlayerCause(class_1297 cause) {
        Set<UUID> visited = new HashSet<>();
        class_1297 current = cause;
        while (current != null && visited.add(current.method_5667())) {
            if (current instanceof class_3222 player) {
                return player;
            }
            if (!(current instanceof class_8046 ownable)) {
                return null;
            }
            class_1297 owner = ownable.method_24921();
            if (owner == current) {
                return null;
            }
            current = owner;
        }
        return null;
    }

    /**
     * Labels used for temporal events: air to block is PLACED, block to air is REMOVED, and
     * everything else, including air to air, is REPLACED.
     */
    private static String classifyTemporalModification(class_2680 originalState, class_2680 newState) {
        if (originalState.method_26215() && !newState.method_26215()) {
            return "PLACED";
        }
        if (!originalState.method_26215() && newState.method_26215()) {
            return "REMOVED";
        }
        return "REPLACED";
    }

    /**
     * Removes expired marks (expiry < now), drops players with no marks left, then removes
     * reverse-index entries whose owner no longer has a live mark at that key.
     */
    private static void cleanExpectedPastChanges(MinecraftServer server, TemporalParadoxState state) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null || EXPECTED_PAST_CHANGES.isEmpty()) {
            return;
        }
        long now = overworld.method_8510();
        Iterator<Map.Entry<UUID, Map<String, Long>>> playerIterator = EXPECTED_PAST_CHANGES.entrySet().iterator();
        while (playerIterator.hasNext()) {
            Map<String, Long> expected = playerIterator.next().getValue();
            expected.entrySet().removeIf(entry -> entry.getValue() < now);
            if (expected.isEmpty()) {
                playerIterator.remove();
            }
        }
        EXPECTED_PAST_CHANGE_OWNERS.entrySet().removeIf(entry -> {
            Map<String, Long> expected = EXPECTED_PAST_CHANGES.get(entry.getValue());
            Long expiresAt = expected == null ? null : expected.get(entry.getKey());
            return expiresAt == null || expiresAt < now;
        });
    }

    /**
     * The first player seen becomes the global owner when none is set. Calling getReplay creates
     * the player's replay state if it does not exist yet.
     */
    private static void ensureOwner(MinecraftServer server, class_3222 player) {
        class_3218 overworld = getOverworld(server);
        if (overworld == null) {
            return;
        }
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        if (!globalState.hasOwner()) {
            globalState.assignOwner(player.method_5667());
        }
        TemporalParadoxState.getReplay(overworld, player.method_5667());
    }

    private static TemporalParadoxState replayStateFor(class_3218 anyWorld, UUID playerUuid) {
        class_3218 overworld = getOverworld(anyWorld.method_8503());
        return overworld == null ? null : TemporalParadoxState.getReplay(overworld, playerUuid);
    }

    /**
     * Combines the global recording switch, the permanent-disable flag and the replay state's own
     * permission. Any false one stops recording.
     */
    private static boolean canRecordReplay(class_3218 anyWorld, TemporalParadoxState replayState, UUID playerUuid) {
        class_3218 overworld = getOverworld(anyWorld.method_8503());
        if (overworld == null) {
            return false;
        }
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        return globalState.recordingEnabled()
                && !globalState.temporalSystemsPermanentlyDisabled()
                && replayState.canRecord(playerUuid);
    }

    private static class_3218 getOverworld(MinecraftServer server) {
        return server.method_3847(class_1937.field_25179);
    }

    /**
     * The overworld counts as temporal, so interactions there are marked as expected changes too.
     */
    private static boolean isTemporalWorld(class_5321<class_1937> key) {
        return key.equals(class_1937.field_25179) || key.equals(ModDimensions.PAST10_WORLD)
                || key.equals(ModDimensions.PAST400K_WORLD)
                || key.equals(ModDimensions.PAST1B_WORLD)
                || key.equals(ModDimensions.PAST3B_WORLD)
                || key.equals(ModDimensions.FUTURE_2K_WORLD)
                || key.equals(ModDimensions.FUTURE_400K_WORLD)
                || key.equals(ModDimensions.FUTURE_3B_WORLD)
                || key.equals(ModDimensions.FUTURE_6B_WORLD);
    }

    private static boolean isPastWorld(class_5321<class_1937> key) {
        return key.equals(ModDimensions.PAST10_WORLD)
                || key.equals(ModDimensions.PAST400K_WORLD)
                || key.equals(ModDimensions.PAST1B_WORLD)
                || key.equals(ModDimensions.PAST3B_WORLD);
    }

    /**
     * Finds the owner's registered echo in the owner's current world and compares squared distance
     * with radius². Inclusive uses <=, otherwise <. With no registered echo the result is false.
     */
    private static boolean isEchoWithinDistance(
            class_3222 player,
            double x,
            double y,
            double z,
            double radius,
            boolean inclusive
    ) {
        UUID echoUuid = ACTIVE_ECHO_IDS.get(player.method_5667());
        if (echoUuid == null) {
            return false;
        }
        class_1297 entity = player.method_51469().method_14190(echoUuid);
        if (!(entity instanceof TemporalEchoEntity echo)) {
            return false;
        }
        double dx = echo.method_23317() - x;
        double dy = echo.method_23318() - y;
        double dz = echo.method_23321() - z;
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        double radiusSquared = radius * radius;
        return inclusive ? distanceSquared <= radiusSquared : distanceSquared < radiusSquared;
    }

    /**
     * Gives the state a replay wrote over at pos, so a player change there is compared against the
     * world's real block. Every active replay owner's entry for the position is consumed, not just
     * the one returned. The owners come from a HashSet, so which non-null entry wins is not fixed
     * when several exist.
     */
    public static class_2680 consumeReplayOriginalForPlayerChange(class_3218 world, class_2338 pos, class_2680 fallback) {
        if (!world.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return fallback;
        }
        class_3218 overworld = getOverworld(world.method_8503());
        if (overworld == null) {
            return fallback;
        }
        class_2680 firstReplayOriginal = null;
        for (UUID replayOwner : new HashSet<>(ACTIVE_ECHO_IDS.keySet())) {
            TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, replayOwner);
            class_2680 replayOriginal = replayState.consumeReplayOriginalState(pos);
            if (firstReplayOriginal == null && replayOriginal != null) {
                firstReplayOriginal = replayOriginal;
            }
        }
        return firstReplayOriginal == null ? fallback : firstReplayOriginal;
    }

    /**
     * Starts a Past10 visit for one owner. The echo is removed here and spawned later by the
     * server tick.
     */
    private static void beginPast10Visit(MinecraftServer server, UUID ownerUuid) {
        class_3218 overworld = getOverworld(server);
        if (overworld != null) {
            TemporalParadoxState state = TemporalParadoxState.getReplay(overworld, ownerUuid);
            boolean anotherPlayerAlreadyInPast10 = hasPlayerInPast10(server, ownerUuid);
            if (!anotherPlayerAlreadyInPast10) {
                // Nobody else is in Past10: stop pending chunk initialization and roll the dimension back.
                Past10ChunkLoader.cancelPendingInitialization();
                resetPast10World(server);
            } else {
                // Another player is already in Past10, so only this player's replay changes are undone.
                restoreReplayChanges(server, state);
                state.clearTemporalEvents();
            }
            // The prepared start tick is consumed here, so it applies to this visit only.
            Integer pendingStart = PENDING_REPLAY_START_TICKS.remove(ownerUuid);
            int replayStartTick = pendingStart == null ? 0 : Math.max(0, pendingStart);
            state.beginPast10Visit(replayStartTick);
            ReplayEntityPlaybackManager.beginVisit(ownerUuid);
            // Forgetting seeded chunks lets this visit seed them again from its own start tick.
            SEEDED_REPLAY_CHUNKS.remove(ownerUuid);
        }
        PENDING_ECHO_COLLAPSES.remove(ownerUuid);
        ECHO_PROXIMITY_TICKS.remove(ownerUuid);
        ECHO_MODIFICATION_TICKS.remove(ownerUuid);
        ECHO_STATUS_NOTIFIED.remove(ownerUuid);
        PAST10_ENTRY_GRACE.remove(ownerUuid);
        removeEcho(server, ownerUuid);
        // The new echo is spawned later from the server tick.
    }

    /**
     * Full rollback used when nobody else is in Past10. Every owner's replay writes are restored,
     * then registered modifications, then all temporal events. The events are cleared from their
     * states afterwards.
     */
    private static void resetPast10World(MinecraftServer server) {
        class_3218 past10 = server.method_3847(ModDimensions.PAST10_WORLD);
        class_3218 overworld = getOverworld(server);
        if (past10 == null || overworld == null) {
            return;
        }
        restoreAllReplayChanges(server, overworld);

        List<TemporalEvent> events = new ArrayList<>();
        for (UUID replayOwner : new HashSet<>(TemporalParadoxState.get(overworld).knownReplayOwners())) {
            TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, replayOwner);
            events.addAll(replayState.temporalEvents());
            replayState.clearTemporalEvents();
        }
        // Newest first means that when several events touch one position, the oldest event's
        // original state is written last and stays.
        Collections.reverse(events);
        TemporalParadoxContext.runAsCollapse(() -> {
            // Restore the registered Past10 modifications first.
            Past10ModificationState.get(past10).restoreAll(past10);
            // Then roll back temporal events, newest first.
            for (TemporalEvent event : events) {
                class_2338 pos = event.pos();
                if (!past10.method_8320(pos).equals(event.originalState())) {
                    past10.method_8652(pos, event.originalState(), 3);
                }
            }
        });
    }

    /**
     * Replay writes are restored for all owners only when no other player remains in Past10.
     * Otherwise the world is left as it is for them and only this owner's runtime state is
     * dropped.
     */
    private static void endPast10Visit(MinecraftServer server, UUID ownerUuid) {
        class_3218 overworld = getOverworld(server);
        if (overworld != null && !hasPlayerInPast10(server, ownerUuid)) {
            restoreAllReplayChanges(server, overworld);
        }
        PENDING_ECHO_COLLAPSES.remove(ownerUuid);
        ECHO_PROXIMITY_TICKS.remove(ownerUuid);
        ECHO_MODIFICATION_TICKS.remove(ownerUuid);
        ECHO_STATUS_NOTIFIED.remove(ownerUuid);
        PAST10_ENTRY_GRACE.remove(ownerUuid);
        SEEDED_REPLAY_CHUNKS.remove(ownerUuid);
        ReplayEntityPlaybackManager.endVisit(server, ownerUuid);
        removeEcho(server, ownerUuid);
    }

    /**
     * Passing a UUID leaves that player out of the search, and null leaves nobody out.
     */
    private static boolean hasPlayerInPast10(MinecraftServer server, UUID excludedPlayerUuid) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (excludedPlayerUuid != null && excludedPlayerUuid.equals(player.method_5667())) {
                continue;
            }
            if (player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the owner set first so restoring cannot disturb the iteration. Owners with nothing
     * tracked are skipped.
     */
    private static void restoreAllReplayChanges(MinecraftServer server, class_3218 overworld) {
        TemporalParadoxState globalState = TemporalParadoxState.get(overworld);
        for (UUID replayOwner : new HashSet<>(globalState.knownReplayOwners())) {
            TemporalParadoxState replayState = TemporalParadoxState.getReplay(overworld, replayOwner);
            if (replayState.hasReplayOriginalStates()) {
                restoreReplayChanges(server, replayState);
            }
        }
    }

    /**
     * Writes back every tracked original state in three passes, checks the result, and clears the
     * tracked states only if all positions now match. On a mismatch the tracked states are kept so
     * a later call can try again.
     */
    private static void restoreReplayChanges(MinecraftServer server, TemporalParadoxState state) {
        class_3218 past10 = server.method_3847(ModDimensions.PAST10_WORLD);
        if (past10 == null) {
            return;
        }
        boolean hadTrackedReplayChanges = state.hasReplayOriginalStates();
        boolean trackedStatesRestored = true;
        if (hadTrackedReplayChanges) {
            List<Map.Entry<Long, class_2680>> tracked =
                    new ArrayList<>(state.replayOriginalStatesSnapshot().entrySet());
            // The snapshot's order is reversed so later entries are written first.
            Collections.reverse(tracked);

            // Several passes, so blocks that depend on a restored neighbour are restored as well.
            for (int pass = 0; pass < 3; pass++) {
                TemporalParadoxContext.runAsReplay(() -> {
                    for (Map.Entry<Long, class_2680> entry : tracked) {
                        class_2338 pos = class_2338.method_10092(entry.getKey());
                        class_2680 originalState = entry.getValue();
                        if (!past10.method_8320(pos).equals(originalState)) {
                            past10.method_8652(pos, originalState, REPLAY_BLOCK_FLAGS);
                        }
                    }
                });
            }

            // A single mismatch keeps every tracked state, not just the one that failed.
            for (Map.Entry<Long, class_2680> entry : tracked) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                if (!past10.method_8320(pos).equals(entry.getValue())) {
                    trackedStatesRestored = false;
                    break;
                }
            }
            if (trackedStatesRestored) {
                state.clearReplayOriginalStates();
            }
        }
        if (hadTrackedReplayChanges) {
            // Also revert blocks that the replay itself placed but did not track.
            scrubUntrackedReplayResidue(past10, state);
        }
    }

    /**
     * Resets positions that still show a state the replay produced, but only in loaded chunks and
     * only where no permanent modification is registered. Each such position goes back to the
     * original state of its first block action.
     */
    private static void scrubUntrackedReplayResidue(class_3218 past10, TemporalParadoxState state) {
        if (state.actions().isEmpty()) {
            return;
        }

        Past10ModificationState permanentChanges = Past10ModificationState.get(past10);
        Map<Long, class_2680> baselineByPosition = new LinkedHashMap<>();
        Map<Long, Set<class_2680>> replayStatesByPosition = new LinkedHashMap<>();
        for (ReplayAction action : state.actions()) {
            if (!isReplayBlockAction(action) || action.originalState() == null || action.newState() == null) {
                continue;
            }
            class_2338 actionPos = action.pos();
            int chunkX = actionPos.method_10263() >> 4;
            int chunkZ = actionPos.method_10260() >> 4;
            // Only loaded chunks are checked, so this never loads or generates any.
            if (!past10.method_14178().method_12123(chunkX, chunkZ)) {
                continue;
            }
            long key = actionPos.method_10063();
            // putIfAbsent keeps the first action's original as the baseline. Every new state the
            // replay wrote at the position goes into the set. Example: placing stone on air and
            // then breaking it gives baseline air and states {stone, air}.
            baselineByPosition.putIfAbsent(key, action.originalState());
            replayStatesByPosition.computeIfAbsent(key, ignored -> new HashSet<>()).add(action.newState());
        }

        TemporalParadoxContext.runAsReplay(() -> {
            for (Map.Entry<Long, class_2680> entry : baselineByPosition.entrySet()) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                if (permanentChanges.hasModification(pos)) {
                    continue;
                }
                class_2680 currentState = past10.method_8320(pos);
                class_2680 baseline = entry.getValue();
                Set<class_2680> replayStates = replayStatesByPosition.get(entry.getKey());
                if (replayStates == null
                        || !replayStates.contains(currentState)
                        || currentState.equals(baseline)) {
                    continue;
                }
                past10.method_8652(pos, baseline, REPLAY_BLOCK_FLAGS);
            }
        });
    }

    /**
     * Block-changing action types, the same four that seeding and playback apply.
     */
    private static boolean isReplayBlockAction(ReplayAction action) {
        return action.type() == ReplayAction.Type.BLOCK_PLACE
                || action.type() == ReplayAction.Type.BLOCK_BREAK
                || action.type() == ReplayAction.Type.BLOCK_CHANGE
                || action.type() == ReplayAction.Type.DOOR_TOGGLE;
    }

    /**
     * Moves the owner's ticket to chunkPos, releasing the old chunk first. Returns true only when
     * a ticket was added or moved, which tickEcho uses to decide whether to initialize the chunk.
     */
    private static boolean updateEchoChunkTicket(class_3218 past10, UUID ownerUuid, class_1923 chunkPos) {
        class_1923 previousChunk = ACTIVE_ECHO_CHUNKS.get(ownerUuid);
        if (chunkPos.equals(previousChunk)) {
            return false;
        }
        if (previousChunk != null) {
            past10.method_14178().method_17300(TEMPORAL_ECHO_TICKET, previousChunk, TEMPORAL_ECHO_TICKET_RADIUS, ownerUuid);
        }
        past10.method_14178().method_17297(TEMPORAL_ECHO_TICKET, chunkPos, TEMPORAL_ECHO_TICKET_RADIUS, ownerUuid);
        ACTIVE_ECHO_CHUNKS.put(ownerUuid, chunkPos);
        return true;
    }

    /**
     * Forgets the ticketed chunk before checking the world, so the entry is gone even when Past10
     * is missing.
     */
    private static void removeEchoChunkTicket(MinecraftServer server, UUID ownerUuid) {
        class_1923 chunkPos = ACTIVE_ECHO_CHUNKS.remove(ownerUuid);
        if (chunkPos == null) {
            return;
        }
        class_3218 past10 = server.method_3847(ModDimensions.PAST10_WORLD);
        if (past10 == null) {
            return;
        }
        past10.method_14178().method_17300(TEMPORAL_ECHO_TICKET, chunkPos, TEMPORAL_ECHO_TICKET_RADIUS, ownerUuid);
    }

    /**
     * Clears counters and the ticket and drops the owner's playback entities. It then discards the
     * registered echo, searching every world for its UUID and stopping at the first match.
     */
    private static void removeEcho(MinecraftServer server, UUID ownerUuid) {
        ECHO_PROXIMITY_TICKS.remove(ownerUuid);
        ECHO_MODIFICATION_TICKS.remove(ownerUuid);
        removeEchoChunkTicket(server, ownerUuid);
        // During a collapse the owner's replay state is reset as well, so the visit restarts
        // cleanly afterwards.
        if (collapseRunning) {
            class_3218 overworld = getOverworld(server);
            if (overworld != null) {
                TemporalParadoxState.getReplay(overworld, ownerUuid).resetAfterCollapsePreservingReplay();
            }
        }
        ReplayEntityPlaybackManager.removeOwner(server, ownerUuid);
        UUID echoUuid = ACTIVE_ECHO_IDS.remove(ownerUuid);
        if (echoUuid == null) {
            return;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(echoUuid);
            if (entity != null) {
                entity.method_31472();
                return;
            }
        }
    }

    /**
     * Rebuilds the held item for display. Air, a count of 0 or less, an unparsable id, or an id
     * the item registry does not know all give the empty stack. Otherwise the stack has at least
     * one item.
     */
    private static class_1799 stackFromFrame(ReplayFrame frame) {
        if (frame.heldItemCount() <= 0 || "minecraft:air".equals(frame.heldItemId())) {
            return class_1799.field_8037;
        }
        class_2960 id = class_2960.method_12829(frame.heldItemId());
        if (id == null) {
            return class_1799.field_8037;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == class_1802.field_8162) {
            return class_1799.field_8037;
        }
        return new class_1799(item, Math.max(1, frame.heldItemCount()));
    }

    /**
     * Unparsable or unknown ids fall back to the time jumper device. That fallback is itself empty
     * when the device is not registered.
     */
    private static class_1799 travelItemStack(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            return timeJumperStack();
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        return item == class_1802.field_8162 ? timeJumperStack() : new class_1799(item);
    }

    private static class_1799 timeJumperStack() {
        return travelItemStackWithoutFallback(class_2960.method_60655("welnevel", "time_jumper_device"));
    }

    private static class_1799 travelItemStackWithoutFallback(class_2960 id) {
        class_1792 item = class_7923.field_41178.method_10223(id);
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Null and empty stacks are both stored as "minecraft:air", which stackFromFrame turns back
     * into an empty stack.
     */
    private static String itemId(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "minecraft:air";
        }
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    /**
     * Italian symbols give a comma as decimal separator, with up to eight fraction digits and no
     * grouping. 0.04918703 becomes "0,04918703", 1.0 becomes "1", and negatives are shown as "0".
     */
    private static String formatInstability(double value) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ITALY);
        DecimalFormat format = new DecimalFormat("0.########", symbols);
        format.setGroupingUsed(false);
        return format.format(Math.max(0.0, value));
    }

    /**
     * Blocks captured around a use before it resolved, with the tick and item to stamp onto any
     * actions recorded from them.
     */
    private record PendingInteraction(
            UUID playerUuid,
            class_5321<class_1937> worldKey,
            int tick,
            String itemId,
            Map<class_2338, class_2680> before
    ) {
    }

    /**
     * A queued collapse and the ticks left before processPendingCollapses runs it.
     */
    private record PendingCollapse(String cause, int remainingTicks) {
    }

    /**
     * A collapse taken off the queue, kept apart so the queue is not modified while it is being
     * iterated.
     */
    private record PendingCollapseExecution(UUID playerUuid, String cause) {
    }
}
