// Stand-in for Minecraft's ClientWorld (net.minecraft.client.world.ClientWorld).
package net.minecraft;

/**
 * The client's copy of the current world. Sky colour and star brightness follow vanilla's formulas:
 * the biome sky colour (from its temperature) dimmed by the sun angle, and stars that fade in at dusk.
 */
public class class_638 extends class_1937 {
	private final class_634 networkHandler;

	public class_638(class_634 networkHandler, class_5321<class_1937> registryKey, class_2874 dimension, class_5455 registryManager) {
		super(registryKey, dimension, registryManager, true, 0L);
		this.networkHandler = networkHandler;
	}

	public class_634 getNetworkHandler() {
		return this.networkHandler;
	}

	/** The sun angle as a fraction of a full turn (vanilla: 0.0 at noon, time 6000). */
	public float getSkyAngle(float tickDelta) {
		double d = this.getLunarTime() / 24000.0D - 0.25D;
		d = d - Math.floor(d);
		double e = 0.5D - Math.cos(d * Math.PI) / 2.0D;
		return (float) (d * 2.0D + e) / 3.0F;
	}

	public class_243 method_23777(class_243 cameraPos, float tickDelta) {
		float angle = this.getSkyAngle(tickDelta);
		float light = (float) Math.cos(angle * Math.PI * 2.0D) * 2.0F + 0.5F;
		light = Math.max(0.0F, Math.min(1.0F, light));
		class_2338 pos = new class_2338((int) Math.floor(cameraPos.field_1352), (int) Math.floor(cameraPos.field_1351), (int) Math.floor(cameraPos.field_1350));
		int color = skyColor(this.method_23753(pos).value().getTemperature());
		return new class_243((color >> 16 & 255) / 255.0D * light, (color >> 8 & 255) / 255.0D * light, (color & 255) / 255.0D * light);
	}

	public float method_23787(float tickDelta) {
		float angle = this.getSkyAngle(tickDelta);
		float brightness = 1.0F - ((float) Math.cos(angle * Math.PI * 2.0D) * 2.0F + 0.25F);
		brightness = Math.max(0.0F, Math.min(1.0F, brightness));
		return brightness * brightness * 0.5F;
	}

	/** Vanilla's overworld sky colour for a biome temperature. */
	private static int skyColor(float temperature) {
		float f = Math.max(-1.0F, Math.min(1.0F, temperature / 3.0F));
		return class_3532.method_15369(0.62222224F - f * 0.05F, 0.5F + f * 0.1F, 1.0F);
	}
}
