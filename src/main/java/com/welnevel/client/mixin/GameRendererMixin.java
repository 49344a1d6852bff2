/*
 * Hooks three class_757 methods to feed effect values into rendering. A multiplier from
 * TemporalTravelArrivalClient scales the double returned by method_3196. Pitch, yaw and roll shake
 * rotations are appended to the matrix stack at the end of method_3198. After method_3188, a
 * near-past frame is captured through NearPastVisualRecorderClient unless a capture is already
 * under way.
 */
package com.welnevel.client.mixin;

import com.welnevel.client.nearpast.NearPastVisualRecorderClient;
import com.welnevel.client.travel.TemporalTravelArrivalClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void welnevel$applyReplayViewPulse(
            class_4184 camera,
            float tickDelta,
            boolean changingFov,
            CallbackInfoReturnable<Double> callbackInfo
    ) {
        // A multiplier of exactly 1 leaves the return value alone; a multiplier of 1.1 turns a
        // returned 70 into 77.
        double multiplier = TemporalTravelArrivalClient.replayViewPulseMultiplier(tickDelta);
        if (multiplier != 1.0D) {
            callbackInfo.setReturnValue(callbackInfo.getReturnValue() * multiplier);
        }
    }

    @Inject(method = "method_3198", at = @At("TAIL"))
    private void welnevel$applyCollapseViewShake(
            class_4587 matrices,
            float tickDelta,
            CallbackInfo callbackInfo
    ) {
        TemporalTravelArrivalClient.ViewShake shake =
                TemporalTravelArrivalClient.collapseViewShake(tickDelta);
        // An inactive shake returns early, so nothing is multiplied onto the matrices.
        if (!shake.active()) {
            return;
        }

        // The rotations are applied pitch, then yaw, then roll, about field_40714, field_40716 and
        // field_40718. Rotations do not commute, so reordering these lines changes the result.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(shake.pitchDegrees()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(shake.yawDegrees()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(shake.rollDegrees()));
    }

    @Inject(method = "method_3188", at = @At("TAIL"))
    private void welnevel$captureNearPastVisualFrame(class_9779 tickCounter, CallbackInfo callbackInfo) {
        // Skips the capture while isCapturing reports one in progress, so captures do not overlap.
        if (!NearPastVisualRecorderClient.isCapturing()) {
            NearPastVisualRecorderClient.captureAfterWorldRender((class_757) (Object) this, tickCounter);
        }
    }
}
