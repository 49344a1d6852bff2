// Stand-in for Minecraft's Inventory (net.minecraft.inventory.Inventory).
package net.minecraft;

/** A fixed number of item stack slots. */
public interface class_1263 {
	int method_5439();

	class_1799 method_5438(int slot);

	void method_5447(int slot, class_1799 stack);

	void method_5431();

	default boolean isEmpty() {
		for (int i = 0; i < method_5439(); i++) {
			if (!method_5438(i).method_7960()) {
				return false;
			}
		}
		return true;
	}

	/** Splits up to amount items off the slot's stack and returns them. */
	default class_1799 removeStack(int slot, int amount) {
		class_1799 stack = method_5438(slot);
		if (stack.method_7960() || amount <= 0) {
			return class_1799.field_8037;
		}
		class_1799 taken = stack.split(amount);
		if (stack.method_7960()) {
			method_5447(slot, class_1799.field_8037);
		}
		method_5431();
		return taken;
	}

	default void clear() {
		for (int i = 0; i < method_5439(); i++) {
			method_5447(i, class_1799.field_8037);
		}
	}
}
