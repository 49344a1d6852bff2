// Stand-in for Minecraft's CarpetBlock (net.minecraft.block.CarpetBlock).
package net.minecraft;

/** Carpets (wool and moss): a 1/16 thick layer. */
public class class_2577 extends class_2248 {
	public class_2577(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		return class_265.cuboid(0, 0, 0, 1, 1.0 / 16.0, 1);
	}

	@Override
	protected boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
		return !world.method_8320(pos.method_10074()).method_26215();
	}
}
