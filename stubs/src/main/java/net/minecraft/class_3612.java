// Stand-in for Minecraft's Fluids (net.minecraft.fluid.Fluids).
package net.minecraft;

/**
 * These constants are plain static fields here; vanilla's Fluids registers each fluid in the fluid
 * registry.
 */
public class class_3612 {
	public static final class_3611 EMPTY = new class_3611() {
		@Override
		public boolean isEmpty() {
			return true;
		}
	};
	public static final class_3609 field_15910 = new class_3609(true, () -> class_3612.field_15910, () -> class_3612.field_15909);
	public static final class_3609 field_15909 = new class_3609(false, () -> class_3612.field_15910, () -> class_3612.field_15909);
	public static final class_3609 field_15908 = new class_3609(true, () -> class_3612.field_15908, () -> class_3612.FLOWING_LAVA);
	public static final class_3609 FLOWING_LAVA = new class_3609(false, () -> class_3612.field_15908, () -> class_3612.FLOWING_LAVA);
}
