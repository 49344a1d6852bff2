// Stand-in for Minecraft's NbtLong (net.minecraft.nbt.NbtLong).
package net.minecraft;

/** Immutable long NBT element. */
public final class class_2503 extends class_2514 {
	private final long value;

	private class_2503(long value) {
		this.value = value;
	}

	/**
	 * Always allocates; vanilla returns cached instances for small values, so identity comparisons
	 * differ.
	 */
	public static class_2503 of(long value) {
		return new class_2503(value);
	}

	@Override
	public byte getType() {
		return LONG_TYPE;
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
		return this == o || o instanceof class_2503 other && other.value == this.value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.value);
	}

	@Override
	public String toString() {
		return this.value + "L";
	}
}
