/*
 * Overrides the sky color from class_638's method_23777 when this world's dimension identifier is
 * welnevel:future3b, returning a fixed color and cancelling the original computation. Every other
 * dimension falls through to it unchanged.
 */
package com.welnevel.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientWorldMixin {
    private static final class_2960 FUTURE_3B_DIMENSION =
            class_2960.method_60655("welnevel", "future3b");
    /**
     * The same instance is returned on every call; each component is a 0–255 value divided by 255.
     */
    private static final class_243 FUTURE_3B_SKY_COLOR =
            new class_243(218D / 255D, 163D / 255D, 156D / 255D);

    @Inject(method = "method_23777", at = @At("HEAD"), cancellable = true)
    private void welnevel$changeFuture3BSkyColor(
            class_243 cameraPos,
            float tickDelta,
            CallbackInfoReturnable<class_243> cir
    ) {
        // Casting through Object lets the mixin treat itself as the target type.
        class_638 world = (class_638) (Object) this;
        if (!world.method_27983().method_29177().equals(FUTURE_3B_DIMENSION)) {
            return;
        }

        cir.setReturnValue(FUTURE_3B_SKY_COLOR);
    }
}
