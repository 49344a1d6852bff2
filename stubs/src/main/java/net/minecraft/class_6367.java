// Stand-in for Minecraft's SimpleFramebuffer (net.minecraft.client.gl.SimpleFramebuffer).
package net.minecraft;

/** A framebuffer created at a given size. */
public class class_6367 extends class_276 {
	public class_6367(int width, int height, boolean useDepth, boolean getError) {
		this.resize(width, height);
	}
}
