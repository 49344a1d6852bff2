// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d.systems.RenderSystem).
package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/** Keeps the render state the mod touches (fog colour, clear colour, bound shader textures); draws nothing. */
public final class RenderSystem {
	private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
	private static final float[] clearColor = {0.0F, 0.0F, 0.0F, 0.0F};
	private static final class_2960[] shaderTextures = new class_2960[12];

	private RenderSystem() {
	}

	public static void setShaderFogColor(float red, float green, float blue) {
		setShaderFogColor(red, green, blue, 1.0F);
	}

	public static void setShaderFogColor(float red, float green, float blue, float alpha) {
		shaderFogColor[0] = red;
		shaderFogColor[1] = green;
		shaderFogColor[2] = blue;
		shaderFogColor[3] = alpha;
	}

	public static float[] getShaderFogColor() {
		return shaderFogColor.clone();
	}

	/**
	 * Only stores the colour for getClearColor; Blaze3D's clearColor hands it to OpenGL as the
	 * screen clear colour.
	 */
	public static void clearColor(float red, float green, float blue, float alpha) {
		clearColor[0] = red;
		clearColor[1] = green;
		clearColor[2] = blue;
		clearColor[3] = alpha;
	}

	public static float[] getClearColor() {
		return clearColor.clone();
	}

	public static void setShaderTexture(int slot, class_2960 texture) {
		if (slot >= 0 && slot < shaderTextures.length) {
			shaderTextures[slot] = texture;
		}
	}

	@Nullable
	public static class_2960 getShaderTexture(int slot) {
		return slot >= 0 && slot < shaderTextures.length ? shaderTextures[slot] : null;
	}
}
