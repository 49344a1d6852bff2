// Stand-in for Minecraft's Property (net.minecraft.state.property.Property).
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block-state property with a fixed, ordered set of values. */
public abstract class class_2769<T extends Comparable<T>> {
	private final String name;
	private final Class<T> type;

	protected class_2769(String name, Class<T> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	public abstract Collection<T> getValues();

	/** Lower-case text form used in NBT and ids. */
	public abstract String name(T value);

	public abstract Optional<T> parse(String name);

	/** Value of a fresh state of a block that does not set this property itself. */
	public T getDefaultValue() {
		return getValues().iterator().next();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof class_2769<?> other)) return false;
		return name.equals(other.name) && type.equals(other.type) && List.copyOf(getValues()).equals(List.copyOf(other.getValues()));
	}

	@Override
	public int hashCode() {
		return 31 * name.hashCode() + type.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{name=" + name + ", values=" + getValues() + "}";
	}
}
