// Stand-in for Minecraft's NbtByteArray (net.minecraft.nbt.NbtByteArray).
package net.minecraft;

import java.util.Arrays;

/** NBT byte array element (getters return the backing array, like vanilla). */
public final class class_2479 implements class_2520 {
	private final byte[] value;

	public class_2479(byte[] value) {
		this.value = value;
	}

	public byte[] getByteArray() {
		return this.value;
	}

	public int size() {
		return this.value.length;
	}

	@Override
	public byte getType() {
		return BYTE_ARRAY_TYPE;
	}

	@Override
	public class_2520 copy() {
		return new class_2479(this.value.clone());
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2479 other && Arrays.equals(other.value, this.value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.value);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[B;");
		for (int i = 0; i < this.value.length; i++) {
			builder.append(i == 0 ? "" : ",").append(this.value[i]).append("B");
		}
		return builder.append(']').toString();
	}
}
