// Stand-in for Minecraft's NbtIntArray (net.minecraft.nbt.NbtIntArray).
package net.minecraft;

import java.util.Arrays;

/** NBT int array element (getters return the backing array, like vanilla). */
public final class class_2495 implements class_2520 {
	private final int[] value;

	public class_2495(int[] value) {
		this.value = value;
	}

	public int[] getIntArray() {
		return this.value;
	}

	public int size() {
		return this.value.length;
	}

	@Override
	public byte getType() {
		return INT_ARRAY_TYPE;
	}

	@Override
	public class_2520 copy() {
		return new class_2495(this.value.clone());
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2495 other && Arrays.equals(other.value, this.value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.value);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[I;");
		for (int i = 0; i < this.value.length; i++) {
			builder.append(i == 0 ? "" : ",").append(this.value[i]).append("");
		}
		return builder.append(']').toString();
	}
}
