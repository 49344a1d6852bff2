/*
 * Redirects the biome precipitation lookup inside two client-side methods of class_761 to one
 * shared helper. The helper forces field_9383 whenever the loaded client world's key is
 * PAST400K_WORLD, and otherwise returns the biome's own answer for the position. The redirect in
 * method_22714 must apply, while the one in method_22713 is optional.
 */
package com.welnevel.mixin;

import com.welnevel.registry.ModDimensions;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 過去400kではクライアント側表現だけで常に降雪し、ワールドデータや生態系の変化は行わない。
 */
@Mixin(class_761.class)
@Environment(EnvType.CLIENT)
public abstract class Past400kWeatherMixin {
	/**
	 * May be null when no client world is loaded, so every read checks it first.
	 */
	@Shadow @Nullable private class_638 field_4085;

	@Redirect(method = "method_22714", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1959;method_48162(Lnet/minecraft/class_2338;)Lnet/minecraft/class_1959$class_1963;"))
	private class_1959.class_1963 welnevel$forceSnowRendering(class_1959 biome, net.minecraft.class_2338 pos) {
		return welnevel$getPrecipitation(biome, pos);
	}

	/** 注入先が見つからない場合は適用しない。 */
	@Redirect(method = "method_22713",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1959;method_48162(Lnet/minecraft/class_2338;)Lnet/minecraft/class_1959$class_1963;"),
			require = 0)
	private class_1959.class_1963 welnevel$forceSnowEffects(class_1959 biome, net.minecraft.class_2338 pos) {
		return welnevel$getPrecipitation(biome, pos);
	}

	@Unique
	private class_1959.class_1963 welnevel$getPrecipitation(class_1959 biome, net.minecraft.class_2338 pos) {
		// If there is no client world or it is another dimension, the call falls back to the same
		// lookup that the redirect replaced.
		if (field_4085 != null && field_4085.method_27983().equals(ModDimensions.PAST400K_WORLD)) {
			return class_1959.class_1963.field_9383;
		}
		return biome.method_48162(pos);
	}
}
