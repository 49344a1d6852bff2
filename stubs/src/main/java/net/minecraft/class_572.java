// Stand-in for Minecraft's BipedEntityModel (net.minecraft.client.render.entity.model.BipedEntityModel).
package net.minecraft;

/** A two-legged model over a part tree with head, body, arms and legs; sneaking and leaning tilt the body. */
public class class_572<T extends class_1309> extends class_583<T> {
	public final class_630 root;
	public final class_630 head;
	public final class_630 body;
	public final class_630 rightArm;
	public final class_630 leftArm;
	public final class_630 rightLeg;
	public final class_630 leftLeg;
	public boolean field_3400;
	public float field_3396;

	public class_572(class_630 root) {
		this.root = root;
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	@Override
	public void setAngles(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		this.head.yaw = (float) Math.toRadians(headYaw);
		this.head.pitch = (float) Math.toRadians(headPitch);
		this.rightArm.pitch = (float) Math.cos(limbAngle * 0.6662F + Math.PI) * 2.0F * limbDistance * 0.5F;
		this.leftArm.pitch = (float) Math.cos(limbAngle * 0.6662F) * 2.0F * limbDistance * 0.5F;
		this.rightLeg.pitch = (float) Math.cos(limbAngle * 0.6662F) * 1.4F * limbDistance;
		this.leftLeg.pitch = (float) Math.cos(limbAngle * 0.6662F + Math.PI) * 1.4F * limbDistance;
		// Sneaking here only tilts the body and lowers the head, whereas vanilla also moves the
		// arms, legs and body pivots.
		if (this.field_3400) {
			this.body.pitch = 0.5F;
			this.head.pivotY = 4.2F;
		} else {
			this.body.pitch = 0.0F;
			this.head.pivotY = 0.0F;
		}
		if (this.field_3396 > 0.0F) {
			this.head.pitch = this.head.pitch + (-(float) Math.PI / 4.0F - this.head.pitch) * this.field_3396;
		}
	}

	@Override
	public void render(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
		// The color argument is dropped here, unlike vanilla, which passes it on to the parts.
		this.root.render(matrices, vertices, light, overlay);
	}
}
