// Stand-in for Minecraft's ForgingScreenHandler (net.minecraft.screen.ForgingScreenHandler).
package net.minecraft;

/** Two input slots (0, 1) and an output slot (2) before the player's slots; input changes recompute the output. */
public abstract class class_4861 extends class_1703 {
	protected final class_1277 input = new class_1277(2);
	protected final class_1277 output = new class_1277(1);
	protected final class_1657 player;

	protected class_4861(int syncId, class_1661 playerInventory) {
		super(syncId);
		this.player = playerInventory.player;
		this.input.addListener(() -> onContentChanged(this.input));
		addSlot(new class_1735(this.input, 0, 27, 47));
		addSlot(new class_1735(this.input, 1, 76, 47));
		// Unlike vanilla's output slot, nothing here checks whether the player may take the
		// result.
		addSlot(new class_1735(this.output, 0, 134, 47) {
			@Override
			public boolean canInsert(class_1799 stack) {
				return false;
			}

			@Override
			public void method_7667(class_1657 player, class_1799 stack) {
				onTakeOutput(player, stack);
			}
		});
		addPlayerSlots(playerInventory);
	}

	public abstract void method_24928();

	protected abstract void onTakeOutput(class_1657 player, class_1799 stack);

	@Override
	public void onContentChanged(class_1263 inventory) {
		super.onContentChanged(inventory);
		if (inventory == this.input) {
			method_24928();
		}
	}
}
