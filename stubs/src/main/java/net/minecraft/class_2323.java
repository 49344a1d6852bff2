// Stand-in for Minecraft's DoorBlock (net.minecraft.block.DoorBlock).
package net.minecraft;

/** Doors: FACING, OPEN, HINGE, POWERED and the lower/upper HALF. */
public class class_2323 extends class_2248 {
	public class_2323(class_4970.class_2251 settings) {
		super(settings);
		setDefaultState(method_9564().method_11657(class_2741.DOUBLE_BLOCK_HALF, class_2741.DoubleBlockHalf.LOWER));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.HORIZONTAL_FACING);
		properties.add(class_2741.OPEN);
		properties.add(class_2741.DOOR_HINGE);
		properties.add(class_2741.POWERED);
		properties.add(class_2741.DOUBLE_BLOCK_HALF);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		// Only FACING picks the shape here; vanilla also turns it by OPEN and DOOR_HINGE.
		class_2350 facing = state.method_11654(class_2741.HORIZONTAL_FACING);
		double t = 3.0 / 16.0;
		if (facing == class_2350.field_11043) return class_265.cuboid(0, 0, 1 - t, 1, 1, 1);
		if (facing == class_2350.field_11035) return class_265.cuboid(0, 0, 0, 1, 1, t);
		if (facing == class_2350.field_11039) return class_265.cuboid(1 - t, 0, 0, 1, 1, 1);
		return class_265.cuboid(0, 0, 0, t, 1, 1);
	}
}
