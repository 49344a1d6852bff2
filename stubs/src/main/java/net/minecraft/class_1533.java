// Stand-in for Minecraft's ItemFrameEntity (net.minecraft.entity.decoration.ItemFrameEntity).
package net.minecraft;

/** An item frame holding one item stack. */
public class class_1533 extends class_1297 {
	private class_1799 heldStack = class_1799.field_8037;
	private int rotation;

	public class_1533(class_1299<? extends class_1533> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	public class_1799 method_6940() {
		return this.heldStack;
	}

	public void method_6935(class_1799 stack) {
		this.heldStack = stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
		if (!this.heldStack.method_7960()) {
			this.heldStack.method_7939(1);
		}
	}

	public int getRotation() {
		return this.rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = Math.floorMod(rotation, 8);
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		if (!this.heldStack.method_7960()) {
			nbt.method_10566("Item", this.heldStack.toNbt());
		}
		// Vanilla also saves the facing, the drop chance, and the invisible and fixed flags, which
		// this stub lacks.
		nbt.method_10569("ItemRotation", this.rotation);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		this.heldStack = nbt.method_10573("Item", class_2520.COMPOUND_TYPE) ? class_1799.fromNbt(nbt.method_10562("Item")) : class_1799.field_8037;
		this.rotation = Math.floorMod(nbt.method_10550("ItemRotation"), 8);
	}
}
