/*
 * Recolors fog and the clear color after class_758's method_3210 returns, choosing by the world's
 * dimension identifier. In past3b the shadowed color fields are replaced outright with a fixed
 * dark tint. In future3b and future6b, the color the target already computed is blended toward a
 * per-dimension tint, weighted by time of day. Any other dimension is left untouched. Every write
 * goes through welnevel$setFogAndClearColor, so the shadowed statics and the RenderSystem fog and
 * clear colors stay in agreement.
 */
package com.welnevel.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public abstract class BackgroundRendererMixin {
    /**
     * Compared by equals with the world's dimension identifier, so both the namespace and the path
     * must match exactly.
     */
    private static final class_2960 PAST_3B_DIMENSION =
            class_2960.method_60655("welnevel", "past3b");
    private static final class_2960 FUTURE_3B_DIMENSION =
            class_2960.method_60655("welnevel", "future3b");
    private static final class_2960 FUTURE_6B_DIMENSION =
            class_2960.method_60655("welnevel", "future6b");

    /**
     * Each component is a 0–255 channel value divided by 255, giving the 0–1 floats RenderSystem
     * takes; for example, 190/255 is about 0.745.
     */
    private static final float PAST_3B_FOG_RED = 2F / 255F;
    private static final float PAST_3B_FOG_GREEN = 3F / 255F;
    private static final float PAST_3B_FOG_BLUE = 9F / 255F;
    private static final float FUTURE_3B_FOG_RED = 190F / 255F;
    private static final float FUTURE_3B_FOG_GREEN = 125F / 255F;
    private static final float FUTURE_3B_FOG_BLUE = 115F / 255F;
    private static final float FUTURE_6B_FOG_RED = 155F / 255F;
    private static final float FUTURE_6B_FOG_GREEN = 72F / 255F;
    private static final float FUTURE_6B_FOG_BLUE = 64F / 255F;

    /**
     * The three shadowed statics are used here as red, green and blue, in that order, matching the
     * argument order passed to RenderSystem below.
     */
    @Shadow
    private static float field_4034;
    @Shadow
    private static float field_4033;
    @Shadow
    private static float field_4032;

    /**
     * Running at RETURN means the target has finished its own color work, so the fields read below
     * are final for this frame and the writes made here are not overwritten by the rest of that
     * method.
     */
    @Inject(method = "method_3210", at = @At("RETURN"))
    private static void welnevel$changeDimensionFogColor(
            class_4184 camera,
            float tickDelta,
            class_638 world,
            int viewDistance,
            float skyDarkness,
            CallbackInfo ci
    ) {
        class_2960 dimension = world.method_27983().method_29177();
        if (dimension.equals(PAST_3B_DIMENSION)) {
            welnevel$setFogAndClearColor(
                    PAST_3B_FOG_RED,
                    PAST_3B_FOG_GREEN,
                    PAST_3B_FOG_BLUE
            );
            // The past tint ignores both time of day and the target's color, so the method returns
            // before the blending code.
            return;
        }
        // Only the two future dimensions reach the blend; returning here keeps the target's own
        // colors.
        if (!dimension.equals(FUTURE_3B_DIMENSION) && !dimension.equals(FUTURE_6B_DIMENSION)) {
            return;
        }

        // Read these before welnevel$setFogAndClearColor overwrites them, because they hold
        // this frame's computed color.
        float baseRed = field_4034;
        float baseGreen = field_4033;
        float baseBlue = field_4032;
        float customRed;
        float customGreen;
        float customBlue;
        if (dimension.equals(FUTURE_3B_DIMENSION)) {
            customRed = FUTURE_3B_FOG_RED;
            customGreen = FUTURE_3B_FOG_GREEN;
            customBlue = FUTURE_3B_FOG_BLUE;
        } else {
            customRed = FUTURE_6B_FOG_RED;
            customGreen = FUTURE_6B_FOG_GREEN;
            customBlue = FUTURE_6B_FOG_BLUE;
        }

        // The weight is 1 by day and 0 at night, so the blend gives exactly the custom tint by day
        // and the target's own color at night.
        float atmosphereStrength = welnevel$getFutureAtmosphereStrength(world, tickDelta);

        // Worked example in future3b at weight 0.5 with a base red of 0.2: 0.2 + (0.745 − 0.2) ×
        // 0.5 ≈ 0.473.
        float finalRed = welnevel$lerp(baseRed, customRed, atmosphereStrength);
        float finalGreen = welnevel$lerp(baseGreen, customGreen, atmosphereStrength);
        float finalBlue = welnevel$lerp(baseBlue, customBlue, atmosphereStrength);

        welnevel$setFogAndClearColor(finalRed, finalGreen, finalBlue);
    }

    // Full strength during the day, fading out at dusk and back in before dawn.
    private static float welnevel$getFutureAtmosphereStrength(class_638 world, float tickDelta) {
        // The long value is reduced first so that tickDelta is added to a small number. It is
        // reduced again because 23999 plus a tickDelta near 1 can reach 24000. A negative time
        // leaves a negative remainder, which lands in the first branch and gives full strength.
        double timeOfDay = (world.method_8532() % 24000L + (double) tickDelta) % 24000.0D;
        if (timeOfDay < 11000.0D) {
            return 1.0F;
        }
        // From 11000 to 13000 the weight eases from 1 down to 0; at 12000 the progress is 0.5,
        // smoothStep gives 0.5, and the weight is 0.5.
        if (timeOfDay < 13000.0D) {
            float progress = (float) ((timeOfDay - 11000.0D) / 2000.0D);
            return 1.0F - welnevel$smoothStep(progress);
        }
        if (timeOfDay < 23000.0D) {
            return 0.0F;
        }

        // The last 1000 ticks ramp back up. At 23250 the progress is 0.25, giving 0.0625 × 2.5 =
        // 0.15625, and the weight reaches 1 at 24000 where the day branch takes over.
        float progress = (float) ((timeOfDay - 23000.0D) / 1000.0D);
        return welnevel$smoothStep(progress);
    }

    /**
     * Returns start at progress 0 and end at progress 1, with no clamping; the callers here only
     * pass weights between 0 and 1.
     */
    private static float welnevel$lerp(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    /**
     * Clamping makes inputs outside 0–1 saturate. The cubic 3x² − 2x³ has zero slope at both ends,
     * so a fade starts and stops without a jump in rate.
     */
    private static float welnevel$smoothStep(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * The shadowed fields are written before the RenderSystem calls, so later readers of those
     * fields see the same color that was sent. The clear alpha is 0.
     */
    private static void welnevel$setFogAndClearColor(float red, float green, float blue) {
        field_4034 = red;
        field_4033 = green;
        field_4032 = blue;
        RenderSystem.setShaderFogColor(field_4034, field_4033, field_4032);
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0.0F);
    }
}
