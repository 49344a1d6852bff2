// Stand-in for Minecraft's NbtString (net.minecraft.nbt.NbtString).
package net.minecraft;

/** Immutable string NBT element. */
public final class class_2519 implements class_2520 {
	private final String value;

	private class_2519(String value) {
		this.value = java.util.Objects.requireNonNull(value, "Null string not allowed");
	}

	public static class_2519 method_23256(String value) {
		return new class_2519(value);
	}

	@Override
	public byte getType() {
		return STRING_TYPE;
	}

	@Override
	public class_2520 copy() {
		return this;
	}

	@Override
	public String asString() {
		return this.value;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2519 other && other.value.equals(this.value);
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public String toString() {
		// Always wraps in double quotes; vanilla switches to single quotes when a double quote
		// appears before any single quote.
		return "\"" + this.value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
