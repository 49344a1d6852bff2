// Stand-in for Minecraft's AnvilScreenHandler (net.minecraft.screen.AnvilScreenHandler).
package net.minecraft;

/**
 * The anvil. Enchanting, repairing and renaming are not modelled; without them vanilla yields no
 * result, which is what updateResult computes. Taking the output clears the first input and uses
 * repairItemUsage items of the second (all of it when 0), as in vanilla.
 */
public class class_1706 extends class_4861 {
	private int field_7776;
	private final class_3915 field_7770 = class_3915.create();

	public class_1706(int syncId, class_1661 playerInventory) {
		super(syncId, playerInventory);
		addProperty(this.field_7770);
	}

	public int getLevelCost() {
		return this.field_7770.get();
	}

	/** As vanilla, repairItemUsage is only reset while the first input holds an item (taking the output empties it first). */
	@Override
	public void method_24928() {
		if (!this.input.method_5438(0).method_7960()) {
			this.field_7776 = 0;
		}
		this.output.method_5447(0, class_1799.field_8037);
		this.field_7770.method_17404(0);
		method_7623();
	}

	@Override
	protected void onTakeOutput(class_1657 player, class_1799 stack) {
		this.input.method_5447(0, class_1799.field_8037);
		class_1799 second = this.input.method_5438(1);
		if (this.field_7776 > 0 && !second.method_7960() && second.method_7947() > this.field_7776) {
			second.method_7934(this.field_7776);
			this.input.method_5447(1, second);
		} else {
			this.input.method_5447(1, class_1799.field_8037);
		}
		this.field_7770.method_17404(0);
	}
}
