// Stand-in for Minecraft's NativeImage (net.minecraft.client.texture.NativeImage).
package net.minecraft;

/** A real in-memory image: one packed colour int per pixel, stored exactly as given (vanilla 1.21.1 packs ABGR). */
public class class_1011 implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	/**
	 * The useStb flag is ignored and pixels always live in a Java int array, whereas vanilla uses
	 * the flag to choose how its native pixel buffer is allocated.
	 */
	public class_1011(int width, int height, boolean useStb) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
		}
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public int method_4307() {
		return this.width;
	}

	public int method_4323() {
		return this.height;
	}

	public int method_4315(int x, int y) {
		return this.pixels()[this.index(x, y)];
	}

	public void method_4305(int x, int y, int color) {
		this.pixels()[this.index(x, y)] = color;
	}

	private int index(int x, int y) {
		if (x < 0 || x >= this.width || y < 0 || y >= this.height) {
			throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + this.width + "x" + this.height + " image");
		}
		return y * this.width + x;
	}

	private int[] pixels() {
		if (this.pixels == null) {
			throw new IllegalStateException("Image is not allocated.");
		}
		return this.pixels;
	}

	public boolean isClosed() {
		return this.pixels == null;
	}

	@Override
	public void close() {
		this.pixels = null;
	}
}
