// Stand-in for Minecraft's PaneBlock (net.minecraft.block.PaneBlock).
package net.minecraft;

/** Glass panes and iron bars: a connection flag per horizontal side, WATERLOGGED. */
public class class_2389 extends class_2248 {
	public class_2389(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.NORTH);
		properties.add(class_2741.EAST);
		properties.add(class_2741.SOUTH);
		properties.add(class_2741.WEST);
		properties.add(class_2741.field_12508);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		return class_265.cuboid(0.4375, 0, 0.4375, 0.5625, 1, 0.5625);
	}
}
