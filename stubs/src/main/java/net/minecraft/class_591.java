// Stand-in for Minecraft's PlayerEntityModel (net.minecraft.client.render.entity.model.PlayerEntityModel).
package net.minecraft;

/** The biped model with the player's thin (slim) or wide arms. */
public class class_591<T extends class_1309> extends class_572<T> {
	private final boolean thinArms;

	public class_591(class_630 root, boolean thinArms) {
		super(root);
		this.thinArms = thinArms;
	}

	public boolean hasThinArms() {
		return this.thinArms;
	}
}
