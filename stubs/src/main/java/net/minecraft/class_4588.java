// Stand-in for Minecraft's VertexConsumer (net.minecraft.client.render.VertexConsumer).
package net.minecraft;

import org.joml.Matrix4f;

/**
 * Only position and UV calls exist, unlike vanilla's color, light and normal ones.
 */
public interface class_4588 {
	class_4588 vertex(Matrix4f matrix, float x, float y, float z);

	class_4588 method_22913(float u, float v);
}
