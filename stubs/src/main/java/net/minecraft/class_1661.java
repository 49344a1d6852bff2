// Stand-in for Minecraft's PlayerInventory (net.minecraft.entity.player.PlayerInventory).
package net.minecraft;

import java.util.List;

/** A player's 36 main slots (0-8 hotbar), 4 armor slots (feet to head) and 1 offhand slot, in vanilla slot order. */
public class class_1661 implements class_1263, class_1275 {
	public static final int MAIN_SIZE = 36;
	public static final int OFF_HAND_SLOT = 40;
	public final class_2371<class_1799> main = class_2371.method_10213(MAIN_SIZE, class_1799.field_8037);
	public final class_2371<class_1799> armor = class_2371.method_10213(4, class_1799.field_8037);
	public final class_2371<class_1799> offHand = class_2371.method_10213(1, class_1799.field_8037);
	private final List<class_2371<class_1799>> combinedInventory = List.of(this.main, this.armor, this.offHand);
	public int selectedSlot;
	public final class_1657 player;
	private int changeCount;

	public class_1661(class_1657 player) {
		this.player = player;
	}

	public class_1799 getMainHandStack() {
		return this.selectedSlot >= 0 && this.selectedSlot < 9 ? this.main.get(this.selectedSlot) : class_1799.field_8037;
	}

	@Override
	public int method_5439() {
		return this.main.size() + this.armor.size() + this.offHand.size();
	}

	@Override
	public class_1799 method_5438(int slot) {
		for (class_2371<class_1799> list : this.combinedInventory) {
			if (slot < list.size()) {
				return list.get(slot);
			}
			slot -= list.size();
		}
		return class_1799.field_8037;
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		for (class_2371<class_1799> list : this.combinedInventory) {
			if (slot < list.size()) {
				list.set(slot, stack);
				return;
			}
			slot -= list.size();
		}
	}

	@Override
	public void method_5431() {
		this.changeCount++;
	}

	public int getChangeCount() {
		return this.changeCount;
	}

	/** Merges the stack into matching main slots, then into the first empty one; returns true if all of it fit. */
	public boolean insertStack(class_1799 stack) {
		if (stack.method_7960()) {
			return false;
		}
		// Only main slots are merged, in index order; vanilla's insertStack tries the selected
		// hotbar slot and then the offhand before the other main slots.
		for (int i = 0; i < this.main.size() && !stack.method_7960(); i++) {
			class_1799 existing = this.main.get(i);
			if (!existing.method_7960() && class_1799.areItemsAndComponentsEqual(existing, stack)) {
				int moved = Math.min(stack.method_7947(), existing.getMaxCount() - existing.method_7947());
				if (moved > 0) {
					existing.increment(moved);
					stack.method_7934(moved);
				}
			}
		}
		for (int i = 0; i < this.main.size() && !stack.method_7960(); i++) {
			if (this.main.get(i).method_7960()) {
				this.main.set(i, stack.method_7972());
				stack.method_7939(0);
			}
		}
		method_5431();
		return stack.method_7960();
	}

	@Override
	public class_2561 method_5477() {
		return class_2561.method_43471("container.inventory");
	}

	/** Saves non-empty slots with vanilla slot bytes: main 0-35, armor 100-103, offhand -106. */
	public class_2499 writeNbt(class_2499 list) {
		write(list, this.main, 0);
		write(list, this.armor, 100);
		write(list, this.offHand, 150);
		return list;
	}

	private static void write(class_2499 list, class_2371<class_1799> stacks, int offset) {
		for (int i = 0; i < stacks.size(); i++) {
			if (!stacks.get(i).method_7960()) {
				class_2487 item = stacks.get(i).toNbt();
				item.method_10566("Slot", class_2481.of((byte) (i + offset)));
				list.add(item);
			}
		}
	}

	public void readNbt(class_2499 list) {
		this.main.clear();
		this.armor.clear();
		this.offHand.clear();
		for (int i = 0; i < list.size(); i++) {
			class_2487 item = list.method_10602(i);
			int slot = item.getByte("Slot") & 255;
			class_1799 stack = class_1799.fromNbt(item);
			if (slot < this.main.size()) {
				this.main.set(slot, stack);
			} else if (slot >= 100 && slot < this.armor.size() + 100) {
				this.armor.set(slot - 100, stack);
			} else if (slot >= 150 && slot < this.offHand.size() + 150) {
				this.offHand.set(slot - 150, stack);
			}
		}
	}
}
