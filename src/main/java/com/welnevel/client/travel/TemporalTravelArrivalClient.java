/*
 * Produces client-side HUD and camera shake for temporal travel and for nearby temporal echoes. An
 * arrival payload is stored as a pending arrival. Each tick checks it until the player has been in
 * the destination world for two consecutive ticks, then plays the travel sound and starts a short
 * or long transient shake. On the same tick loop, echoes within 50 blocks are measured and split
 * into the player's own and foreign ones, and three proximity strengths are eased toward their
 * targets. hudShake, collapseViewShake and replayViewPulseMultiplier turn this static state into
 * per-frame offsets, which the disconnect listener clears.
 */
package com.welnevel.client.travel;

import com.welnevel.network.payload.TemporalArrivalPayload;
import com.welnevel.paradox.entity.TemporalEchoEntity;
import com.welnevel.sound.ModSounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;

@Environment(EnvType.CLIENT)
public final class TemporalTravelArrivalClient {
    /**
     * The destination world must be seen on this many consecutive ready ticks before the effect
     * fires.
     */
    private static final int CLIENT_STABLE_TICKS = 2;
    private static final int SHORT_SHAKE_DURATION_TICKS = 32;
    private static final int LONG_SHAKE_DURATION_TICKS = 42;
    /**
     * The pending arrival is dropped after 600 ticks, counted whether or not the client was ready.
     */
    private static final int MAX_PENDING_TICKS = 600;
    private static final float SHORT_HORIZONTAL_STRENGTH = 2.35F;
    private static final float SHORT_VERTICAL_STRENGTH = 1.45F;
    private static final float SHORT_ROTATION_STRENGTH = 0.72F;
    private static final float LONG_HORIZONTAL_STRENGTH = 3.85F;
    private static final float LONG_VERTICAL_STRENGTH = 2.45F;
    private static final float LONG_ROTATION_STRENGTH = 1.15F;
    private static final float SHORT_SOUND_VOLUME = 0.90F;
    private static final float LONG_SOUND_VOLUME = 1.05F;
    /**
     * This is both the echo search radius and the distance at which shake strength reaches zero.
     */
    private static final double REPLAY_SHAKE_RADIUS = 50.0;
    private static final double REPLAY_VIEW_PULSE_RADIUS = 20.0;
    /**
     * At this distance or closer the proximity strength is full.
     */
    private static final double REPLAY_MAX_STRENGTH_DISTANCE = 5.0;
    /**
     * Each tick closes 16% of the gap to the target strength: rising from 0 toward 1, the strength
     * is 0.16, then 0.2944, then 0.407.
     */
    private static final float REPLAY_STRENGTH_SMOOTHING = 0.16F;
    private static final float REPLAY_VIEW_PULSE_MAX_SCALE = 0.006F;
    private static final float REPLAY_HORIZONTAL_STRENGTH = 4.20F;
    private static final float REPLAY_VERTICAL_STRENGTH = 2.65F;
    private static final float REPLAY_ROTATION_STRENGTH = 1.05F;
    /**
     * Foreign echoes shake the HUD at 30% of their strength.
     */
    private static final float FOREIGN_REPLAY_HUD_SCALE = 0.30F;

    private static PendingArrival pendingArrival;
    private static int shakeTicksRemaining;
    private static int activeShakeDuration;
    private static boolean longShakeActive;
    /**
     * Only beginLongHudShake sets this flag. It is cleared when the transient shake runs out or a
     * normal arrival starts a shake.
     */
    private static boolean collapseViewShakeActive;
    private static float replayProximityStrength;
    private static float foreignReplayProximityStrength;
    private static float replayViewPulseStrength;
    /**
     * Advances only on ticks where method_1493() is false, together with the proximity update. It
     * drives the proximity waves and the view pulse.
     */
    private static long replayShakeClock;
    private static boolean registered;

    private TemporalTravelArrivalClient() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // A new payload replaces any earlier pending arrival, and both counters start from zero.
        ClientPlayNetworking.registerGlobalReceiver(TemporalArrivalPayload.ID, (payload, context) ->
                context.client().execute(() -> pendingArrival = new PendingArrival(
                        payload.destinationWorldId(),
                        payload.longTravel(),
                        0,
                        0
                )));

