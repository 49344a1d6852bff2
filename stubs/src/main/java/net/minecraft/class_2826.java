// Stand-in for Minecraft's ChunkSection (net.minecraft.world.chunk.ChunkSection).
package net.minecraft;

import java.util.Arrays;
import java.util.function.Predicate;

/** A 16x16x16 cube of block states, indexed y, z, x as in vanilla. */
public class class_2826 {
	private final class_2680[] states = new class_2680[4096];
	private short nonEmptyBlockCount;

	/** A section filled with air. */
	public class_2826() {
		Arrays.fill(states, class_2246.field_10124.method_9564());
	}

	private static int index(int x, int y, int z) {
		return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
	}

	public class_2680 method_12254(int x, int y, int z) {
		return states[index(x, y, z)];
	}

	/** Sets a state and returns the previous one. */
	public class_2680 method_16675(int x, int y, int z, class_2680 state) {
		int i = index(x, y, z);
		class_2680 old = states[i];
		states[i] = state;
		if (!old.method_26215()) {
			nonEmptyBlockCount--;
		}
		if (!state.method_26215()) {
			nonEmptyBlockCount++;
		}
		return old;
	}

	/** True when the section holds only air. */
	public boolean method_38292() {
		return nonEmptyBlockCount == 0;
	}

	public boolean method_19523(Predicate<class_2680> predicate) {
		for (class_2680 state : states) {
			if (predicate.test(state)) {
				return true;
			}
		}
		return false;
	}

	/** Recounts the non-air blocks. */
	public void method_12253() {
		short count = 0;
		for (class_2680 state : states) {
			if (!state.method_26215()) {
				count++;
			}
		}
		nonEmptyBlockCount = count;
	}
}
