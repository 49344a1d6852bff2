/*
 * Plays a timed white-screen collapse effect when the server sends a TemporalCollapsePayload. The
 * receiver starts a tick countdown and a matching wall-clock deadline. The end-of-tick listener
 * counts down, starts the reversed sound near the end and then finishes the effect.
 * renderCollapseOverlay draws the fading white layer from the same static counters. Finishing
 * replays the long travel sound and starts the long HUD shake in TemporalTravelArrivalClient, and
 * disconnecting clears everything.
 */
package com.welnevel.client.paradox;

import com.welnevel.client.travel.TemporalTravelArrivalClient;
import com.welnevel.paradox.entity.ModTemporalEntities;
import com.welnevel.paradox.network.TemporalCollapsePayload;
import com.welnevel.sound.ModSounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;

@Environment(EnvType.CLIENT)
public final class TemporalParadoxClient {
    /**
     * The reversed sound starts once at most this many ticks of whiteout remain.
     */
    private static final int LONG_TRAVEL_SOUND_TICKS = 58;
    /**
     * This is 50 ms per tick, the 20-ticks-per-second rate used to turn the remaining time into
     * ticks.
     */
    private static final long NANOS_PER_TICK = 50_000_000L;
    private static final float LONG_TRAVEL_SOUND_VOLUME = 1.05F;
    private static final class_3414 REVERSED_LONG_TIME_TRAVEL = class_3414.method_47908(class_2960.method_60655("welnevel", "viaggiolungo_reverse"));
    private static int collapseTicks;
    private static int collapseDuration;
    private static boolean reverseCollapseSoundPlayed;
    /**
     * Holds the System.nanoTime() value by which the whiteout must be over; 0 while none is
     * running.
     */
    private static long collapseDeadlineNanos;
    private static boolean registered;

    private TemporalParadoxClient() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        ReplayRecordingActivityClient.register();
        EntityRendererRegistry.register(ModTemporalEntities.TEMPORAL_ECHO, TemporalEchoRenderer::new);
        // The handler runs its work through execute, so the static countdown state is only changed
        // on the client thread that also ticks and renders it.
        ClientPlayNetworking.registerGlobalReceiver(TemporalCollapsePayload.ID, (payload, context) ->
                context.client().execute(() -> beginWhiteout(context.client(), payload.durationTicks())));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> resetWhiteout());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (collapseTicks <= 0) {
                return;
            }

            // Clamp the countdown to the wall-clock deadline so lag cannot stretch the whiteout.
            int decrementedTicks = collapseTicks - 1;
            long remainingNanos = collapseDeadlineNanos - System.nanoTime();
            // The remaining time is rounded up to whole ticks and capped at the duration: 120 ms
            // left gives (120 + 49) / 50 = 3 ticks, computed in nanoseconds.
            int deadlineTicks = remainingNanos <= 0L
                    ? 0
                    : (int) Math.min(collapseDuration, (remainingNanos + NANOS_PER_TICK - 1L) / NANOS_PER_TICK);
            // Taking the smaller value lets a late tick skip ahead: with 40 ticks left on the
            // counter but only 10 ticks of time left, the counter drops straight to 10.
            collapseTicks = Math.max(0, Math.min(decrementedTicks, deadlineTicks));

            int elapsedTicks = collapseDuration - collapseTicks;
            // With a duration of 100 the start tick is 42, so the sound fires when 58 ticks
            // remain. Any duration of 59 or less gives 1, so the sound fires on the first
            // countdown tick.
            int reverseStartTick = Math.max(1, collapseDuration - LONG_TRAVEL_SOUND_TICKS);
            // The collapseTicks > 0 check keeps the reversed sound from starting on the same tick
            // the effect finishes.
            if (!reverseCollapseSoundPlayed && collapseTicks > 0 && elapsedTicks >= reverseStartTick) {
                reverseCollapseSoundPlayed = true;
                playLongTravelSound(client, REVERSED_LONG_TIME_TRAVEL);
            }

            if (collapseTicks == 0) {
                finishWhiteout(client);
            }
        });
    }

    public static boolean isCollapseActive() {
        // Once the deadline has passed, the effect ends here even if the countdown lags behind.
        // This path resets without the finish sound or HUD shake, which only the tick listener
        // triggers.
        if (collapseTicks > 0 && collapseDeadlineNanos > 0L && System.nanoTime() >= collapseDeadlineNanos) {
            resetWhiteout();
        }
        return collapseTicks > 0;
    }

    public static void renderCollapseOverlay(class_332 drawContext) {
        if (!isCollapseActive()) {
            return;
        }

        class_310 client = class_310.method_1551();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // Alpha fades linearly over the last ticks, at most 30 of them: with 30 fade ticks and 15
        // remaining, alpha is 15 * 255 / 30 = 127.
        int fadeLength = Math.min(30, collapseDuration);
        int alpha = 255;

        if (collapseTicks < fadeLength) {
            alpha = Math.max(0, Math.min(255, (collapseTicks * 255) / fadeLength));
        }

        // Alpha goes in the top byte over white RGB, and the rectangle covers the whole scaled
        // window.
        drawContext.method_25294(0, 0, width, height, (alpha << 24) | 0x00FFFFFF);
    }

    private static void beginWhiteout(class_310 client, int durationTicks) {
        // A duration of 0 or less still produces a one-tick whiteout.
        collapseDuration = Math.max(1, durationTicks);
        collapseTicks = collapseDuration;
        collapseDeadlineNanos = System.nanoTime() + (long) collapseDuration * NANOS_PER_TICK;
        reverseCollapseSoundPlayed = false;
        client.method_1483().method_4881();
        playLongTravelSound(client, ModSounds.LONG_TIME_TRAVEL);
    }

    private static void resetWhiteout() {
        collapseTicks = 0;
        collapseDuration = 0;
        collapseDeadlineNanos = 0L;
        reverseCollapseSoundPlayed = false;
    }

    private static void finishWhiteout(class_310 client) {
        resetWhiteout();
        playLongTravelSound(client, ModSounds.LONG_TIME_TRAVEL);
        TemporalTravelArrivalClient.beginLongHudShake();
    }

    private static void playLongTravelSound(class_310 client, class_3414 sound) {
        client.method_1483().method_4873(class_1109.method_4757(sound, 1.0F, LONG_TRAVEL_SOUND_VOLUME));
    }
}
