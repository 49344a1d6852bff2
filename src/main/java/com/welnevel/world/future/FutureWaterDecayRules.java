package com.welnevel.world.future;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Decides where a wooden water path, such as a dock or a bridge, has rotted away and left the
 * water it stood in. Only the resulting state is computed; callers do the writing.
 */
public final class FutureWaterDecayRules {
	private FutureWaterDecayRules() {
	}

	/**
	 * Planks, wooden slabs, wooden stairs and wooden fences, the blocks docks and bridges are built
	 * from. Only the state is checked, so this also works as a palette test.
	 */
	public static boolean isWoodenWaterPath(class_2680 state) {
		return state.method_26164(class_3481.field_15471)
			|| state.method_26164(class_3481.field_15468)
			|| state.method_26164(class_3481.field_15502)
			|| state.method_26164(class_3481.field_17619);
	}

	/**
	 * A wooden water path that is waterlogged, or that has a field_10382 source on any of its six
	 * sides, becomes field_10382's default state. Any other state is returned unchanged. This
	 * version reads the world, so the neighbours may lie in another chunk.
	 */
	public static class_2680 transform(class_3218 world, class_2338 pos, class_2680 state) {
		if (!isWoodenWaterPath(state)) {
			return state;
		}
		if (isWaterlogged(state)) {
			return class_2246.field_10382.method_9564();
		}

		for (class_2350 direction : class_2350.values()) {
			if (isWaterSource(world.method_8320(pos.method_10093(direction)))) {
				return class_2246.field_10382.method_9564();
			}
		}
		return state;
	}

	/**
	 * Same rule, reading only this chunk's blocks. A neighbour outside the chunk's X/Z or height
	 * range (bottom inclusive, top exclusive) never counts as water.
	 */
	public static class_2680 transform(class_2818 chunk, class_2338 pos, class_2680 state) {
		if (!isWoodenWaterPath(state)) {
			return state;
		}
		if (isWaterlogged(state)) {
			return class_2246.field_10382.method_9564();
		}

		for (class_2350 direction : class_2350.values()) {
			class_2338 neighbor = pos.method_10093(direction);
			if (neighbor.method_10263() >> 4 != chunk.method_12004().field_9181
				|| neighbor.method_10260() >> 4 != chunk.method_12004().field_9180
				|| neighbor.method_10264() < chunk.method_31607()
				|| neighbor.method_10264() >= chunk.method_31600()) {
				continue;
			}

			if (isWaterSource(chunk.method_8320(neighbor))) {
				return class_2246.field_10382.method_9564();
			}
		}
		return state;
	}

	private static boolean isWaterlogged(class_2680 state) {
		return state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508);
	}

	/**
	 * The same test the ruin rules use when they count water around a removed block.
	 */
	private static boolean isWaterSource(class_2680 state) {
		return state.method_27852(class_2246.field_10382) && state.method_26227().method_15771();
	}
}
