// Stand-in for Minecraft's Slot (net.minecraft.screen.slot.Slot).
package net.minecraft;

/** One slot of a screen handler, backed by an index of an inventory. */
public class class_1735 {
	private final int index;
	public final class_1263 inventory;
	public int id;
	public final int x;
	public final int y;

	public class_1735(class_1263 inventory, int index, int x, int y) {
		this.inventory = inventory;
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public int getIndex() {
		return this.index;
	}

	public class_1799 method_7677() {
		return this.inventory.method_5438(this.index);
	}

	public boolean hasStack() {
		return !method_7677().method_7960();
	}

	public void method_53512(class_1799 stack) {
		this.inventory.method_5447(this.index, stack);
		method_7668();
	}

	public void method_7668() {
		this.inventory.method_5431();
	}

	public boolean canInsert(class_1799 stack) {
		return true;
	}

	/** Removes up to amount items from the slot and returns them. */
	public class_1799 takeStack(int amount) {
		return this.inventory.removeStack(this.index, amount);
	}

	public void method_7667(class_1657 player, class_1799 stack) {
		method_7668();
	}
}
