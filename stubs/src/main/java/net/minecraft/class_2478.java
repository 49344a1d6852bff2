// Stand-in for Minecraft's AbstractSignBlock (net.minecraft.block.AbstractSignBlock).
package net.minecraft;

/** Base of standing, wall and hanging signs: WATERLOGGED, no collision, a sign block entity. */
public abstract class class_2478 extends class_2248 implements class_2343 {
	protected class_2478(class_4970.class_2251 settings) {
		super(settings.noCollision());
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.field_12508);
	}

	@Override
	public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
		return class_2591.SIGN.instantiate(pos, state);
	}
}
