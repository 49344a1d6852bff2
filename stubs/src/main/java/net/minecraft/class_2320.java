// Stand-in for Minecraft's TallPlantBlock (net.minecraft.block.TallPlantBlock).
package net.minecraft;

/** Two-block plants (tall grass, large flowers...): lower and upper HALF. */
public class class_2320 extends class_2261 {
	/**
	 * Placing this block adds no upper half here, as onPlaced stays empty; Minecraft sets the
	 * upper half above.
	 */
	public class_2320(class_4970.class_2251 settings, class_2769<?>... properties) {
		super(settings, properties);
		setDefaultState(method_9564().method_11657(class_2741.DOUBLE_BLOCK_HALF, class_2741.DoubleBlockHalf.LOWER));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.DOUBLE_BLOCK_HALF);
	}

	@Override
	protected boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
		if (state.method_11654(class_2741.DOUBLE_BLOCK_HALF) == class_2741.DoubleBlockHalf.UPPER) {
			class_2680 below = world.method_8320(pos.method_10074());
			return below.method_27852(this) && below.method_11654(class_2741.DOUBLE_BLOCK_HALF) == class_2741.DoubleBlockHalf.LOWER;
		}
		return super.canPlaceAt(state, world, pos);
	}
}
