// Stand-in for Minecraft's Heightmap (net.minecraft.world.Heightmap).
package net.minecraft;

import java.util.Set;
import java.util.function.Predicate;

/** Per-column top Y (one above the highest matching block) of one chunk, for one heightmap type. */
public class class_2902 {
	private final class_2791 chunk;
	private final class_2903 type;
	private final int[] heights = new int[256];

	public class_2902(class_2791 chunk, class_2903 type) {
		this.chunk = chunk;
		this.type = type;
		java.util.Arrays.fill(heights, chunk.method_31607());
	}

	/** Recomputes the given heightmaps of the chunk from its blocks. */
	public static void method_16684(class_2791 chunk, Set<class_2903> types) {
		for (class_2903 type : types) {
			if (chunk.method_39295(type)) {
				chunk.getHeightmap(type).recompute();
			} else {
				chunk.getHeightmap(type);
			}
		}
	}

	/** Scans every column from the top down. */
	public void recompute() {
		for (int x = 0; x < 16; x++) {
			for (int z = 0; z < 16; z++) {
				recomputeColumn(x, z);
			}
		}
	}

	private void recomputeColumn(int x, int z) {
		class_2338.class_2339 pos = new class_2338.class_2339();
		int bottom = chunk.method_31607();
		int startX = chunk.method_12004().method_8326();
		int startZ = chunk.method_12004().method_8328();
		for (int y = chunk.method_31600() - 1; y >= bottom; y--) {
			pos.method_10103(startX + x, y, startZ + z);
			if (type.blockPredicate().test(chunk.method_8320(pos))) {
				heights[x + z * 16] = y + 1;
				return;
			}
		}
		heights[x + z * 16] = bottom;
	}

	/** Updates one column after a block write at local x/z and world y. */
	public void trackUpdate(int x, int y, int z, class_2680 state) {
		int current = heights[x + z * 16];
		if (y + 1 <= current - 2) {
			return;
		}
		if (type.blockPredicate().test(state)) {
			if (y >= current) {
				heights[x + z * 16] = y + 1;
			}
		} else if (current - 1 == y) {
			recomputeColumn(x, z);
		}
	}

	public int get(int x, int z) {
		return heights[(x & 15) + (z & 15) * 16];
	}

	public void set(int x, int z, int height) {
		heights[(x & 15) + (z & 15) * 16] = height;
	}

	/** The vanilla heightmap types with the predicate each one tracks. */
	public enum class_2903 {
		field_13202(state -> !state.method_26215()),
		field_13200(class_2903::blocksMovement),
		field_13197(state -> blocksMovement(state) || !state.method_26227().method_15769()),
		field_13203(state -> (blocksMovement(state) || !state.method_26227().method_15769())
				&& !state.method_26164(class_3481.field_15503));

		private final Predicate<class_2680> blockPredicate;

		class_2903(Predicate<class_2680> blockPredicate) {
			this.blockPredicate = blockPredicate;
		}

		public Predicate<class_2680> blockPredicate() {
			return blockPredicate;
		}

		/** Solid enough to stand on: not air and not replaceable (fluids, grass, snow cover). */
		private static boolean blocksMovement(class_2680 state) {
			return !state.method_26215() && !state.method_45474();
		}
	}
}
