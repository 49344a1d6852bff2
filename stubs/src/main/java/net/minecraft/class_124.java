// Stand-in for Minecraft's Formatting (net.minecraft.util.Formatting).
package net.minecraft;

/** Chat formatting codes (the ones the mod uses). */
public enum class_124 {
	field_1080('7'),
	field_1075('b');

	private final char code;

	class_124(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + this.code;
	}
}
