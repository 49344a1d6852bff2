// Stand-in for Minecraft's TrackedDataHandlerRegistry (net.minecraft.entity.data.TrackedDataHandlerRegistry).
package net.minecraft;

/** The tracked-data value types in use. */
public final class class_2943 {
	/**
	 * Unlike vanilla, these handlers carry no packet codec.
	 */
	public static final class_2941<Byte> BYTE = new class_2941<>() {};
	public static final class_2941<Integer> field_13327 = new class_2941<>() {};
	public static final class_2941<Float> FLOAT = new class_2941<>() {};
	public static final class_2941<String> field_13326 = new class_2941<>() {};
	public static final class_2941<Boolean> field_13323 = new class_2941<>() {};
	public static final class_2941<class_4050> ENTITY_POSE = new class_2941<>() {};

	private class_2943() {
	}
}
