// Stand-in for Minecraft's NbtDouble (net.minecraft.nbt.NbtDouble).
package net.minecraft;

/** Immutable double NBT element. */
public final class class_2489 extends class_2514 {
	private final double value;

	private class_2489(double value) {
		this.value = value;
	}

	public static class_2489 of(double value) {
		return new class_2489(value);
	}

	@Override
	public byte getType() {
		return DOUBLE_TYPE;
	}

	@Override
	public long longValue() {
		// intValue wraps this long, so 3e9 gives -1294967296 here; vanilla floors straight to int
		// and saturates at 2147483647.
		return (long) Math.floor(this.value);
	}

	@Override
	public double doubleValue() {
		return this.value;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2489 other && Double.compare(other.value, this.value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(this.value);
	}

	@Override
	public String toString() {
		return this.value + "d";
	}
}
