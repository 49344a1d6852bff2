// Stand-in for Minecraft's WallBlock (net.minecraft.block.WallBlock).
package net.minecraft;

/** Walls: UP post, a WallShape per side, WATERLOGGED. */
public class class_2544 extends class_2248 {
	public class_2544(class_4970.class_2251 settings) {
		super(settings);
		setDefaultState(method_9564().method_11657(class_2741.UP, true));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.UP);
		properties.add(class_2741.NORTH_WALL_SHAPE);
		properties.add(class_2741.EAST_WALL_SHAPE);
		properties.add(class_2741.SOUTH_WALL_SHAPE);
		properties.add(class_2741.WEST_WALL_SHAPE);
		properties.add(class_2741.field_12508);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		// Ignores UP and the side shapes; vanilla also builds bars toward connected sides.
		return class_265.cuboid(0.25, 0, 0.25, 0.75, 1.5, 0.75);
	}
}
