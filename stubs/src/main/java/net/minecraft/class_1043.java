// Stand-in for Minecraft's NativeImageBackedTexture (net.minecraft.client.texture.NativeImageBackedTexture).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A texture owning one NativeImage; upload() counts uploads instead of sending pixels to a GPU. */
public class class_1043 implements AutoCloseable {
	@Nullable
	private class_1011 image;
	private int uploads;

	public class_1043(int width, int height, boolean clear) {
		this.image = new class_1011(width, height, clear);
	}

	@Nullable
	public class_1011 method_4525() {
		return this.image;
	}

	public void method_4524() {
		if (this.image != null) {
			this.uploads++;
		}
	}

	public int getUploadCount() {
		return this.uploads;
	}

	@Override
	public void close() {
		if (this.image != null) {
			this.image.close();
			this.image = null;
		}
	}
}
