// Stand-in for Minecraft's Fluid (net.minecraft.fluid.Fluid).
package net.minecraft;

/** A fluid kind; each (fluid, level) pair has one shared {@link class_3610}. */
public abstract class class_3611 {
	private final class_3610[] states = new class_3610[9];

	protected class_3611() {
		for (int level = 0; level <= 8; level++) states[level] = new class_3610(this, level);
	}

	/** The fluid's usual state: level 8 for a fluid, level 0 for the empty fluid. */
	public class_3610 getDefaultState() {
		return states[isEmpty() ? 0 : 8];
	}

	/** The state at the given amount (1..8, clamped). */
	public class_3610 getState(int level) {
		return states[Math.max(isEmpty() ? 0 : 1, Math.min(8, level))];
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isStill(class_3610 state) {
		return false;
	}
}
