// Stand-in for Minecraft's ModelPart (net.minecraft.client.model.ModelPart).
package net.minecraft;

import java.util.Map;
import java.util.NoSuchElementException;

/** A node of a model tree: pivot, rotation, visibility and named children; no cuboids. */
public final class class_630 {
	public float pivotX;
	public float pivotY;
	public float pivotZ;
	public float pitch;
	public float yaw;
	public float roll;
	public boolean visible = true;
	private final Map<String, class_630> children;

	public class_630(Map<String, class_630> children) {
		this.children = Map.copyOf(children);
	}

	public class_630 getChild(String name) {
		class_630 child = this.children.get(name);
		if (child == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return child;
	}

	public boolean hasChild(String name) {
		return this.children.containsKey(name);
	}

	public void render(class_4587 matrices, class_4588 vertices, int light, int overlay) {
		if (!this.visible) {
			return;
		}
		matrices.method_22903();
		// Only the pivot translation is applied; unlike Minecraft's ModelPart, pitch, yaw and roll
		// are ignored and no cuboids are drawn.
		matrices.method_46416(this.pivotX / 16.0F, this.pivotY / 16.0F, this.pivotZ / 16.0F);
		for (class_630 child : this.children.values()) {
			child.render(matrices, vertices, light, overlay);
		}
		matrices.method_22909();
	}
}
