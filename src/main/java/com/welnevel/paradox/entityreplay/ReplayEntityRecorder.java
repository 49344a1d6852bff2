/*
 * Samples mobs around a player into the state's replay tracks, each keyed by the mob's original
 * identity. recordNearby runs on even, non-negative replay ticks in one dimension and records at
 * most 16 mobs from a box grown by 24 around the player; recordInteractionTarget records one mob
 * right away. Each sample appends a frame, and full entity data is checkpointed when asked for or
 * when the track has none yet. snapshot builds that data without the fields that frames or
 * playback set themselves.
 */
package com.welnevel.paradox.entityreplay;

import com.welnevel.mobcage.MobCageManager;
import com.welnevel.mobcage.MobCageState;
import com.welnevel.paradox.TemporalParadoxState;
import com.welnevel.paradox.entity.TemporalEchoEntity;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class ReplayEntityRecorder {
    private static final double RECORD_RADIUS = 24.0;
    /**
     * Per-sample cap; when more mobs are in range, only the first 16 after sorting are recorded.
     */
    private static final int MAX_ENTITIES_PER_SAMPLE = 16;
    /**
     * Frames land every 2 ticks, within the 4-tick gap that ReplayEntityTrack.frameAtTick bridges.
     */
    private static final int SAMPLE_INTERVAL_TICKS = 2;
    /**
     * Routine checkpoint spacing: since only even ticks are sampled, ticks 0, 200, 400 and so on
     * take one.
     */
    private static final int CHECKPOINT_INTERVAL_TICKS = 200;

    private ReplayEntityRecorder() { }

    /**
     * Nothing is recorded for null input, a player outside the class_1937.field_25179 dimension, a
     * negative tick, or a tick that is not a multiple of 2.
     */
    public static void recordNearby(class_3222 player, TemporalParadoxState state, int replayTick) {
        if (player == null || state == null
            || !player.method_51469().method_27983().equals(class_1937.field_25179)
            || replayTick < 0
            || replayTick % SAMPLE_INTERVAL_TICKS != 0) {
            return;
        }

        class_3218 world = player.method_51469();
        class_238 box = player.method_5829().method_1014(RECORD_RADIUS);
        List<class_1308> nearby = world.method_8390(class_1308.class, box, ReplayEntityRecorder::isRecordable);
        // Sorted ascending by what player.method_5858 gives for each mob before the cap is
        // applied.
        nearby.sort(Comparator.comparingDouble(player::method_5858));

        int limit = Math.min(MAX_ENTITIES_PER_SAMPLE, nearby.size());
        for (int index = 0; index < limit; index++) {
            recordEntity(state, nearby.get(index), replayTick, replayTick % CHECKPOINT_INTERVAL_TICKS == 0);
        }
    }

    /**
     * Always checkpoints, so an interaction stores full data at that tick even between routine
     * checkpoints.
     */
    public static void recordInteractionTarget(TemporalParadoxState state, class_1297 entity, int replayTick) {
        if (entity instanceof class_1308 mob && isRecordable(mob)) {
            recordEntity(state, mob, replayTick, true);
        }
    }

    /**
     * Echoes and replay proxies are excluded so playback never gets recorded into its own tracks.
     */
    private static boolean isRecordable(class_1308 entity) {
        return entity != null
            && !entity.method_31481()
            && !(entity instanceof TemporalEchoEntity)
            && !ReplayEntityPlaybackManager.isReplayProxy(entity);
    }

    private static void recordEntity(TemporalParadoxState state, class_1308 entity, int replayTick, boolean checkpoint) {
        // Keyed by the individual, so a mob released from a Mob Cage keeps its original identity.
        UUID originalUuid = MobCageManager.originalUuid(entity);
        // A dying mob is still sampled for its replay, but it is no longer alive in the present.
        if (entity.method_5805() && entity.method_37908() instanceof class_3218 present
            && present.method_27983().equals(class_1937.field_25179)) {
            com.welnevel.mobcage.MobCageState.get(present).markPresentAlive(originalUuid);
        }

        // The registry ID of the entity type, stored with the track so the mob can be rebuilt
        // later.
        String typeId = class_7923.field_41177.method_10221(entity.method_5864()).toString();
        state.appendReplayEntityFrame(originalUuid, typeId, new ReplayEntityFrame(
            replayTick,
            entity.method_23317(),
            entity.method_23318(),
            entity.method_23321(),
            entity.method_36454(),
            entity.method_36455(),
            entity.method_5791(),
            entity.method_24828(),
            entity.method_6032()
        ));

        ReplayEntityTrack track = state.replayEntityTrack(originalUuid);
        // With no track after appending, nothing is stored; a track's first sample always
        // checkpoints so a proxy can be spawned from it, and later samples only when checkpoint is
        // true.
        if (track == null || (!checkpoint && track.hasCheckpoint())) {
            return;
        }

        class_2487 nbt = snapshot(entity);
        if (nbt != null) {
            state.addReplayEntityCheckpoint(originalUuid, replayTick, nbt);
        }
    }

    /**
     * Serialises the entity into new NBT, or returns null for null or when method_5786 returns
     * false. Position, motion, rotation, UUID, passengers, leash and the other removed keys are
     * stripped because frames and playback supply them.
     */
    public static class_2487 snapshot(class_1297 entity) {
        class_2487 nbt = new class_2487();
        if (entity == null || !entity.method_5786(nbt)) {
            return null;
        }
        nbt.method_10551("Pos");
        nbt.method_10551("Motion");
        nbt.method_10551("Rotation");
        nbt.method_10551("UUID");
        nbt.method_10551("Passengers");
        nbt.method_10551("Leash");
        nbt.method_10551("PortalCooldown");
        nbt.method_10551("FallDistance");
        nbt.method_10551("OnGround");
        return nbt;
    }
}
