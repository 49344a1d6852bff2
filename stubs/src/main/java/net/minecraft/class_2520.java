// Stand-in for Minecraft's NbtElement (net.minecraft.nbt.NbtElement).
package net.minecraft;

/** An NBT value; type ids are the vanilla ones. */
public interface class_2520 {
	byte END_TYPE = 0;
	byte BYTE_TYPE = 1;
	byte SHORT_TYPE = 2;
	byte INT_TYPE = 3;
	byte LONG_TYPE = 4;
	byte FLOAT_TYPE = 5;
	byte DOUBLE_TYPE = 6;
	byte BYTE_ARRAY_TYPE = 7;
	byte STRING_TYPE = 8;
	byte LIST_TYPE = 9;
	byte COMPOUND_TYPE = 10;
	byte INT_ARRAY_TYPE = 11;
	byte LONG_ARRAY_TYPE = 12;
	/** Matches any numeric type in NbtCompound.contains(key, type). */
	int NUMBER_TYPE = 99;

	byte getType();

	class_2520 copy();

	/** The plain string value (strings unquoted, other elements as SNBT). */
	default String asString() {
		return toString();
	}
}
