// Stand-in for Minecraft's FenceGateBlock (net.minecraft.block.FenceGateBlock).
package net.minecraft;

/** Fence gates: FACING, OPEN, POWERED, IN_WALL; no collision while open. */
public class class_2349 extends class_2248 {
	/**
	 * Adds no use or redstone handling; in Minecraft, use toggles OPEN and redstone sets POWERED.
	 */
	public class_2349(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.HORIZONTAL_FACING);
		properties.add(class_2741.OPEN);
		properties.add(class_2741.POWERED);
		properties.add(class_2741.IN_WALL);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		if (state.method_11654(class_2741.OPEN)) return class_265.empty();
		class_2350 facing = state.method_11654(class_2741.HORIZONTAL_FACING);
		boolean alongX = facing == class_2350.field_11043 || facing == class_2350.field_11035;
		return alongX ? class_265.cuboid(0, 0, 0.375, 1, 1.5, 0.625) : class_265.cuboid(0.375, 0, 0, 0.625, 1.5, 1);
	}
}
