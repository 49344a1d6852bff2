// Stand-in for Minecraft's Window (net.minecraft.client.util.Window).
package net.minecraft;

/** Window size in pixels and the GUI scale; the scaled size is what screens and the HUD lay out against. */
public class class_1041 {
	private int width;
	private int height;
	private double scaleFactor;

	public class_1041(int width, int height, double scaleFactor) {
		this.width = width;
		this.height = height;
		this.scaleFactor = scaleFactor;
	}

	public int method_4486() {
		return (int) Math.ceil(this.width / this.scaleFactor);
	}

	public int method_4502() {
		return (int) Math.ceil(this.height / this.scaleFactor);
	}

	public int getFramebufferWidth() {
		return this.width;
	}

	public int getFramebufferHeight() {
		return this.height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
