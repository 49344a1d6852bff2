/*
 * Cancels sound requests in class_1144 while TemporalParadoxClient reports a collapse. Three entry
 * points are hooked at HEAD: method_4873 with a sound, method_4872 with a sound and a delay, and
 * method_22140 with a class_1117. All three share one mute test, and the delay is ignored.
 */
package com.welnevel.client.mixin;

import com.welnevel.client.paradox.TemporalParadoxClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1144;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
public abstract class SoundManagerMixin {
    private static final class_2960 LONG_TRAVEL =
            class_2960.method_60655("welnevel", "viaggiolungo");
    private static final class_2960 LONG_TRAVEL_REVERSE =
            class_2960.method_60655("welnevel", "viaggiolungo_reverse");

    /**
     * The full descriptor selects the one-argument overload, keeping it distinct from the delayed
     * one below.
     */
    @Inject(method = "method_4873(Lnet/minecraft/class_1113;)V", at = @At("HEAD"), cancellable = true)
    private void welnevel$muteSoundDuringCollapse(class_1113 sound, CallbackInfo callbackInfo) {
        if (welnevel$shouldMute(sound)) {
            callbackInfo.cancel();
        }
    }

    @Inject(method = "method_4872(Lnet/minecraft/class_1113;I)V", at = @At("HEAD"), cancellable = true)
    private void welnevel$muteDelayedSoundDuringCollapse(
            class_1113 sound,
            int delay,
            CallbackInfo callbackInfo
    ) {
        if (welnevel$shouldMute(sound)) {
            callbackInfo.cancel();
        }
    }

    /**
     * The class_1117 argument is handed to welnevel$shouldMute, which takes class_1113, so the
     * same identifier test applies.
     */
    @Inject(method = "method_22140", at = @At("HEAD"), cancellable = true)
    private void welnevel$muteNextTickSoundDuringCollapse(class_1117 sound, CallbackInfo callbackInfo) {
        if (welnevel$shouldMute(sound)) {
            callbackInfo.cancel();
        }
    }

    // During a collapse every sound is muted except the long travel sounds.
    private static boolean welnevel$shouldMute(class_1113 sound) {
        if (!TemporalParadoxClient.isCollapseActive()) {
            return false;
        }

        // Only exact identifier equality with one of the two long travel sounds lets a sound
        // through; any other identifier is muted.
        class_2960 soundId = sound.method_4775();
        return !LONG_TRAVEL.equals(soundId) && !LONG_TRAVEL_REVERSE.equals(soundId);
    }
}
