// Stand-in for Minecraft's BackgroundRenderer (net.minecraft.client.render.BackgroundRenderer).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

/**
 * Computes the fog colour each frame from the sky colour (dimmed by sky darkness) into the static
 * red/green/blue fields and hands it to RenderSystem as fog and clear colour.
 */
public class class_758 {
	private static float field_4034;
	private static float field_4033;
	private static float field_4032;

	public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
		class_243 sky = world.method_23777(camera.getPos(), tickDelta);
		float brightness = Math.max(0.0F, 1.0F - skyDarkness);
		field_4034 = (float) sky.field_1352 * brightness;
		field_4033 = (float) sky.field_1351 * brightness;
		field_4032 = (float) sky.field_1350 * brightness;
		RenderSystem.setShaderFogColor(field_4034, field_4033, field_4032);
		RenderSystem.clearColor(field_4034, field_4033, field_4032, 0.0F);
	}

	/** The colour the last frame left in the fields, as red, green, blue. */
	public static float[] getFogColor() {
		return new float[] {field_4034, field_4033, field_4032};
	}
}
