// Stand-in for Minecraft's GameRenderer (net.minecraft.client.render.GameRenderer).
package net.minecraft;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * One frame in vanilla order: the world (FOV, hurt tilt, then the world renderer's passes), the HUD,
 * the open screen and the toasts. Keeps the last FOV, view matrix and the DrawContext of the GUI pass.
 */
public class class_757 {
	private static final double DEFAULT_FOV = 70.0D;

	private final class_310 client;
	private final class_4184 camera = new class_4184();
	private double lastFov = DEFAULT_FOV;
	private Matrix4f lastViewMatrix = new Matrix4f();
	@Nullable
	private class_332 lastGui;

	public class_757(class_310 client) {
		this.client = client;
	}

	public class_4184 getCamera() {
		return this.camera;
	}

	public void render(class_9779 tickCounter) {
		if (this.client.field_1687 != null) {
			this.method_3188(tickCounter);
		}
		class_1041 window = this.client.method_22683();
		class_332 context = new class_332(this.client, window.method_4486(), window.method_4502());
		if (this.client.field_1687 != null) {
			context.beginPass("hud");
			this.client.inGameHud.method_1753(context, tickCounter);
		}
		if (this.client.field_1755 != null) {
			context.beginPass("screen");
			this.client.field_1755.method_25394(context, (int) this.client.getMouseX(), (int) this.client.getMouseY(), tickCounter.method_60637(false));
		}
		context.beginPass("toasts");
		this.client.getToastManager().method_1996(context);
		this.lastGui = context;
	}

	public void method_3188(class_9779 tickCounter) {
		float tickDelta = tickCounter.method_60637(true);
		this.camera.update(this.client.field_1724);
		double fov = this.method_3196(this.camera, tickDelta, true);
		class_4587 matrices = new class_4587();
		this.method_3198(matrices, tickDelta);
		this.lastFov = fov;
		this.lastViewMatrix = matrices.peekPosition();
		class_1041 window = this.client.method_22683();
		float aspect = (float) window.getFramebufferWidth() / Math.max(1, window.getFramebufferHeight());
		Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, 512.0F);
		this.client.worldRenderer.render(tickCounter, this.camera, this.lastViewMatrix, projection);
	}

	private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
		return DEFAULT_FOV;
	}

	/** Vanilla's hurt tilt: a roll of up to 14 degrees that eases out over the hurt time. */
	private void method_3198(class_4587 matrices, float tickDelta) {
		if (this.camera.getFocusedEntity() instanceof class_1309 living && living.field_6254 > 0) {
			float progress = living.field_6235 - tickDelta;
			if (progress < 0.0F) {
				return;
			}
			progress /= living.field_6254;
			progress = (float) Math.sin(progress * progress * progress * progress * Math.PI);
			matrices.method_22907(class_7833.field_40718.rotationDegrees(-progress * 14.0F));
		}
	}

	public double getLastFov() {
		return this.lastFov;
	}

	public Matrix4f getLastViewMatrix() {
		return new Matrix4f(this.lastViewMatrix);
	}

	@Nullable
	public class_332 getLastGui() {
		return this.lastGui;
	}
}
