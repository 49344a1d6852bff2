// Stand-in for Minecraft's VineBlock (net.minecraft.block.VineBlock).
package net.minecraft;

/** Vines: one flag per attached face (UP and the four horizontal sides); no collision. */
public class class_2541 extends class_2248 {
	public class_2541(class_4970.class_2251 settings) {
		super(settings.noCollision().replaceable());
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.UP);
		properties.add(class_2741.NORTH);
		properties.add(class_2741.EAST);
		properties.add(class_2741.SOUTH);
		properties.add(class_2741.WEST);
	}

	/** The flag for a face; null for DOWN, which vines never attach to. */
	public static class_2746 method_10828(class_2350 direction) {
		if (direction == class_2350.field_11043) return class_2741.NORTH;
		if (direction == class_2350.field_11034) return class_2741.EAST;
		if (direction == class_2350.field_11035) return class_2741.SOUTH;
		if (direction == class_2350.field_11039) return class_2741.WEST;
		return direction == class_2350.field_11033 ? null : class_2741.UP;
	}
}
