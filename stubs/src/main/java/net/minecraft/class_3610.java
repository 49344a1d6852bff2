// Stand-in for Minecraft's FluidState (net.minecraft.fluid.FluidState).
package net.minecraft;

/** A fluid and its amount (1..8; a still source is 8). Shared per (fluid, level). */
public final class class_3610 {
	private final class_3611 fluid;
	private final int level;

	class_3610(class_3611 fluid, int level) {
		this.fluid = fluid;
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public boolean method_15769() {
		return fluid.isEmpty();
	}

	public boolean method_15771() {
		return fluid.isStill(this);
	}

	public boolean method_39360(class_3611 fluid) {
		return this.fluid == fluid;
	}

	@Override
	public String toString() {
		return "FluidState{" + (fluid == class_3612.EMPTY ? "empty" : fluid == class_3612.field_15910 ? "water"
			: fluid == class_3612.field_15909 ? "flowing_water" : fluid == class_3612.field_15908 ? "lava" : "flowing_lava")
			+ ", level=" + level + "}";
	}
}
