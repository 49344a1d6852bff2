// Stand-in for Minecraft's SlabBlock (net.minecraft.block.SlabBlock).
package net.minecraft;

/** Slabs: TYPE (bottom/top/double) and WATERLOGGED. */
public class class_2482 extends class_2248 {
	public class_2482(class_4970.class_2251 settings) {
		super(settings);
		setDefaultState(method_9564().method_11657(class_2741.SLAB_TYPE, class_2741.SlabType.BOTTOM));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.SLAB_TYPE);
		properties.add(class_2741.field_12508);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		return switch (state.method_11654(class_2741.SLAB_TYPE)) {
			case TOP -> class_265.cuboid(0, 0.5, 0, 1, 1, 1);
			case BOTTOM -> class_265.cuboid(0, 0, 0, 1, 0.5, 1);
			case DOUBLE -> class_265.fullCube();
		};
	}

	@Override
	protected class_3610 getFluidState(class_2680 state) {
		// Double slabs give no fluid here even if WATERLOGGED is true; vanilla returns water
		// whenever WATERLOGGED is true.
		return state.method_11654(class_2741.SLAB_TYPE) == class_2741.SlabType.DOUBLE ? class_3612.EMPTY.getDefaultState() : super.getFluidState(state);
	}
}
