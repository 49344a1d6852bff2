// Stand-in for Minecraft's AbstractNbtNumber (net.minecraft.nbt.AbstractNbtNumber).
package net.minecraft;

/** A numeric NBT element, readable as any primitive. */
public abstract class class_2514 implements class_2520 {
	public abstract long longValue();

	public abstract double doubleValue();

	public int intValue() {
		return (int) longValue();
	}

	public byte byteValue() {
		return (byte) longValue();
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	@Override
	public class_2520 copy() {
		return this;
	}
}
