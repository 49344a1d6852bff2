// Stand-in for Minecraft's Text (net.minecraft.text.Text).
package net.minecraft;

import java.util.List;

/** Chat text: literal or translatable content plus siblings; getString() gives the plain string. */
public interface class_2561 {
	static class_5250 method_43470(String string) {
		return new class_5250(string, null, new Object[0]);
	}

	static class_5250 method_43471(String key) {
		return new class_5250(null, key, new Object[0]);
	}

	static class_5250 translatable(String key, Object... args) {
		return new class_5250(null, key, args);
	}

	/** The literal string, or the translation key (with args appended plainly) of this node only. */
	String getContentString();

	List<class_2561> getSiblings();

	default String getString() {
		StringBuilder builder = new StringBuilder(getContentString());
		for (class_2561 sibling : getSiblings()) {
			builder.append(sibling.getString());
		}
		return builder.toString();
	}
}
