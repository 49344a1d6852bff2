// Stand-in for Minecraft's FlowableFluid (net.minecraft.fluid.FlowableFluid).
package net.minecraft;

import java.util.function.Supplier;

/** Water or lava, in its still (source) or flowing variant. */
public class class_3609 extends class_3611 {
	private final boolean still;
	private final Supplier<class_3609> stillFluid;
	private final Supplier<class_3609> flowingFluid;

	protected class_3609(boolean still, Supplier<class_3609> stillFluid, Supplier<class_3609> flowingFluid) {
		this.still = still;
		this.stillFluid = stillFluid;
		this.flowingFluid = flowingFluid;
	}

	public class_3609 getStill() {
		return stillFluid.get();
	}

	public class_3609 getFlowing() {
		return flowingFluid.get();
	}

	@Override
	public boolean isStill(class_3610 state) {
		return still;
	}
}
