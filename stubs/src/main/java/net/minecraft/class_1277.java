// Stand-in for Minecraft's SimpleInventory (net.minecraft.inventory.SimpleInventory).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A plain list-backed inventory that notifies listeners when marked dirty. */
public class class_1277 implements class_1263 {
	private final class_2371<class_1799> heldStacks;
	private final List<Runnable> listeners = new ArrayList<>();

	public class_1277(int size) {
		this.heldStacks = class_2371.method_10213(size, class_1799.field_8037);
	}

	public void addListener(Runnable listener) {
		this.listeners.add(listener);
	}

	@Override
	public int method_5439() {
		return this.heldStacks.size();
	}

	@Override
	public class_1799 method_5438(int slot) {
		return slot >= 0 && slot < this.heldStacks.size() ? this.heldStacks.get(slot) : class_1799.field_8037;
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		// The stack is stored as given, whereas vanilla's setStack also caps its count to the
		// slot's maximum.
		this.heldStacks.set(slot, stack);
		method_5431();
	}

	@Override
	public void method_5431() {
		for (Runnable listener : this.listeners) {
			listener.run();
		}
	}

	/** Saves the non-empty slots as a list of item compounds with a "Slot" byte. */
	public class_2499 toNbtList() {
		class_2499 list = new class_2499();
		for (int i = 0; i < this.heldStacks.size(); i++) {
			class_1799 stack = this.heldStacks.get(i);
			if (!stack.method_7960()) {
				class_2487 item = stack.toNbt();
				item.method_10566("Slot", class_2481.of((byte) i));
				list.add(item);
			}
		}
		return list;
	}

	public void readNbtList(class_2499 list) {
		this.heldStacks.clear();
		for (int i = 0; i < list.size(); i++) {
			class_2487 item = list.method_10602(i);
			// Each stack returns to its saved slot, and out-of-range slots are dropped; vanilla
			// instead re-adds the stacks in order without slot numbers.
			int slot = item.getByte("Slot") & 255;
			if (slot < this.heldStacks.size()) {
				this.heldStacks.set(slot, class_1799.fromNbt(item));
			}
		}
	}
}
