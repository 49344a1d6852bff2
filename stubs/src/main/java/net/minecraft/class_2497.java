// Stand-in for Minecraft's NbtInt (net.minecraft.nbt.NbtInt).
package net.minecraft;

/** Immutable int NBT element. */
public final class class_2497 extends class_2514 {
	private final int value;

	private class_2497(int value) {
		this.value = value;
	}

	/**
	 * Always allocates; vanilla returns cached instances for small values, so identity comparisons
	 * differ.
	 */
	public static class_2497 of(int value) {
		return new class_2497(value);
	}

	@Override
	public byte getType() {
		return INT_TYPE;
	}

	@Override
	public long longValue() {
		return this.value;
	}

	@Override
	public double doubleValue() {
		return this.value;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2497 other && other.value == this.value;
	}

	@Override
	public int hashCode() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.value + "";
	}
}
