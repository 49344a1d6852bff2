/*
 * Shakes the whole HUD drawn by class_329's method_1753, and hides method_55802 and method_1759
 * while TemporalParadoxClient reports a collapse. The HEAD hook pushes the matrix stack and sets a
 * flag. The RETURN hook pops only when that flag is set, so each push is paired with one pop
 * within the same call.
 */
package com.welnevel.client.mixin;

import com.welnevel.client.paradox.TemporalParadoxClient;
import com.welnevel.client.travel.TemporalTravelArrivalClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudMixin {
    /**
     * Carries, per instance, whether the HEAD hook of the current method_1753 call pushed a matrix
     * that the RETURN hook must pop.
     */
    private boolean welnevel$temporalShakeApplied;

    @Inject(method = "method_1753", at = @At("HEAD"))
    private void welnevel$beginTemporalHudShake(
            class_332 context,
            class_9779 tickCounter,
            CallbackInfo callbackInfo
    ) {
        // The shake is computed from the tick progress that method_60637(false) returns.
        TemporalTravelArrivalClient.HudShake shake =
                TemporalTravelArrivalClient.hudShake(tickCounter.method_60637(false));
        if (!shake.active()) {
            // Clearing the flag here keeps the RETURN hook from popping a matrix that was never
            // pushed.
            this.welnevel$temporalShakeApplied = false;
            return;
        }

        // Half the width and half the height give the screen center, so the rotation pivots about
        // the middle of the screen rather than the top-left corner.
        float centerX = context.method_51421() * 0.5F;
        float centerY = context.method_51443() * 0.5F;
        context.method_51448().method_22903();
        // This translates to the center plus the offset, rotates, then translates back by the
        // center alone. The HUD is rotated about the center and shifted by offsetX and offsetY.
        context.method_51448().method_46416(centerX + shake.offsetX(), centerY + shake.offsetY(), 0.0F);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(shake.rotationDegrees()));
        context.method_51448().method_46416(-centerX, -centerY, 0.0F);
        this.welnevel$temporalShakeApplied = true;
    }

    @Inject(method = "method_1753", at = @At("RETURN"))
    private void welnevel$endTemporalHudShake(
            class_332 context,
            class_9779 tickCounter,
            CallbackInfo callbackInfo
    ) {
        if (!this.welnevel$temporalShakeApplied) {
            return;
        }

        // Pops the push made at HEAD; without it the stack would grow every frame and the shake
        // would leak into later drawing.
        context.method_51448().method_22909();
        this.welnevel$temporalShakeApplied = false;
    }

    @Inject(method = "method_55802", at = @At("HEAD"), cancellable = true)
    private void welnevel$hideChatDuringCollapse(
            class_332 context,
            class_9779 tickCounter,
            CallbackInfo callbackInfo
    ) {
        if (TemporalParadoxClient.isCollapseActive()) {
            // Cancelling at HEAD skips that method's whole body for this frame.
            callbackInfo.cancel();
        }
    }

    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void welnevel$hideHotbarDuringCollapse(
            class_332 context,
            class_9779 tickCounter,
            CallbackInfo callbackInfo
    ) {
        if (TemporalParadoxClient.isCollapseActive()) {
            callbackInfo.cancel();
        }
    }
}
