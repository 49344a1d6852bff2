// Stand-in for Minecraft's HeldItemFeatureRenderer (net.minecraft.client.render.entity.feature.HeldItemFeatureRenderer).
package net.minecraft;

/** Renders the main-hand and off-hand stacks of the entity. */
public class class_989<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
	private final class_759 heldItemRenderer;

	public class_989(class_3883<T, M> context, class_759 heldItemRenderer) {
		super(context);
		this.heldItemRenderer = heldItemRenderer;
	}

	@Override
	public void render(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
			float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
		// The main hand is always drawn as right and the off hand as left, with no arm transform;
		// vanilla follows the entity's main arm.
		this.heldItemRenderer.renderItem(entity, entity.method_6047(), false, matrices, vertexConsumers, light);
		this.heldItemRenderer.renderItem(entity, entity.method_6079(), true, matrices, vertexConsumers, light);
	}
}
