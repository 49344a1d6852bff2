// Stand-in for Minecraft's WorldRenderer (net.minecraft.client.render.WorldRenderer).
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Runs the world passes in vanilla order (fog colour, clearing the client's framebuffer to it, sky,
 * entities, weather) and keeps what each computed instead of drawing it. renderSky keeps vanilla's
 * shape: sun size 30, moon size 20, sun then moon texture binds, eight texture-coordinate calls
 * (sun 0-3, moon 4-7), then sky colour and star brightness from the world, so the client mixins
 * find the same call sites.
 */
public class class_761 {
	private static final class_2960 SUN = class_2960.method_60655("minecraft", "textures/environment/sun.png");
	private static final class_2960 MOON_PHASES = class_2960.method_60655("minecraft", "textures/environment/moon_phases.png");

	/** What the last sky pass computed. moonUv holds the four moon (u, v) pairs in call order. */
	public record Sky(class_243 skyColor, float starBrightness, float sunSize, float moonSize,
			@Nullable class_2960 sunTexture, @Nullable class_2960 moonTexture, float[] moonUv) {
	}

	private final class_310 client;
	@Nullable
	private class_638 field_4085;
	private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
	@Nullable
	private Sky lastSky;
	private final Map<class_1959.class_1963, Integer> lastWeather = new EnumMap<>(class_1959.class_1963.class);
	@Nullable
	private class_1959.class_1963 lastSplashPrecipitation;
	private final List<String> lastEntities = new ArrayList<>();

	public class_761(class_310 client) {
		this.client = client;
	}

	public void setWorld(@Nullable class_638 world) {
		this.field_4085 = world;
		this.renderers.clear();
	}

	/** One world frame: fog colour, sky, entities, weather. */
	public void render(class_9779 tickCounter, class_4184 camera, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
		if (this.field_4085 == null) {
			return;
		}
		float tickDelta = tickCounter.method_60637(false);
		class_758.method_3210(camera, tickDelta, this.field_4085, 12, 0.0F);
		float[] clear = RenderSystem.getClearColor();
		this.client.method_1522().clear(0xFF000000 | channel(clear[2]) << 16 | channel(clear[1]) << 8 | channel(clear[0]));
		this.method_3257(positionMatrix, projectionMatrix, tickDelta, camera, false, () -> {
		});
		this.renderEntities(camera, tickDelta);
		class_243 pos = camera.getPos();
		this.method_22714(new class_765(), tickDelta, pos.field_1352, pos.field_1351, pos.field_1350);
	}

	public void method_3257(Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback) {
		fogCallback.run();
		if (thickFog || this.field_4085 == null) {
			return;
		}
		class_638 world = this.field_4085;
		class_243 skyColor = world.method_23777(camera.getPos(), tickDelta);
		Matrix4f matrix = new Matrix4f(matrix4f)
				.rotateY((float) Math.toRadians(-90.0D))
				.rotateX((float) Math.toRadians(world.getSkyAngle(tickDelta) * 360.0F));
		List<float[]> uvs = new ArrayList<>();
		class_4588 buffer = new UvRecorder(uvs);

		float sunSize = 30.0F;
		RenderSystem.setShaderTexture(0, SUN);
		class_2960 sunTexture = RenderSystem.getShaderTexture(0);
		buffer.vertex(matrix, -sunSize, 100.0F, -sunSize).method_22913(0.0F, 0.0F);
		buffer.vertex(matrix, sunSize, 100.0F, -sunSize).method_22913(1.0F, 0.0F);
		buffer.vertex(matrix, sunSize, 100.0F, sunSize).method_22913(1.0F, 1.0F);
		buffer.vertex(matrix, -sunSize, 100.0F, sunSize).method_22913(0.0F, 1.0F);

		float moonSize = 20.0F;
		RenderSystem.setShaderTexture(0, MOON_PHASES);
		class_2960 moonTexture = RenderSystem.getShaderTexture(0);
		int phase = world.method_30273();
		int column = phase % 4;
		int row = phase / 4 % 2;
		float left = column / 4.0F;
		float top = row / 2.0F;
		float right = (column + 1) / 4.0F;
		float bottom = (row + 1) / 2.0F;
		buffer.vertex(matrix, -moonSize, -100.0F, moonSize).method_22913(right, bottom);
		buffer.vertex(matrix, moonSize, -100.0F, moonSize).method_22913(left, bottom);
		buffer.vertex(matrix, moonSize, -100.0F, -moonSize).method_22913(left, top);
		buffer.vertex(matrix, -moonSize, -100.0F, -moonSize).method_22913(right, top);

		float starBrightness = world.method_23787(tickDelta);
		float[] moonUv = new float[8];
		for (int i = 0; i < 4 && uvs.size() >= 8; i++) {
			moonUv[i * 2] = uvs.get(4 + i)[0];
			moonUv[i * 2 + 1] = uvs.get(4 + i)[1];
		}
		this.lastSky = new Sky(skyColor, starBrightness, sunSize, moonSize, sunTexture, moonTexture, moonUv);
	}

