/*
 * Holds one echo entity's replay progress and forwards its server ticks, hits and status effects
 * to TemporalParadoxManager. Damage and effects are never applied. Owner, sneaking, swimming and
 * hurt time live in synced tracked data so clients can render the pose. Replay counters and a
 * block-breaking overlay are kept in plain fields, and the counters and synced values are saved to
 * and restored from entity NBT.
 */
package com.welnevel.paradox.entity;

import com.welnevel.paradox.TemporalParadoxManager;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1314;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_4050;

public final class TemporalEchoEntity extends class_1314 {
    /**
     * The owner is kept as a string, so any unparseable text reads back through getOwnerUuid's
     * fallback.
     */
    private static final class_2940<String> OWNER_UUID = class_2945.method_12791(
            TemporalEchoEntity.class,
            class_2943.field_13326
    );
    private static final class_2940<Boolean> REPLAY_SNEAKING = class_2945.method_12791(
            TemporalEchoEntity.class,
            class_2943.field_13323
    );
    private static final class_2940<Boolean> REPLAY_SWIMMING = class_2945.method_12791(
            TemporalEchoEntity.class,
            class_2943.field_13323
    );
    private static final class_2940<Integer> REPLAY_HURT_TIME = class_2945.method_12791(
            TemporalEchoEntity.class,
            class_2943.field_13327
    );

    private int replayTick;
    private int nextActionIndex;
    /**
     * A value of -1 means the departure effect has not started.
     */
    private int departureEffectTicks = -1;
    private long replayVisitId;
    private int stationaryReplayTicks;
    /**
     * These four fields describe one overlay; a null position with a start and end of -1 means
     * none is shown.
     */
    private class_2338 replayBreakingPos;
    private int replayBreakingStartTick = -1;
    private int replayBreakingEndTick = -1;
    private int replayBreakingStage = -1;

