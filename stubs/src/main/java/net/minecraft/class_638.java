// Stand-in for Minecraft's ClientWorld (net.minecraft.client.world.ClientWorld).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The client's copy of the current world. Sky colour and star brightness follow vanilla's formulas:
 * the biome sky colour (from its temperature) dimmed by the sun angle, and stars that fade in at dusk.
 * In the integrated-server process it follows one server world ({@link #follow}): its time, and its
 * blocks, biomes and entities are read from that world (the server player shows as the client player).
 */
public class class_638 extends class_1937 {
	private final class_634 networkHandler;
	@Nullable
	private class_1937 source;

	public class_638(class_634 networkHandler, class_5321<class_1937> registryKey, class_2874 dimension, class_5455 registryManager) {
		super(registryKey, dimension, registryManager, true, 0L);
		this.networkHandler = networkHandler;
	}

	public class_634 getNetworkHandler() {
		return this.networkHandler;
	}

	/** Host hook: mirrors this server world from now on and copies its time (call once per client tick). */
	public void follow(class_1937 world) {
		this.source = world;
		this.time = world.method_8510();
		this.timeOfDay = world.method_8532();
	}

	/** The server world this client world mirrors, or null. */
	@Nullable
	public class_1937 getSource() {
		return this.source;
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		return this.source != null ? this.source.method_8320(pos) : super.method_8320(pos);
	}

	@Override
	public class_6880<class_1959> method_23753(class_2338 pos) {
		return this.source != null ? this.source.method_23753(pos) : super.method_23753(pos);
	}

	/** The source world's live entities, with the server player replaced by the client player. */
	@Override
	public Iterable<class_1297> getEntities() {
		if (this.source == null) {
			return super.getEntities();
		}
		class_746 clientPlayer = this.networkHandler.getClient().field_1724;
		List<class_1297> entities = new ArrayList<>();
		for (class_1297 entity : this.source.getEntities()) {
			if (clientPlayer != null && entity instanceof class_1657 && entity.method_5667().equals(clientPlayer.method_5667())) {
				entities.add(clientPlayer);
			} else {
				entities.add(entity);
			}
		}
		return entities;
	}

	@Override
	@Nullable
	public class_1297 getEntityById(int id) {
		for (class_1297 entity : this.getEntities()) {
			if (entity.method_5628() == id) {
				return entity;
			}
		}
		return null;
	}

	/** The sun angle as a fraction of a full turn (vanilla: 0.0 at noon, time 6000). */
	public float getSkyAngle(float tickDelta) {
		double dayFraction = this.getLunarTime() / 24000.0D - 0.25D;
		dayFraction = dayFraction - Math.floor(dayFraction);
		double eased = 0.5D - Math.cos(dayFraction * Math.PI) / 2.0D;
		return (float) (dayFraction * 2.0D + eased) / 3.0F;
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
		float clamped = Math.max(-1.0F, Math.min(1.0F, temperature / 3.0F));
		return class_3532.method_15369(0.62222224F - clamped * 0.05F, 0.5F + clamped * 0.1F, 1.0F);
	}
}
