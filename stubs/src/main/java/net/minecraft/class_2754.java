// Stand-in for Minecraft's EnumProperty (net.minecraft.state.property.EnumProperty).
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** Enum-valued property; a value's text form is its lower-case string form ("north", "y", "bottom"). */
public class class_2754<T extends Enum<T>> extends class_2769<T> {
	private final List<T> values;

	protected class_2754(String name, Class<T> type, Collection<T> values) {
		super(name, type);
		this.values = List.copyOf(values);
	}

	public static <T extends Enum<T>> class_2754<T> of(String name, Class<T> type) {
		return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
	}

	public static <T extends Enum<T>> class_2754<T> of(String name, Class<T> type, Collection<T> values) {
		return new class_2754<>(name, type, values);
	}

	@Override
	public Collection<T> getValues() {
		return values;
	}

	@Override
	public String name(T value) {
		// Lower-cases toString here, whereas vanilla takes each value's StringIdentifiable
		// asString.
		return value.toString().toLowerCase(Locale.ROOT);
	}

	@Override
	public Optional<T> parse(String name) {
		for (T value : values) {
			if (name(value).equals(name)) return Optional.of(value);
		}
		return Optional.empty();
	}
}
