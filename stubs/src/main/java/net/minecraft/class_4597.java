// Stand-in for Minecraft's VertexConsumerProvider (net.minecraft.client.render.VertexConsumerProvider).
package net.minecraft;

/** Hands out a vertex sink per texture (vanilla keys it by RenderLayer, which this stand-in leaves out). */
public interface class_4597 {
	class_4588 getBuffer(class_2960 texture);
}
