// Stand-in for Minecraft's BlockItem (net.minecraft.item.BlockItem).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** An item that places its block when used on a block. */
public class class_1747 extends class_1792 {
	static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();
	private final class_2248 block;

	public class_1747(class_2248 block, class_1792.class_1793 settings) {
		super(settings);
		this.block = block;
		BLOCK_ITEMS.putIfAbsent(block, this);
	}

	public class_2248 getBlock() {
		return this.block;
	}

	/**
	 * Places the default state at the clicked block when it is replaceable, else next to it on the
	 * clicked side; calls the block's onPlaced and uses up one item unless the player is creative.
	 */
	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1937 world = context.getWorld();
		class_2338 pos = context.method_8037();
		if (!world.method_8320(pos).method_45474()) {
			pos = pos.method_10093(context.method_8038());
		}
		class_2680 state = this.block.method_9564();
		if (!world.method_8320(pos).method_45474() || !state.method_26184(world, pos)) {
			return class_1269.field_5814;
		}
		if (!world.method_8652(pos, state, 11)) {
			return class_1269.field_5814;
		}
		class_1657 player = context.method_8036();
		class_1799 stack = context.getStack();
		this.block.method_9567(world, pos, world.method_8320(pos), player, stack);
		if (player == null || !player.method_7337()) {
			stack.method_7934(1);
		}
		return class_1269.field_5812;
	}

	@Override
	public String getTranslationKey() {
		class_2960 id = class_7923.field_41175.method_10221(this.block);
		return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
	}
}
