// Stand-in for Minecraft's Framebuffer (net.minecraft.client.gl.Framebuffer).
package net.minecraft;

/**
 * A render target of a fixed size holding one packed colour per pixel (NativeImage order). Nothing
 * is drawn into it; a world pass clears it to the frame's clear colour, so a screenshot shows the sky.
 */
public abstract class class_276 {
	public int textureWidth;
	public int textureHeight;
	private int[] pixels = new int[0];

	protected class_276() {
	}

	public void resize(int width, int height) {
		this.textureWidth = width;
		this.textureHeight = height;
		this.pixels = new int[width * height];
	}

	/** Binds this target for drawing; the stand-in draws nothing, so there is no state to set. */
	public void method_1235(boolean setViewport) {
	}

	/** Fills every pixel with the colour (packed as NativeImage packs it). */
	public void clear(int color) {
		java.util.Arrays.fill(this.pixels, color);
	}

	public int getPixel(int x, int y) {
		return this.pixels[y * this.textureWidth + x];
	}
}
