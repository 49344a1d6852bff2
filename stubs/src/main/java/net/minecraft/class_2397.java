// Stand-in for Minecraft's LeavesBlock (net.minecraft.block.LeavesBlock).
package net.minecraft;

/** Leaves: DISTANCE to a log (default 7), PERSISTENT (placed by a player) and WATERLOGGED. */
public class class_2397 extends class_2248 {
	public static final class_2758 DISTANCE = class_2741.DISTANCE_1_7;
	public static final class_2746 field_11200 = class_2741.PERSISTENT;
	public static final class_2746 WATERLOGGED = class_2741.field_12508;

	public class_2397(class_4970.class_2251 settings) {
		super(settings);
		setDefaultState(method_9564().method_11657(DISTANCE, 7));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(DISTANCE);
		properties.add(field_11200);
		properties.add(WATERLOGGED);
	}
}
