// Stand-in for Minecraft's FluidBlock (net.minecraft.block.FluidBlock).
package net.minecraft;

/** Water and lava blocks: LEVEL 0 is a source (still fluid), 1..7 flowing, 8+ falling. */
public class class_2404 extends class_2248 {
	private final class_3609 fluid;

	public class_2404(class_3609 fluid, class_4970.class_2251 settings) {
		super(settings.noCollision().replaceable(), class_2741.LEVEL_15);
		this.fluid = fluid;
	}

	@Override
	protected class_3610 getFluidState(class_2680 state) {
		int level = state.method_11654(class_2741.LEVEL_15);
		return level == 0 ? fluid.getStill().getDefaultState() : fluid.getFlowing().getState(level >= 8 ? 8 : 8 - level);
	}
}
