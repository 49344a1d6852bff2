// Stand-in for Minecraft's NbtFloat (net.minecraft.nbt.NbtFloat).
package net.minecraft;

/** Immutable float NBT element. */
public final class class_2494 extends class_2514 {
	private final float value;

	private class_2494(float value) {
		this.value = value;
	}

	public static class_2494 of(float value) {
		return new class_2494(value);
	}

	@Override
	public byte getType() {
		return FLOAT_TYPE;
	}

	@Override
	public long longValue() {
		// intValue truncates through this, so -1.5f gives -1 here; vanilla floors the float and
		// gives -2.
		return (long) this.value;
	}

	@Override
	public double doubleValue() {
		return this.value;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2494 other && Float.compare(other.value, this.value) == 0;
	}

	@Override
	public int hashCode() {
		return Float.hashCode(this.value);
	}

	@Override
	public String toString() {
		return this.value + "f";
	}
}
