/*
 * After class_374's method_1996 returns, draws TemporalParadoxClient's collapse overlay with the
 * same draw context. Because it draws after that method, the overlay lands on top of whatever the
 * method drew.
 */
package com.welnevel.client.mixin;

import com.welnevel.client.paradox.TemporalParadoxClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_374.class)
public abstract class ToastManagerMixin {
    @Inject(method = "method_1996", at = @At("RETURN"))
    private void welnevel$renderCollapseAboveToasts(class_332 context, CallbackInfo callbackInfo) {
        // Runs on every return of method_1996; whether anything is actually drawn is decided
        // inside renderCollapseOverlay.
        TemporalParadoxClient.renderCollapseOverlay(context);
    }
}
