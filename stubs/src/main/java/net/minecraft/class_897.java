// Stand-in for Minecraft's EntityRenderer (net.minecraft.client.render.entity.EntityRenderer).
package net.minecraft;

/** Renders one entity type; the base pass draws nothing (vanilla draws the name tag here). */
public abstract class class_897<T extends class_1297> {
	protected float shadowRadius;

	protected class_897(class_5617.class_5618 context) {
	}

	public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
	}

	public abstract class_2960 method_3931(T entity);
}
