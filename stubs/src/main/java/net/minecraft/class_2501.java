// Stand-in for Minecraft's NbtLongArray (net.minecraft.nbt.NbtLongArray).
package net.minecraft;

import java.util.Arrays;

/** NBT long array element (getters return the backing array, like vanilla). */
public final class class_2501 implements class_2520 {
	private final long[] value;

	public class_2501(long[] value) {
		this.value = value;
	}

	public long[] getLongArray() {
		return this.value;
	}

	public int size() {
		return this.value.length;
	}

	@Override
	public byte getType() {
		return LONG_ARRAY_TYPE;
	}

	@Override
	public class_2520 copy() {
		return new class_2501(this.value.clone());
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2501 other && Arrays.equals(other.value, this.value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.value);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[L;");
		for (int i = 0; i < this.value.length; i++) {
			builder.append(i == 0 ? "" : ",").append(this.value[i]).append("L");
		}
		return builder.append(']').toString();
	}
}
