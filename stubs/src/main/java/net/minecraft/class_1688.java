// Stand-in for Minecraft's AbstractMinecartEntity (net.minecraft.entity.vehicle.AbstractMinecartEntity).
package net.minecraft;

/** Base of the minecarts. */
public abstract class class_1688 extends class_1297 {
	protected class_1688(class_1299<?> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	/**
	 * Saves nothing; vanilla saves any custom display block.
	 */
	@Override
	protected void method_5652(class_2487 nbt) {
	}

	@Override
	protected void method_5749(class_2487 nbt) {
	}
}
