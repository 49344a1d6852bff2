// Stand-in for Minecraft's SnowBlock (net.minecraft.block.SnowBlock).
package net.minecraft;

/** Snow layers: LAYERS 1..8, each 2/16 high (collision is one layer lower, as in vanilla). */
public class class_2488 extends class_2248 {
	public class_2488(class_4970.class_2251 settings) {
		super(settings.replaceable(), class_2741.LAYERS);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		int layers = state.method_11654(class_2741.LAYERS);
		return layers == 1 ? class_265.empty() : class_265.cuboid(0, 0, 0, 1, (layers - 1) * 2 / 16.0, 1);
	}

	@Override
	protected boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
		class_2680 below = world.method_8320(pos.method_10074());
		if (below.method_27852(class_2246.field_10295) || below.method_27852(class_2246.field_10225) || below.method_27852(class_2246.field_10384)) {
			return false;
		}
		if (below.method_27852(this)) return below.method_11654(class_2741.LAYERS) == 8;
		// Vanilla also accepts soul sand and honey blocks through a block tag; this stub has no
		// such exception.
		return class_2248.method_9501(below.method_26220(world, pos.method_10074()), class_2350.UP);
	}
}
