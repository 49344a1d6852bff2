// Stand-in for Minecraft's MathHelper (net.minecraft.util.math.MathHelper).
package net.minecraft;

/** The math helpers the mod uses, with vanilla results. */
public final class class_3532 {
	private class_3532() {
	}

	public static int method_15357(double value) {
		int i = (int) value;
		return value < i ? i - 1 : i;
	}

	public static int method_15340(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static double method_15350(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	/** HSV (each 0..1) to packed 0xRRGGBB, as vanilla. */
	public static int method_15369(float hue, float saturation, float value) {
		int h = (int) (hue * 6.0F) % 6;
		float f = hue * 6.0F - h;
		float p = value * (1.0F - saturation);
		float q = value * (1.0F - f * saturation);
		float t = value * (1.0F - (1.0F - f) * saturation);
		float r;
		float g;
		float b;
		switch (h) {
			case 0 -> { r = value; g = t; b = p; }
			case 1 -> { r = q; g = value; b = p; }
			case 2 -> { r = p; g = value; b = t; }
			case 3 -> { r = p; g = q; b = value; }
			case 4 -> { r = t; g = p; b = value; }
			case 5 -> { r = value; g = p; b = q; }
			default -> throw new IllegalArgumentException("Something went wrong when converting from HSV to RGB. Input was " + hue + ", " + saturation + ", " + value);
		}
		int ri = method_15340((int) (r * 255.0F), 0, 255);
		int gi = method_15340((int) (g * 255.0F), 0, 255);
		int bi = method_15340((int) (b * 255.0F), 0, 255);
		return ri << 16 | gi << 8 | bi;
	}
}
