// Stand-in for Minecraft's ScreenshotRecorder (net.minecraft.client.util.ScreenshotRecorder).
package net.minecraft;

public final class class_318 {
	private class_318() {
	}

	/** Reads the framebuffer's pixels back into a new image of the same size. */
	public static class_1011 method_1663(class_276 framebuffer) {
		class_1011 image = new class_1011(framebuffer.textureWidth, framebuffer.textureHeight, false);
		for (int y = 0; y < framebuffer.textureHeight; y++) {
			for (int x = 0; x < framebuffer.textureWidth; x++) {
				image.method_4305(x, y, framebuffer.getPixel(x, y));
			}
		}
		return image;
	}
}
