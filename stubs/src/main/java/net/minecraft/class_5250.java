// Stand-in for Minecraft's MutableText (net.minecraft.text.MutableText).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.Nullable;

/** Text that can be appended to and formatted. */
public class class_5250 implements class_2561 {
	@Nullable
	private final String literal;
	@Nullable
	private final String translationKey;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();
	private final List<class_124> formattings = new ArrayList<>();

	class_5250(@Nullable String literal, @Nullable String translationKey, Object[] args) {
		this.literal = literal;
		this.translationKey = translationKey;
		this.args = args;
	}

	public class_5250 method_10852(class_2561 text) {
		this.siblings.add(text);
		return this;
	}

	public class_5250 method_27692(class_124 formatting) {
		this.formattings.add(formatting);
		return this;
	}

	@Nullable
	public String getTranslationKey() {
		return this.translationKey;
	}

	@Override
	public String getContentString() {
		if (this.literal != null) {
			return this.literal;
		}
		class_2477 language = class_2477.getInstance();
		if (language.hasTranslation(this.translationKey)) {
			Object[] plainArgs = new Object[this.args.length];
			for (int index = 0; index < this.args.length; index++) {
				plainArgs[index] = this.args[index] instanceof class_2561 text ? text.getString() : String.valueOf(this.args[index]);
			}
			// String.format stands in for vanilla's own argument parser, which accepts only %s,
			// %n$s and %%.
			return String.format(language.get(this.translationKey), plainArgs);
		}
		if (this.args.length == 0) {
			return this.translationKey;
		}
		// When there is no translation but there are arguments, the key is followed by each
		// argument after a space, whereas vanilla shows just the key.
		StringBuilder builder = new StringBuilder(this.translationKey);
		for (Object arg : this.args) {
			builder.append(' ').append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
		}
		return builder.toString();
	}

	@Override
	public List<class_2561> getSiblings() {
		return Collections.unmodifiableList(this.siblings);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_5250 t && Objects.equals(this.literal, t.literal)
				&& Objects.equals(this.translationKey, t.translationKey) && Arrays.equals(this.args, t.args)
				&& this.siblings.equals(t.siblings) && this.formattings.equals(t.formattings);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.literal, this.translationKey, Arrays.hashCode(this.args), this.siblings, this.formattings);
	}

	@Override
	public String toString() {
		return getString();
	}
}
