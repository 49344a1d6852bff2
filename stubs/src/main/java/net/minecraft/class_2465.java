// Stand-in for Minecraft's PillarBlock (net.minecraft.block.PillarBlock).
package net.minecraft;

/** A block with an AXIS property (logs, pillars, basalt...), default axis Y. */
public class class_2465 extends class_2248 {
	public class_2465(class_4970.class_2251 settings, class_2769<?>... properties) {
		super(settings, properties);
		setDefaultState(method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.Y));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.field_12496);
	}
}
