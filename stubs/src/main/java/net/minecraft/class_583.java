// Stand-in for Minecraft's EntityModel (net.minecraft.client.render.entity.model.EntityModel).
package net.minecraft;

/** A model posed from an entity each frame, then rendered into a vertex sink. */
public abstract class class_583<T extends class_1297> {
	public abstract void setAngles(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);

	public abstract void render(class_4587 matrices, class_4588 vertices, int light, int overlay, int color);
}
