// Stand-in for Minecraft's EntityRendererFactory (net.minecraft.client.render.entity.EntityRendererFactory).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
	class_897<T> create(class_5618 context);

	/** Stand-in for EntityRendererFactory.Context: what a renderer needs while it is built. */
	class class_5618 {
		private final class_759 heldItemRenderer;
		private final Map<class_5601, class_630> parts = new HashMap<>();

		public class_5618(class_759 heldItemRenderer) {
			this.heldItemRenderer = heldItemRenderer;
		}

		public class_759 method_43338() {
			return this.heldItemRenderer;
		}

		/** The part tree of a layer; every layer here gets the player-shaped biped tree. */
		public class_630 method_32167(class_5601 layer) {
			return this.parts.computeIfAbsent(layer, key -> bipedTree());
		}

		private static class_630 bipedTree() {
			Map<String, class_630> children = new HashMap<>();
			for (String name : new String[] {"head", "hat", "body", "jacket", "right_arm", "left_arm", "right_sleeve",
					"left_sleeve", "right_leg", "left_leg", "right_pants", "left_pants", "ear", "cloak"}) {
				children.put(name, new class_630(Map.of()));
			}
			return new class_630(children);
		}
	}
}
