// Stand-in for Minecraft's TypedActionResult (net.minecraft.util.TypedActionResult).
package net.minecraft;

/** An ActionResult together with a value. */
public class class_1271<T> {
	private final class_1269 result;
	private final T value;

	public class_1271(class_1269 result, T value) {
		this.result = result;
		this.value = value;
	}

	public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
		return new class_1271<>(swingHand ? class_1269.field_5812 : class_1269.CONSUME, value);
	}

	public static <T> class_1271<T> method_22430(T value) {
		return new class_1271<>(class_1269.field_5811, value);
	}

	public static <T> class_1271<T> method_22431(T value) {
		return new class_1271<>(class_1269.field_5814, value);
	}

	public class_1269 getResult() {
		return this.result;
	}

	public T getValue() {
		return this.value;
	}
}
