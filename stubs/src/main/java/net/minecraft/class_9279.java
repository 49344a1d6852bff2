// Stand-in for Minecraft's NbtComponent (net.minecraft.component.type.NbtComponent).
package net.minecraft;

/** An immutable wrapper of an NBT compound, used for the custom_data component. */
public final class class_9279 {
	public static final class_9279 DEFAULT = new class_9279(new class_2487());
	private final class_2487 nbt;

	private class_9279(class_2487 nbt) {
		this.nbt = nbt;
	}

	/** Wraps a copy of the compound. */
	public static class_9279 of(class_2487 nbt) {
		return new class_9279(nbt.method_10553());
	}

	/** Sets the component on the stack to a copy of the compound, or removes it when the compound is empty. */
	public static void method_57453(class_9331<class_9279> type, class_1799 stack, class_2487 nbt) {
		if (!nbt.method_33133()) {
			stack.method_57379(type, of(nbt));
		} else {
			stack.remove(type);
		}
	}

	public class_2487 method_57461() {
		return this.nbt.method_10553();
	}

	public boolean isEmpty() {
		return this.nbt.method_33133();
	}

	@Override
	public boolean equals(Object o) {
		return o == this || o instanceof class_9279 other && this.nbt.equals(other.nbt);
	}

	@Override
	public int hashCode() {
		return this.nbt.hashCode();
	}

	@Override
	public String toString() {
		return this.nbt.toString();
	}
}
