/*
 * Runs the Temporal Shard. Breaking coal ore sometimes drops a shard, and using one queues a trip
 * to past10. A timed visit then returns the player to the present. A use call only records the
 * trip; the next server tick start carries it out by running the era command as the player.
 * Pending trips are held in memory and cleared when the server stops. Visit countdowns are stored
 * in TemporalShardTravelState on the overworld and lose one second every 20 server ticks.
 */
package com.welnevel.temporalshard;

import com.welnevel.advancement.TemporalAdvancements;
import com.welnevel.item.ModItems;
import com.welnevel.paradox.TemporalArtifactManager;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.registry.ModDimensions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TemporalShardManager {
    /**
     * Gives 300 countdown seconds. tickServer removes one second per 20 ticks, so a visit lasts
     * 6000 ticks unless a return fails and is retried.
     */
    public static final int SHARD_VISIT_SECONDS = 5 * 60;

    /**
     * The random value in 0..499 must be 0, so each eligible coal ore break drops a shard with a 1
     * in 500 chance.
     */
    private static final int COAL_ORE_DROP_DENOMINATOR = 500;
    /**
     * The random value in 0..3 must be 0, giving a 1 in 4 chance per call.
     */
    private static final int REPLAY_INTERFERENCE_DROP_DENOMINATOR = 4;

    /**
     * Makes register idempotent, so the event listeners are attached only once.
     */
    private static boolean registered;
    private static int secondTicker;
    /**
     * Keyed by player UUID, so each player has at most one queued trip. Insertion order decides
     * the order in which trips are processed.
     */
    private static final Map<UUID, PendingShardTravel> PENDING_TRAVELS = new LinkedHashMap<>();

    private TemporalShardManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        PlayerBlockBreakEvents.AFTER.register(TemporalShardManager::afterBlockBroken);
        ServerTickEvents.START_SERVER_TICK.register(TemporalShardManager::processPendingTravels);
        ServerTickEvents.END_SERVER_TICK.register(TemporalShardManager::tickServer);
        // Only in-memory state is reset here. Saved visit countdowns survive in the overworld's
        // data.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PENDING_TRAVELS.clear();
            secondTicker = 0;
        });
    }

    /**
     * Returns false if the player already has a queued trip or the given hand does not hold a
     * shard. Otherwise it records the hand, the departure block position and a snapshot of the
     * used stack, and puts the shard item on a cooldown of 5. The stack is not consumed here.
     */
    public static boolean queuePast10Travel(class_3222 player, class_1268 hand) {
        UUID playerUuid = player.method_5667();
        if (PENDING_TRAVELS.containsKey(playerUuid)) {
            return false;
        }

        class_1799 heldStack = player.method_5998(hand);
        if (!heldStack.method_31574(ModItems.TEMPORAL_SHARD)) {
            return false;
        }

        PENDING_TRAVELS.put(
                playerUuid,
                new PendingShardTravel(hand, player.method_24515().method_10062(), heldStack.method_7972())
        );

        player.method_7357().method_7906(ModItems.TEMPORAL_SHARD, 5);
        return true;
    }

    private static void processPendingTravels(MinecraftServer server) {
        if (PENDING_TRAVELS.isEmpty()) {
            return;
        }

        // Works on a snapshot and empties the shared map first. Anything queued while this loop
        // runs waits for the next tick instead of changing the map during iteration.
        Map<UUID, PendingShardTravel> pending = new LinkedHashMap<>(PENDING_TRAVELS);
        PENDING_TRAVELS.clear();

        for (Map.Entry<UUID, PendingShardTravel> entry : pending.entrySet()) {
            // A player who went offline loses the trip, because the map was already cleared.
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                continue;
            }

            PendingShardTravel travel = entry.getValue();
            class_1799 liveStack = player.method_5998(travel.hand());
            // The trip goes ahead only if the player is still in the overworld and still holds a
            // shard in the recorded hand. Otherwise it is dropped silently.
            if (!player.method_51469().method_27983().equals(class_1937.field_25179) || !liveStack.method_31574(ModItems.TEMPORAL_SHARD)) {
                continue;
            }

            // Travel happens through the era command run with the player's command source. Success
            // is judged by the player's dimension afterwards, not by any command result.
            server.method_3734().method_44252(player.method_5671(), "era past10");
            // If the command did not move the player, nothing is granted or consumed.
            if (!player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                continue;
            }

            TemporalAdvancements.grant(player, "time_travel/wow_what_was_that");
            TemporalParadoxManager.onTemporalTravelCompleted(player, "past10", travel.departurePos(), travel.usedStack());
            // When method_7337 is true the shard is kept. Otherwise one item is taken from the
            // live stack, not from the snapshot.
            if (!player.method_7337()) {
                liveStack.method_7934(1);
            }
            // Checked again after the paradox handler runs, so the timer only starts for a player
            // who is still in past10.
            if (!player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                continue;
            }

            startTimedPast10Visit(player);
            player.method_7353(class_2561.method_43470("Temporal Shard activated. Automatic return in 5 minutes."), false);
        }
    }

    /**
     * The state lives on the overworld, so the countdown persists whichever dimension the player
     * is in. Starting again replaces any existing countdown with a full 300 seconds.
     */
    public static void startTimedPast10Visit(class_3222 player) {
        class_3218 overworld = player.method_51469().method_8503().method_30002();
        if (overworld == null) {
            return;
        }

        TemporalShardTravelState.get(overworld).start(player.method_5667(), SHARD_VISIT_SECONDS);
    }

    /**
     * Drops the countdown without moving the player.
     */
    public static void cancelTimedPast10Visit(class_3222 player) {
        class_3218 overworld = player.method_51469().method_8503().method_30002();
        if (overworld == null) {
            return;
        }

        TemporalShardTravelState.get(overworld).remove(player.method_5667());
    }

    /**
     * Applies only in past10, with a 1 in 4 chance. The new shard is stamped with the current
     * epoch before it is handed to the player.
     */
    public static void tryDropShardForReplayInterference(class_3222 player) {
        if (!player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return;
        }
        if (player.method_59922().method_43048(REPLAY_INTERFERENCE_DROP_DENOMINATOR) != 0) {
            return;
        }

        class_1799 shard = new class_1799(ModItems.TEMPORAL_SHARD);
        TemporalArtifactManager.stampCurrentEpoch(shard, player.method_51469().method_8503());
        player.method_7328(shard, false);
    }

    private static void afterBlockBroken(
            class_1937 world,
            class_1657 player,
            class_2338 pos,
            class_2680 state,
            class_2586 blockEntity
    ) {
        // Skips client-side calls and players for whom method_7337 is true.
        if (world.method_8608() || player.method_7337()) {
            return;
        }
        if (!isCoalOre(state)) {
            return;
        }

        if (world.method_8409().method_43048(COAL_ORE_DROP_DENOMINATOR) != 0) {
            return;
        }

        class_1799 shard = new class_1799(ModItems.TEMPORAL_SHARD);
        // The epoch stamp is added only when a server world is available. The shard drops at the
        // broken block's position either way.
        if (world instanceof class_3218 serverWorld) {
            TemporalArtifactManager.stampCurrentEpoch(shard, serverWorld.method_8503());
        }
        class_2248.method_9577(world, pos, shard);
    }

    private static boolean isCoalOre(class_2680 state) {
        return state.method_27852(class_2246.field_10418) || state.method_27852(class_2246.field_29219);
    }

    /**
     * One counter is shared by all players, so every active countdown loses one second on the same
     * tick, once per 20 ticks.
     */
    private static void tickServer(MinecraftServer server) {
        secondTicker++;
        if (secondTicker < 20) {
            return;
        }
        secondTicker = 0;

        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return;
        }

        TemporalShardTravelState state = TemporalShardTravelState.get(overworld);
        // activePlayers returns a copy, so removing entries inside this loop is safe.
        for (UUID playerUuid : state.activePlayers()) {
            class_3222 player = server.method_3760().method_14602(playerUuid);
            // An offline player's countdown is left untouched and resumes when they are back
            // online.
            if (player == null) {
                continue;
            }

            // A player who left past10 some other way has their countdown cleared instead of being
            // pulled back.
            if (!player.method_51469().method_27983().equals(ModDimensions.PAST10_WORLD)) {
                state.remove(playerUuid);
                continue;
            }

            // For example, 300 after start reaches 0 on the 300th pass, and only then is the
            // return attempted.
            int remaining = state.decrementOneSecond(playerUuid);
            if (remaining > 0) {
                continue;
            }

            // The return also goes through a command, and it is confirmed by checking that the
            // player is now in the overworld.
            server.method_3734().method_44252(player.method_5671(), "era present");
            if (player.method_51469().method_27983().equals(class_1937.field_25179)) {
                state.remove(playerUuid);
                player.method_7353(class_2561.method_43470("The Temporal Shard returned you to the Present."), false);
                continue;
            }

            // Return did not happen; try again on the next second.
            state.keepAtOneSecond(playerUuid);
        }
    }

    /**
     * The data captured at use time and replayed on the next tick start: the hand to check again,
     * where the player left from, and the stack as it was when used.
     */
    private record PendingShardTravel(
            class_1268 hand,
            class_2338 departurePos,
            class_1799 usedStack
    ) {
    }
}
