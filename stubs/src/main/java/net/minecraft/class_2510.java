// Stand-in for Minecraft's StairsBlock (net.minecraft.block.StairsBlock).
package net.minecraft;

/** Stairs: FACING, HALF, SHAPE, WATERLOGGED; a half slab plus a raised step on the facing side. */
public class class_2510 extends class_2248 {
	public class_2510(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.HORIZONTAL_FACING);
		properties.add(class_2741.BLOCK_HALF);
		properties.add(class_2741.STAIR_SHAPE);
		properties.add(class_2741.field_12508);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		// STAIR_SHAPE is ignored, so corner stairs collide like straight ones; vanilla adds or
		// removes a quarter step for corners.
		boolean top = state.method_11654(class_2741.BLOCK_HALF) == class_2741.BlockHalf.TOP;
		class_265 slab = top ? class_265.cuboid(0, 0.5, 0, 1, 1, 1) : class_265.cuboid(0, 0, 0, 1, 0.5, 1);
		class_2350 facing = state.method_11654(class_2741.HORIZONTAL_FACING);
		double y0 = top ? 0 : 0.5;
		double x0 = facing == class_2350.field_11034 ? 0.5 : 0;
		double x1 = facing == class_2350.field_11039 ? 0.5 : 1;
		double z0 = facing == class_2350.field_11035 ? 0.5 : 0;
		double z1 = facing == class_2350.field_11043 ? 0.5 : 1;
		return class_265.union(slab, class_265.cuboid(x0, y0, z0, x1, y0 + 0.5, z1));
	}
}
