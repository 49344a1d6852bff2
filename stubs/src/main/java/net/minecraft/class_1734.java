// Stand-in for Minecraft's CraftingResultSlot (net.minecraft.screen.slot.CraftingResultSlot).
package net.minecraft;

/** The output slot of a crafting grid: taking from it runs the item's onCraft and uses up one of each input. */
public class class_1734 extends class_1735 {
	private final class_1263 input;
	private final class_1657 player;

	public class_1734(class_1657 player, class_1263 input, class_1263 inventory, int index, int x, int y) {
		super(inventory, index, x, y);
		this.player = player;
		this.input = input;
	}

	@Override
	public boolean canInsert(class_1799 stack) {
		return false;
	}

	@Override
	public void method_7667(class_1657 player, class_1799 stack) {
		onCrafted(stack);
		for (int i = 0; i < this.input.method_5439(); i++) {
			class_1799 ingredient = this.input.method_5438(i);
			if (!ingredient.method_7960()) {
				this.input.removeStack(i, 1);
			}
		}
		method_7668();
	}

	protected void onCrafted(class_1799 stack) {
		if (stack.method_7947() > 0) {
			stack.method_7909().method_7843(stack, this.player.method_37908());
		}
	}
}