        ClientTickEvents.END_CLIENT_TICK.register(TemporalTravelArrivalClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            pendingArrival = null;
            shakeTicksRemaining = 0;
            activeShakeDuration = 0;
            longShakeActive = false;
            collapseViewShakeActive = false;
            replayProximityStrength = 0.0F;
            foreignReplayProximityStrength = 0.0F;
            replayViewPulseStrength = 0.0F;
            replayShakeClock = 0L;
        });
    }

    private static void tick(class_310 client) {
        if (!client.method_1493()) {
            replayShakeClock++;
            updateReplayProximity(client);
        }

        if (shakeTicksRemaining > 0) {
            // When the countdown reaches zero, the collapse view shake is switched off with it.
            shakeTicksRemaining--;
            if (shakeTicksRemaining == 0) {
                collapseViewShakeActive = false;
            }
        }

        if (pendingArrival == null) {
            return;
        }

        int pendingTicks = pendingArrival.pendingTicks() + 1;
        if (pendingTicks > MAX_PENDING_TICKS) {
            pendingArrival = null;
            return;
        }

        // While the world or player is missing or field_1755 is set, the stable count restarts at
        // 0 but the pending count keeps growing, so the timeout still applies.
        if (client.field_1687 == null || client.field_1724 == null || client.field_1755 != null) {
            pendingArrival = new PendingArrival(
                    pendingArrival.destinationWorldId(),
                    pendingArrival.longTravel(),
                    0,
                    pendingTicks
            );
            return;
        }

        // Wait until the destination world has been loaded for a few consecutive ticks.
        String currentWorldId = client.field_1687.method_27983().method_29177().toString();
        // The world id is compared as a string. The first matching ready tick gives a count of 1
        // and keeps waiting, and the second gives 2 and fires the effect.
        int stableTicks = currentWorldId.equals(pendingArrival.destinationWorldId())
                ? pendingArrival.stableTicks() + 1
                : 0;

        if (stableTicks < CLIENT_STABLE_TICKS) {
            pendingArrival = new PendingArrival(
                    pendingArrival.destinationWorldId(),
                    pendingArrival.longTravel(),
                    stableTicks,
                    pendingTicks
            );
            return;
        }

        // The flag is read before the pending arrival is cleared.
        boolean longTravel = pendingArrival.longTravel();
        pendingArrival = null;
        beginArrivalEffect(client, longTravel);
    }

    private static void updateReplayProximity(class_310 client) {
        float targetOwnShakeStrength = 0.0F;
        float targetForeignShakeStrength = 0.0F;
        float targetViewPulseStrength = 0.0F;
        if (client.field_1687 != null && client.field_1724 != null) {
            // Both minima start at the radius squared, so with no echoes found each distance
            // equals the radius and its strength is 0.
            double ownClosestDistanceSquared = REPLAY_SHAKE_RADIUS * REPLAY_SHAKE_RADIUS;
            double foreignClosestDistanceSquared = REPLAY_SHAKE_RADIUS * REPLAY_SHAKE_RADIUS;
            // The search box is the player's box grown by 50 in every direction. Its corners reach
            // past 50 blocks, but the minima above cap any distance at the radius.
            for (TemporalEchoEntity echo : client.field_1687.method_8390(
                    TemporalEchoEntity.class,
                    client.field_1724.method_5829().method_1014(REPLAY_SHAKE_RADIUS),
                    entity -> entity.method_5805()
            )) {
                double distanceSquared = client.field_1724.method_5858(echo);
                // An echo counts as the player's own when its owner UUID equals the player's
                // method_5667() value.
                if (echo.getOwnerUuid().equals(client.field_1724.method_5667())) {
                    ownClosestDistanceSquared = Math.min(ownClosestDistanceSquared, distanceSquared);
                } else {
                    foreignClosestDistanceSquared = Math.min(foreignClosestDistanceSquared, distanceSquared);
                }
            }

            double ownDistance = Math.sqrt(ownClosestDistanceSquared);
            double foreignDistance = Math.sqrt(foreignClosestDistanceSquared);
            targetOwnShakeStrength = proximityStrength(ownDistance, REPLAY_SHAKE_RADIUS);
            targetForeignShakeStrength = proximityStrength(foreignDistance, REPLAY_SHAKE_RADIUS);
            // The view pulse uses only the player's own echoes and the smaller 20-block radius.
            targetViewPulseStrength = proximityStrength(ownDistance, REPLAY_VIEW_PULSE_RADIUS);
        }

        replayProximityStrength += (targetOwnShakeStrength - replayProximityStrength) * REPLAY_STRENGTH_SMOOTHING;
        foreignReplayProximityStrength += (targetForeignShakeStrength - foreignReplayProximityStrength) * REPLAY_STRENGTH_SMOOTHING;
        replayViewPulseStrength += (targetViewPulseStrength - replayViewPulseStrength) * REPLAY_STRENGTH_SMOOTHING;
        // Once the target is zero, a tiny leftover value is snapped to 0 so the easing doesn't
        // leave an endless faint tail.
        if (Math.abs(replayProximityStrength) < 0.0005F && targetOwnShakeStrength == 0.0F) {
            replayProximityStrength = 0.0F;
        }
        if (Math.abs(foreignReplayProximityStrength) < 0.0005F && targetForeignShakeStrength == 0.0F) {
            foreignReplayProximityStrength = 0.0F;
        }
        if (Math.abs(replayViewPulseStrength) < 0.0005F && targetViewPulseStrength == 0.0F) {
            replayViewPulseStrength = 0.0F;
        }
    }

    /**
     * Maps the distance linearly from radius (0) down to 5 blocks (1), clamps it, then applies
     * smoothStep. With radius 50 and distance 27.5 this is 22.5 / 45 = 0.5, giving 0.5. With
     * radius 20 and distance 12.5 it is 7.5 / 15 = 0.5.
     */
    private static float proximityStrength(double distance, double radius) {
        if (distance >= radius) {
            return 0.0F;
        }

        float normalized = (float) ((radius - distance) / (radius - REPLAY_MAX_STRENGTH_DISTANCE));
        normalized = Math.max(0.0F, Math.min(1.0F, normalized));
        return smoothStep(normalized);
    }

    private static void beginArrivalEffect(class_310 client, boolean longTravel) {
        class_3414 sound = longTravel ? ModSounds.LONG_TIME_TRAVEL : ModSounds.SHORT_TIME_TRAVEL;
        float volume = longTravel ? LONG_SOUND_VOLUME : SHORT_SOUND_VOLUME;
        client.method_1483().method_4873(class_1109.method_4757(sound, 1.0F, volume));
        // A normal arrival never rotates the camera, even if a collapse shake was still running.
        collapseViewShakeActive = false;
        beginHudShake(longTravel);
    }

    /**
     * Starts the long transient shake and also lets collapseViewShake turn it into camera
     * rotation.
     */
    public static void beginLongHudShake() {
        collapseViewShakeActive = true;
        beginHudShake(true);
    }

    /**
     * Restarts the countdown from full, replacing any shake in progress.
     */
    private static void beginHudShake(boolean longTravel) {
        longShakeActive = longTravel;
        activeShakeDuration = longTravel ? LONG_SHAKE_DURATION_TICKS : SHORT_SHAKE_DURATION_TICKS;
        shakeTicksRemaining = activeShakeDuration;
    }

    public static HudShake hudShake(float tickDelta) {
        HudShake transientShake = transientHudShake(tickDelta);
        HudShake replayShake = replayProximityHudShake(tickDelta);
        // When only one source is active it is returned unchanged; otherwise the two offsets are
        // added.
        if (!transientShake.active()) {
            return replayShake;
        }
        if (!replayShake.active()) {
            return transientShake;
        }

        return new HudShake(
                transientShake.offsetX() + replayShake.offsetX(),
                transientShake.offsetY() + replayShake.offsetY(),
                transientShake.rotationDegrees() + replayShake.rotationDegrees()
        );
    }

    private static HudShake transientHudShake(float tickDelta) {
        if (shakeTicksRemaining <= 0 || activeShakeDuration <= 0) {
            return HudShake.NONE;
        }

        // Elapsed time includes the partial tick, so the motion moves smoothly between ticks.
        float elapsed = (activeShakeDuration - shakeTicksRemaining) + tickDelta;
        float progress = Math.min(1.0F, elapsed / activeShakeDuration);
        // The attack ramps up over the first 10% of the duration. The decay falls as (1 - p)^2 *
        // (0.65 + 0.35 * (1 - p)). For a 42-tick shake at 4.2 ticks elapsed, p = 0.1, so attack =
        // 1 and decay = 0.81 * 0.965 = 0.782.
        float attack = Math.min(1.0F, progress / 0.10F);
        attack = smoothStep(attack);

        float decay = 1.0F - progress;
        decay = decay * decay * (0.65F + 0.35F * decay);
        float envelope = attack * decay;

        float horizontalStrength = longShakeActive ? LONG_HORIZONTAL_STRENGTH : SHORT_HORIZONTAL_STRENGTH;
        float verticalStrength = longShakeActive ? LONG_VERTICAL_STRENGTH : SHORT_VERTICAL_STRENGTH;
        float rotationStrength = longShakeActive ? LONG_ROTATION_STRENGTH : SHORT_ROTATION_STRENGTH;

        // Each axis sums sines of unrelated frequencies, with the first term at full weight and
        // the others smaller.
        double phase = elapsed;
        float horizontalWave = (float) (
                Math.sin(phase * 1.31 + 0.35) +
                        Math.sin(phase * 2.47 + 1.70) * 0.46 +
                        Math.sin(phase * 3.73 + 0.15) * 0.18
        );
        float verticalWave = (float) (
                Math.sin(phase * 1.67 + 1.10) +
                        Math.sin(phase * 2.91 + 0.40) * 0.38 +
                        Math.sin(phase * 4.19 + 2.20) * 0.14
        );
        float rotationWave = (float) (
                Math.sin(phase * 1.18 + 2.05) +
                        Math.sin(phase * 2.63 + 0.75) * 0.34
        );

        return new HudShake(
                horizontalWave * horizontalStrength * envelope,
                verticalWave * verticalStrength * envelope,
                rotationWave * rotationStrength * envelope
        );
    }

    private static HudShake replayProximityHudShake(float tickDelta) {
        // Both proximity strengths at or below this threshold count as no shake.
        if (replayProximityStrength <= 0.0005F && foreignReplayProximityStrength <= 0.0005F) {
            return HudShake.NONE;
        }

        double phase = replayShakeClock + tickDelta;
        float horizontalWave = (float) (
                Math.sin(phase * 0.91 + 0.20) +
                        Math.sin(phase * 1.73 + 1.40) * 0.52 +
                        Math.sin(phase * 2.89 + 0.65) * 0.21
        );
        float verticalWave = (float) (
                Math.sin(phase * 1.13 + 1.05) +
                        Math.sin(phase * 2.07 + 0.10) * 0.44 +
                        Math.sin(phase * 3.31 + 2.30) * 0.16
        );
        float rotationWave = (float) (
                Math.sin(phase * 0.77 + 2.10) +
                        Math.sin(phase * 1.91 + 0.55) * 0.36
        );

        // The stronger of the two sources wins: an own strength of 0.2 and a foreign strength of 1
        // give max(0.2, 0.3) = 0.3.
        float strength = Math.max(
                replayProximityStrength,
                foreignReplayProximityStrength * FOREIGN_REPLAY_HUD_SCALE
        );

        return new HudShake(
                horizontalWave * REPLAY_HORIZONTAL_STRENGTH * strength,
                verticalWave * REPLAY_VERTICAL_STRENGTH * strength,
                rotationWave * REPLAY_ROTATION_STRENGTH * strength
        );
    }

    /**
     * Reuses the transient HUD shake as camera angles: pitch is 0.075 of the vertical offset, yaw
     * 0.06 of the horizontal offset and roll 0.28 of the rotation. A vertical offset of 2.45 gives
     * 0.184 degrees of pitch.
     */
    public static ViewShake collapseViewShake(float tickDelta) {
        if (!collapseViewShakeActive) {
            return ViewShake.NONE;
        }

        HudShake hud = transientHudShake(tickDelta);
        if (!hud.active()) {
            return ViewShake.NONE;
        }

        return new ViewShake(
                hud.offsetY() * 0.075F,
                hud.offsetX() * 0.06F,
                hud.rotationDegrees() * 0.28F
        );
    }

    public static double replayViewPulseMultiplier(float tickDelta) {
        if (replayViewPulseStrength <= 0.0005F) {
            return 1.0;
        }

        double phase = replayShakeClock + tickDelta;
        // This wave has the same frequency and phase as the first rotation term of the proximity
        // shake. At full strength the multiplier ranges from 0.994 to 1.006.
        double pulseWave = Math.sin(phase * 0.77 + 2.10);
        return 1.0 + pulseWave * REPLAY_VIEW_PULSE_MAX_SCALE * replayViewPulseStrength;
    }

    /**
     * This smoothstep expects input in 0 to 1: it maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero
     * slope at both ends.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * A shake counts as active once any component reaches 0.001 in size. NONE is the shared
     * all-zero value.
     */
    @Environment(EnvType.CLIENT)
    public record HudShake(float offsetX, float offsetY, float rotationDegrees) {
        private static final HudShake NONE = new HudShake(0.0F, 0.0F, 0.0F);

        public boolean active() {
            return Math.abs(offsetX) >= 0.001F || Math.abs(offsetY) >= 0.001F || Math.abs(rotationDegrees) >= 0.001F;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ViewShake(float pitchDegrees, float yawDegrees, float rollDegrees) {
        private static final ViewShake NONE = new ViewShake(0.0F, 0.0F, 0.0F);

        public boolean active() {
            return Math.abs(pitchDegrees) >= 0.001F || Math.abs(yawDegrees) >= 0.001F || Math.abs(rollDegrees) >= 0.001F;
        }
    }

    /**
     * Immutable state: each waiting tick replaces it with updated counters.
     */
    @Environment(EnvType.CLIENT)
    private record PendingArrival(String destinationWorldId, boolean longTravel, int stableTicks, int pendingTicks) {}
}
