// Stand-in for Minecraft's TextRenderer (net.minecraft.client.font.TextRenderer).
package net.minecraft;

/** Measures text by a plain rule: every character is 6 pixels wide, lines are 9 pixels high. */
public class class_327 {
	public static final int CHAR_WIDTH = 6;
	public final int fontHeight = 9;

	public int method_1727(String text) {
		return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int getWidth(class_2561 text) {
		return this.method_1727(text.getString());
	}
}
