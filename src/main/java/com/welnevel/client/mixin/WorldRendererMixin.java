/*
 * Changes how the client draws the sky in the mod's own dimensions by hooking one render method of
 * class_761. The hooks scale the sun and moon quads, swap their textures, rewrite the moon's UV
 * corners, replace or blend the sky color and override star brightness. Each hook first resolves
 * the loaded world's dimension identifier and compares it with the constants below. With no world
 * loaded, or in any other dimension, the hook passes on exactly what vanilla would have used. The
 * two far-future dimensions share time-of-day curves built from smoothStep ramps over the
 * 24000-tick day.
 */
package com.welnevel.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin into the client-only class_761; every hook targets method_3257 with require = 1, so
 * loading fails with an error if an injection point is not found rather than silently skipping the
 * change.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class WorldRendererMixin {

    /**
     * Dimension identifiers compared with the value of the current world's registry key; the
     * namespace and path must match the dimension's data-pack id exactly for any hook to fire.
     */
    private static final class_2960 PAST_3B_DIMENSION = class_2960.method_60655("welnevel", "past3b");
    private static final class_2960 PAST_1B_DIMENSION = class_2960.method_60655("welnevel", "past1b");
    private static final class_2960 FUTURE_400K_DIMENSION = class_2960.method_60655("welnevel", "future400k");
    private static final class_2960 FUTURE_3B_DIMENSION = class_2960.method_60655("welnevel", "future3b");
    private static final class_2960 FUTURE_6B_DIMENSION = class_2960.method_60655("welnevel", "future6b");

    /**
     * Built once at class load by welnevel$environmentTexture, so each texture resolves to
     * welnevel:textures/environment/<name>.png.
     */
    private static final class_2960 FUTURE_3B_SUN_TEXTURE = welnevel$environmentTexture("future3b_sun");
    private static final class_2960 FUTURE_6B_SUN_TEXTURE = welnevel$environmentTexture("future6b_sun");

    // Indexed by moon phase (0 = full moon)
    private static final class_2960[] FUTURE_3B_MOON_TEXTURES = new class_2960[] {
        welnevel$environmentTexture("future3b_full_moon"),
        welnevel$environmentTexture("future3b_waning_gibbous"),
        welnevel$environmentTexture("future3b_third_quarter"),
        welnevel$environmentTexture("future3b_waning_crescent"),
        welnevel$environmentTexture("future3b_new_moon"),
        welnevel$environmentTexture("future3b_waxing_crescent"),
        welnevel$environmentTexture("future3b_first_quarter"),
        welnevel$environmentTexture("future3b_waxing_gibbous")
    };

    /**
     * Same eight-phase order as the 3b table, indexed by floorMod(moon phase, 8), so the array
     * must keep exactly eight entries.
     */
    private static final class_2960[] FUTURE_6B_MOON_TEXTURES = new class_2960[] {
        welnevel$environmentTexture("future6b_full_moon"),
        welnevel$environmentTexture("future6b_waning_gibbous"),
        welnevel$environmentTexture("future6b_third_quarter"),
        welnevel$environmentTexture("future6b_waning_crescent"),
        welnevel$environmentTexture("future6b_new_moon"),
        welnevel$environmentTexture("future6b_waxing_crescent"),
        welnevel$environmentTexture("future6b_first_quarter"),
        welnevel$environmentTexture("future6b_waxing_gibbous")
    };

    /**
     * RGB components in 0..1 in the order x, y, z, matching how welnevel$lerpColor reads
     * field_1352, field_1351 and field_1350.
     */
    private static final class_243 PAST_3B_SKY_COLOR = new class_243(0.00784313725490196, 0.011764705882352941, 0.03529411764705882);
    private static final class_243 FUTURE_3B_SKY_COLOR = new class_243(0.7450980392156863, 0.49019607843137253, 0.45098039215686275);
    private static final class_243 FUTURE_6B_SKY_COLOR = new class_243(0.6078431372549019, 0.2823529411764706, 0.25098039215686274);

    /**
     * Rewrites the first 30.0F literal in the target method. Worked sizes: 30 × 1.4 = 42 in
     * future400k, 30 × 3.7 = 111 in future3b, 30 × 7 = 210 in future6b.
     */
    @ModifyConstant(
        method = "method_3257",
        constant = @Constant(floatValue = 30.0F, ordinal = 0),
        require = 1
    )
    private float welnevel$modifySunSize(float originalSize) {
        // Null means no client world, so the vanilla literal is kept.
        class_2960 dimension = welnevel$getCurrentDimension();
        if (dimension == null) {
            return originalSize;
        }

        if (dimension.equals(FUTURE_400K_DIMENSION)) {
            return originalSize * 1.4F;
        }

        if (dimension.equals(FUTURE_3B_DIMENSION)) {
            return originalSize * 3.7F;
        }

        if (dimension.equals(FUTURE_6B_DIMENSION)) {
            return originalSize * 7.0F;
        }

        return originalSize;
    }

    /**
     * Rewrites the first 20.0F literal. Past dimensions enlarge it (20 × 6.5 = 130, 20 × 4 = 80)
     * and future ones shrink it (20 × 0.6 = 12, 20 × 0.25 = 5); future400k keeps 20.
     */
    @ModifyConstant(
        method = "method_3257",
        constant = @Constant(floatValue = 20.0F, ordinal = 0),
        require = 1
    )
    private float welnevel$modifyMoonSize(float originalSize) {
        class_2960 dimension = welnevel$getCurrentDimension();
        if (dimension == null) {
            return originalSize;
        }

        if (dimension.equals(PAST_3B_DIMENSION)) {
            return originalSize * 6.5F;
        }

        if (dimension.equals(PAST_1B_DIMENSION)) {
            return originalSize * 4.0F;
        }

        if (dimension.equals(FUTURE_3B_DIMENSION)) {
            return originalSize * 0.60F;
        }

        if (dimension.equals(FUTURE_6B_DIMENSION)) {
            return originalSize * 0.25F;
        }

        return originalSize;
    }

    /**
     * Replaces the first setShaderTexture call in the method. The original slot is always reused,
     * and only the texture identifier changes.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/class_2960;)V",
            ordinal = 0
        ),
        require = 1
    )
    private void welnevel$changeFutureSunTexture(int textureSlot, class_2960 originalTexture) {
        class_2960 dimension = welnevel$getCurrentDimension();
        if (dimension != null) {
            if (dimension.equals(FUTURE_3B_DIMENSION)) {
                RenderSystem.setShaderTexture(textureSlot, FUTURE_3B_SUN_TEXTURE);
                return;
            }

            if (dimension.equals(FUTURE_6B_DIMENSION)) {
                RenderSystem.setShaderTexture(textureSlot, FUTURE_6B_SUN_TEXTURE);
                return;
            }
        }

        // Any other dimension, or no world, binds the texture vanilla asked for.
        RenderSystem.setShaderTexture(textureSlot, originalTexture);
    }

    /**
     * Redirects the second setShaderTexture call. This hook reads the world directly instead of
     * using welnevel$getCurrentDimension because it also needs the moon phase from the same world.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/class_2960;)V",
            ordinal = 1
        ),
        require = 1
    )
    private void welnevel$changeFutureMoonTexture(int textureSlot, class_2960 originalTexture) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            RenderSystem.setShaderTexture(textureSlot, originalTexture);
            return;
        }

        class_2960 dimension = client.field_1687.method_27983().method_29177();
        // floorMod keeps the index in 0..7 even for a negative phase, e.g. -1 becomes 7, so the
        // eight-entry arrays cannot be overrun.
        int moonPhase = Math.floorMod(client.field_1687.method_30273(), 8);

        if (dimension.equals(FUTURE_3B_DIMENSION)) {
            RenderSystem.setShaderTexture(textureSlot, FUTURE_3B_MOON_TEXTURES[moonPhase]);
            return;
        }

        if (dimension.equals(FUTURE_6B_DIMENSION)) {
            RenderSystem.setShaderTexture(textureSlot, FUTURE_6B_MOON_TEXTURES[moonPhase]);
            return;
        }

        RenderSystem.setShaderTexture(textureSlot, originalTexture);
    }

    // The custom moon textures hold a single phase, so the moon quad uses the full UV range
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4588;method_22913(FF)Lnet/minecraft/class_4588;",
            ordinal = 4
        ),
        require = 1
    )
    private class_4588 welnevel$moonUvBottomRight(class_4588 vertexConsumer, float originalU, float originalV) {
        // Uses the same dimension test as the moon texture redirect, so full UVs are applied
        // exactly when a custom moon texture was bound; vanilla coordinates are passed through
        // otherwise.
        if (welnevel$usesCustomMoonTexture()) {
            return vertexConsumer.method_22913(1.0F, 1.0F);
        }

        return vertexConsumer.method_22913(originalU, originalV);
    }

    /**
     * Ordinals 4 to 7 pick the fourth to seventh method_22913 calls after the first four in the
     * method; reordering those calls in the target would move these corners onto another quad.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4588;method_22913(FF)Lnet/minecraft/class_4588;",
            ordinal = 5
        ),
        require = 1
    )
    private class_4588 welnevel$moonUvBottomLeft(class_4588 vertexConsumer, float originalU, float originalV) {
        if (welnevel$usesCustomMoonTexture()) {
            return vertexConsumer.method_22913(0.0F, 1.0F);
        }

        return vertexConsumer.method_22913(originalU, originalV);
    }

    /**
     * Top-left corner maps to (0, 0) of the custom texture.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4588;method_22913(FF)Lnet/minecraft/class_4588;",
            ordinal = 6
        ),
        require = 1
    )
    private class_4588 welnevel$moonUvTopLeft(class_4588 vertexConsumer, float originalU, float originalV) {
        if (welnevel$usesCustomMoonTexture()) {
            return vertexConsumer.method_22913(0.0F, 0.0F);
        }

        return vertexConsumer.method_22913(originalU, originalV);
    }

    /**
     * Top-right corner maps to (1, 0), closing the quad together with the three corners above.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4588;method_22913(FF)Lnet/minecraft/class_4588;",
            ordinal = 7
        ),
        require = 1
    )
    private class_4588 welnevel$moonUvTopRight(class_4588 vertexConsumer, float originalU, float originalV) {
        if (welnevel$usesCustomMoonTexture()) {
            return vertexConsumer.method_22913(1.0F, 0.0F);
        }

        return vertexConsumer.method_22913(originalU, originalV);
    }

    /**
     * Wraps the world's sky color query; the vanilla color is computed first so it is available
     * both as the fallback and as the start of the blend.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_638;method_23777(Lnet/minecraft/class_243;F)Lnet/minecraft/class_243;"
        ),
        require = 1
    )
    private class_243 welnevel$changeSkyColor(class_638 world, class_243 cameraPosition, float tickDelta) {
        class_243 vanillaSkyColor = world.method_23777(cameraPosition, tickDelta);
        class_2960 dimension = welnevel$getCurrentDimension();

        if (dimension == null) {
            return vanillaSkyColor;
        }

        // The past-3b color is fixed at every time of day, with no blending.
        if (dimension.equals(PAST_3B_DIMENSION)) {
            return PAST_3B_SKY_COLOR;
        }

        final class_243 customSkyColor;

        if (dimension.equals(FUTURE_3B_DIMENSION)) {
            customSkyColor = FUTURE_3B_SKY_COLOR;
        } else if (dimension.equals(FUTURE_6B_DIMENSION)) {
            customSkyColor = FUTURE_6B_SKY_COLOR;
        } else {
            return vanillaSkyColor;
        }

        // Blends from vanilla toward the custom color by the day curve: at tick 12000 the strength
        // is 0.5, so each component lands halfway, e.g. a vanilla red of 0.5 becomes 0.5 + (0.745
        // − 0.5) × 0.5 ≈ 0.62 in future3b.
        float atmosphereStrength = welnevel$getFutureAtmosphereStrength(world, tickDelta);
        return welnevel$lerpColor(vanillaSkyColor, customSkyColor, atmosphereStrength);
    }

    /**
     * Replaces the world's star brightness query. Past-3b shows stars at full brightness all day,
     * while the future dimensions ignore the vanilla value and use their own night curve.
     */
    @Redirect(
        method = "method_3257",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_638;method_23787(F)F"
        ),
        require = 1
    )
    private float welnevel$changeStarBrightness(class_638 world, float tickDelta) {
        class_2960 dimension = welnevel$getCurrentDimension();

        if (dimension == null) {
            return world.method_23787(tickDelta);
        }

        if (dimension.equals(PAST_3B_DIMENSION)) {
            return 1.0F;
        }

        if (dimension.equals(FUTURE_3B_DIMENSION) || dimension.equals(FUTURE_6B_DIMENSION)) {
            return welnevel$getFutureStarBrightness(world, tickDelta);
        }

        return world.method_23787(tickDelta);
    }

    // Full strength by day, fading out at dusk and back in at dawn
    private static float welnevel$getFutureAtmosphereStrength(class_638 world, float tickDelta) {
        // Reduces the day time to one day and adds the partial tick; the outer modulo wraps 23999
        // + 1.0 back to 0 rather than 24000. Example: 36000 with tickDelta 0.5 gives 12000.5.
        double timeOfDay = (world.method_8532() % 24000L + (double) tickDelta) % 24000.0;

        if (timeOfDay < 11000.0) {
            return 1.0F;
        }

        if (timeOfDay < 13000.0) {
            // Dusk ramp over ticks 11000 to 13000: at 12000, progress is 0.5, smoothStep gives
            // 0.5, and the strength is 0.5.
            float progress = (float) ((timeOfDay - 11000.0) / 2000.0);
            return 1.0F - welnevel$smoothStep(progress);
        }

        if (timeOfDay < 23000.0) {
            return 0.0F;
        }

        // Dawn ramp over ticks 23000 to 24000 climbs back from 0 to 1, e.g. 23500 gives progress
        // 0.5 and strength 0.5.
        float progress = (float) ((timeOfDay - 23000.0) / 1000.0);
        return welnevel$smoothStep(progress);
    }

    /**
     * Stars are off until 13500, fade in to full by 14500, stay full until 21500, fade out by
     * 22500 and are off again until the next night; e.g. 14000 gives 0.5.
     */
    private static float welnevel$getFutureStarBrightness(class_638 world, float tickDelta) {
        double timeOfDay = (world.method_8532() % 24000L + (double) tickDelta) % 24000.0;

        if (timeOfDay >= 13500.0 && timeOfDay < 14500.0) {
            float progress = (float) ((timeOfDay - 13500.0) / 1000.0);
            return welnevel$smoothStep(progress);
        }

        if (timeOfDay >= 14500.0 && timeOfDay < 21500.0) {
            return 1.0F;
        }

        if (timeOfDay >= 21500.0 && timeOfDay < 22500.0) {
            float progress = (float) ((timeOfDay - 21500.0) / 1000.0);
            return 1.0F - welnevel$smoothStep(progress);
        }

        return 0.0F;
    }

    /**
     * Linear blend per channel; progress 0 returns start's values, and 1 returns end's.
     */
    private static class_243 welnevel$lerpColor(class_243 start, class_243 end, float progress) {
        return new class_243(
            welnevel$lerp(start.field_1352, end.field_1352, progress),
            welnevel$lerp(start.field_1351, end.field_1351, progress),
            welnevel$lerp(start.field_1350, end.field_1350, progress)
        );
    }

    private static double welnevel$lerp(double start, double end, float progress) {
        return start + (end - start) * progress;
    }

    /**
     * Clamps to 0..1, then applies 3t² − 2t³, which has zero slope at both ends so ramps start and
     * stop gently; e.g. 0.25 gives 0.0625 × 2.5 = 0.15625.
     */
    private static float welnevel$smoothStep(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Must stay in step with the dimension checks in welnevel$changeFutureMoonTexture, or the UV
     * overrides and the bound texture would disagree.
     */
    private static boolean welnevel$usesCustomMoonTexture() {
        class_2960 dimension = welnevel$getCurrentDimension();
        return dimension != null
            && (dimension.equals(FUTURE_3B_DIMENSION) || dimension.equals(FUTURE_6B_DIMENSION));
    }

    /**
     * Shared lookup for most hooks; it returns null only when the client has no world loaded.
     */
    private static class_2960 welnevel$getCurrentDimension() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return null;
        }

        return client.field_1687.method_27983().method_29177();
    }

    /**
     * For example, "future3b_sun" becomes welnevel:textures/environment/future3b_sun.png.
     */
    private static class_2960 welnevel$environmentTexture(String textureName) {
        // Joins the fixed welnevel namespace with the environment texture folder and a .png
        // suffix.
        return class_2960.method_60655("welnevel", "textures/environment/" + textureName + ".png");
    }
}