    public TemporalEchoEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        method_5977(true);
        method_5684(true);
        method_5875(true);
        method_5971();
    }

    /**
     * Overridden empty so the superclass adds nothing at this step.
     */
    @Override
    protected void method_5959() {
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Each tracked key needs a default here before it can be read or set.
        super.method_5693(builder);
        builder.method_56912(OWNER_UUID, "");
        builder.method_56912(REPLAY_SNEAKING, false);
        builder.method_56912(REPLAY_SWIMMING, false);
        builder.method_56912(REPLAY_HURT_TIME, 0);
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.field_6011.method_12778(OWNER_UUID, ownerUuid.toString());
    }

    /** @return the all-zero UUID when no owner is assigned or the stored value is invalid. */
    public UUID getOwnerUuid() {
        String raw = this.field_6011.method_12789(OWNER_UUID);
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return new UUID(0L, 0L);
        }
    }

    public int replayTick() {
        return replayTick;
    }

    public void advanceReplayTick() {
        replayTick++;
    }

    public int stationaryReplayTicks() {
        return stationaryReplayTicks;
    }

    public void incrementStationaryReplayTicks() {
        // Saturates at Integer.MAX_VALUE instead of wrapping to a negative count.
        if (stationaryReplayTicks < Integer.MAX_VALUE) {
            stationaryReplayTicks++;
        }
    }

    public void resetStationaryReplayTicks() {
        stationaryReplayTicks = 0;
    }

    public boolean hasReplayBlockBreakingVisual() {
        return replayBreakingPos != null
                && replayBreakingStartTick >= 0
                && replayBreakingEndTick >= replayBreakingStartTick;
    }

    public void beginReplayBlockBreakingVisual(class_3218 world, class_2338 pos, int startTick, int endTick) {
        // A null position or a reversed range leaves any current overlay untouched.
        if (pos == null || endTick < startTick) {
            return;
        }
        // Only one overlay is tracked, so switching to another position first clears the old crack
        // by sending stage -1.
        if (replayBreakingPos != null && !replayBreakingPos.equals(pos)) {
            world.method_8517(method_5628(), replayBreakingPos, -1);
        }
        replayBreakingPos = pos.method_10062();
        replayBreakingStartTick = Math.max(0, startTick);
        replayBreakingEndTick = Math.max(replayBreakingStartTick, endTick);
        // Resetting the stored stage to -1 makes the update below always send the first stage.
        replayBreakingStage = -1;
        updateReplayBlockBreakingVisual(world);
    }

    public void updateReplayBlockBreakingVisual(class_3218 world) {
        if (!hasReplayBlockBreakingVisual()) {
            return;
        }
        // The duration is kept at 1 or more to avoid dividing by zero when start equals end.
        int duration = Math.max(1, replayBreakingEndTick - replayBreakingStartTick);
        int elapsed = Math.max(0, replayTick - replayBreakingStartTick);
        // Maps progress onto stages 0 to 9. With start 20, end 60 and replay tick 40, elapsed is
        // 20 and the stage is 200 / 40 = 5. At tick 60 the value 10 is capped to 9. A stage is
        // sent only when it changes.
        int stage = Math.min(9, (elapsed * 10) / duration);
        if (stage != replayBreakingStage) {
            world.method_8517(method_5628(), replayBreakingPos, stage);
            replayBreakingStage = stage;
        }
        // Swings the main hand on every fifth elapsed tick. Before the start tick, elapsed is
        // clamped to 0, so the hand swings on each of those ticks.
        if (elapsed == 0 || elapsed % 5 == 0) {
            method_23667(class_1268.field_5808, true);
        }
    }

    public void clearReplayBlockBreakingVisual(class_3218 world) {
        if (replayBreakingPos != null) {
            world.method_8517(method_5628(), replayBreakingPos, -1);
        }
        replayBreakingPos = null;
        replayBreakingStartTick = -1;
        replayBreakingEndTick = -1;
        replayBreakingStage = -1;
    }

    public int nextActionIndex() {
        return nextActionIndex;
    }

    public long replayVisitId() {
        return replayVisitId;
    }

    public void initializeReplay(int replayTick, int nextActionIndex, long replayVisitId) {
        this.replayTick = Math.max(0, replayTick);
        this.nextActionIndex = Math.max(0, nextActionIndex);
        this.replayVisitId = Math.max(0L, replayVisitId);
    }

    public void advanceActionIndex() {
        nextActionIndex++;
    }

    public int departureEffectTicks() {
        return departureEffectTicks;
    }

    public void beginDepartureEffect() {
        // Starts the counter only once; later calls keep the running count.
        if (departureEffectTicks < 0) {
            departureEffectTicks = 0;
        }
    }

    public void advanceDepartureEffect() {
        departureEffectTicks++;
    }

    public void applyPose(boolean sneaking, boolean swimming, boolean sprinting) {
        this.field_6011.method_12778(REPLAY_SNEAKING, sneaking);
        this.field_6011.method_12778(REPLAY_SWIMMING, swimming);
        // Sneaking counts only when not swimming, and the pose prefers swimming, then sneaking,
        // then the default.
        method_5660(sneaking && !swimming);
        method_5796(swimming);
        method_5728(sprinting);
        if (swimming) {
            method_18380(class_4050.field_18079);
        } else if (sneaking) {
            method_18380(class_4050.field_18081);
        } else {
            method_18380(class_4050.field_18076);
        }
    }

    public boolean isReplaySneaking() {
        return this.field_6011.method_12789(REPLAY_SNEAKING);
    }

    public boolean isReplaySwimming() {
        return this.field_6011.method_12789(REPLAY_SWIMMING);
    }

    public void applyReplayHurtTime(int hurtTime) {
        this.field_6011.method_12778(REPLAY_HURT_TIME, Math.max(0, hurtTime));
    }

    public int getReplayHurtTime() {
        return Math.max(0, this.field_6011.method_12789(REPLAY_HURT_TIME));
    }

    /**
     * Answers from the synced flags, so the client sees the same sneaking state the server set
     * through applyPose.
     */
    @Override
    public boolean method_18276() {
        return isReplaySneaking() && !isReplaySwimming();
    }

    public void setHeldItem(class_1799 stack) {
        this.method_5673(class_1304.field_6173, stack);
    }

    @Override
    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    /**
     * Only the server forwards the hit. Returning false on both sides, without calling the
     * superclass, means health is never changed here.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!this.method_37908().method_8608()) {
            TemporalParadoxManager.onEchoDamaged(this, source);
        }
        return false;
    }

    /**
     * Follows the same pattern as damage: the server forwards the source, and returning false
     * keeps the effect from being added.
     */
    @Override
    public boolean method_37222(class_1293 effect, class_1297 source) {
        if (!this.method_37908().method_8608()) {
            TemporalParadoxManager.onEchoStatusEffect(this, source);
        }
        return false;
    }

    @Override
    public void method_5773() {
        // Velocity is zeroed after the superclass tick so motion picked up this tick does not
        // carry over, and gravity is turned off again on every tick.
        super.method_5773();
        this.method_18800(0.0, 0.0, 0.0);
        this.method_5875(true);
        if (!this.method_37908().method_8608()) {
            TemporalParadoxManager.tickEcho(this);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Clears the breaking overlay before removal so no crack is left drawn; only a server
        // world can send that update.
        if (this.method_37908() instanceof class_3218 serverWorld) {
            clearReplayBlockBreakingVisual(serverWorld);
        }
        super.method_5650(reason);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The raw owner string is saved rather than the parsed UUID, so an invalid value stays as
        // it is across a save.
        nbt.method_10582("OwnerUuid", this.field_6011.method_12789(OWNER_UUID));
        nbt.method_10556("ReplaySneaking", isReplaySneaking());
        nbt.method_10556("ReplaySwimming", isReplaySwimming());
        nbt.method_10569("ReplayHurtTime", getReplayHurtTime());
        nbt.method_10569("ReplayTick", replayTick);
        nbt.method_10569("NextActionIndex", nextActionIndex);
        nbt.method_10569("DepartureEffectTicks", departureEffectTicks);
        nbt.method_10544("ReplayVisitId", replayVisitId);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.field_6011.method_12778(OWNER_UUID, nbt.method_10558("OwnerUuid"));
        this.field_6011.method_12778(REPLAY_SNEAKING, nbt.method_10577("ReplaySneaking"));
        this.field_6011.method_12778(REPLAY_SWIMMING, nbt.method_10577("ReplaySwimming"));
        this.field_6011.method_12778(REPLAY_HURT_TIME, Math.max(0, nbt.method_10550("ReplayHurtTime")));
        // Counters are clamped to zero or more on load, except DepartureEffectTicks, which keeps
        // -1.
        replayTick = Math.max(0, nbt.method_10550("ReplayTick"));
        nextActionIndex = Math.max(0, nbt.method_10550("NextActionIndex"));
        departureEffectTicks = nbt.method_10550("DepartureEffectTicks");
        replayVisitId = Math.max(0L, nbt.method_10537("ReplayVisitId"));
        // The pose itself is not saved, so it is rebuilt from the restored flags and the current
        // sprint state.
        applyPose(this.field_6011.method_12789(REPLAY_SNEAKING), this.field_6011.method_12789(REPLAY_SWIMMING), this.method_5624());
    }
}
