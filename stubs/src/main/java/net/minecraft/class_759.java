// Stand-in for Minecraft's HeldItemRenderer (net.minecraft.client.render.item.HeldItemRenderer).
package net.minecraft;

/** Draws held items; the stand-in only asks the provider for the item atlas when there is an item. */
public class class_759 {
	public static final class_2960 ITEM_ATLAS = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

	public void renderItem(class_1309 entity, class_1799 stack, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light) {
		if (stack.method_7960()) {
			return;
		}
		matrices.method_22903();
		vertexConsumers.getBuffer(ITEM_ATLAS);
		matrices.method_22909();
	}
}