	/** Samples the precipitation of the 11x11 columns around the camera, as the weather pass does. */
	public void method_22714(class_765 manager, float tickDelta, double cameraX, double cameraY, double cameraZ) {
		this.lastWeather.clear();
		if (this.field_4085 == null) {
			return;
		}
		int cx = (int) Math.floor(cameraX);
		int cy = (int) Math.floor(cameraY);
		int cz = (int) Math.floor(cameraZ);
		for (int z = cz - 5; z <= cz + 5; z++) {
			for (int x = cx - 5; x <= cx + 5; x++) {
				class_2338 pos = new class_2338(x, cy, z);
				class_1959 biome = this.field_4085.method_23753(pos).value();
				this.lastWeather.merge(biome.method_48162(pos), 1, Integer::sum);
			}
		}
	}

	/** Looks up the precipitation at the camera, where vanilla picks its splash positions. */
	public void method_22713(class_4184 camera) {
		if (this.field_4085 == null) {
			this.lastSplashPrecipitation = null;
			return;
		}
		class_243 pos = camera.getPos();
		class_2338 blockPos = new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
		class_1959 biome = this.field_4085.method_23753(blockPos).value();
		this.lastSplashPrecipitation = biome.method_48162(blockPos);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void renderEntities(class_4184 camera, float tickDelta) {
		this.lastEntities.clear();
		class_243 pos = camera.getPos();
		class_238 box = new class_238(pos.field_1352 - 128, pos.field_1351 - 128, pos.field_1350 - 128,
				pos.field_1352 + 128, pos.field_1351 + 128, pos.field_1350 + 128);
		for (class_1297 entity : this.field_4085.method_8390(class_1297.class, box, entity -> true)) {
			class_897 renderer = this.getRenderer(entity);
			if (renderer == null) {
				continue;
			}
			class_4587 matrices = new class_4587();
			matrices.method_46416((float) (entity.method_23317() - pos.field_1352), (float) (entity.method_23318() - pos.field_1351),
					(float) (entity.method_23321() - pos.field_1350));
			List<class_2960> textures = new ArrayList<>();
			renderer.method_4054(entity, 0.0F, tickDelta, matrices, texture -> {
				textures.add(texture);
				return new UvRecorder(new ArrayList<>());
			}, class_765.MAX_LIGHT_COORDINATE);
			this.lastEntities.add(class_7923.field_41177.method_10221(entity.method_5864()) + " textures " + textures);
		}
	}

	@Nullable
	private class_897<?> getRenderer(class_1297 entity) {
		class_1299<?> type = entity.method_5864();
		if (!this.renderers.containsKey(type)) {
			class_5617<?> factory = EntityRendererRegistry.get(type);
			this.renderers.put(type, factory == null ? null : factory.create(new class_5617.class_5618(new class_759())));
		}
		return this.renderers.get(type);
	}

	private static int channel(float value) {
		return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
	}

	@Nullable
	public Sky getLastSky() {
		return this.lastSky;
	}

	/** Columns per precipitation in the last weather pass. */
	public Map<class_1959.class_1963, Integer> getLastWeather() {
		return Map.copyOf(this.lastWeather);
	}

	@Nullable
	public class_1959.class_1963 getLastSplashPrecipitation() {
		return this.lastSplashPrecipitation;
	}

	/** One line per entity the last frame rendered: type id and the textures it asked for. */
	public List<String> getLastEntities() {
		return List.copyOf(this.lastEntities);
	}

	/** Keeps the texture coordinates given to it; positions are transformed and dropped. */
	private static final class UvRecorder implements class_4588 {
		private final List<float[]> uvs;

		UvRecorder(List<float[]> uvs) {
			this.uvs = uvs;
		}

		@Override
		public class_4588 vertex(Matrix4f matrix, float x, float y, float z) {
			return this;
		}

		@Override
		public class_4588 method_22913(float u, float v) {
			this.uvs.add(new float[] {u, v});
			return this;
		}
	}
}
