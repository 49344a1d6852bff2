// Stand-in for Minecraft's NbtByte (net.minecraft.nbt.NbtByte).
package net.minecraft;

/** Immutable byte NBT element. */
public final class class_2481 extends class_2514 {
	private final byte value;

	private class_2481(byte value) {
		this.value = value;
	}

	/**
	 * Both factories allocate anew; vanilla returns one cached instance per byte value.
	 */
	public static class_2481 of(boolean value) {
		return new class_2481((byte) (value ? 1 : 0));
	}

	public static class_2481 of(byte value) {
		return new class_2481(value);
	}

	@Override
	public byte getType() {
		return BYTE_TYPE;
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
		return this == o || o instanceof class_2481 other && other.value == this.value;
	}

	@Override
	public int hashCode() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.value + "b";
	}
}
