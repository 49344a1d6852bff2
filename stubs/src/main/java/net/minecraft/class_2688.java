// Stand-in for Minecraft's State (net.minecraft.state.State).
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Immutable owner + property values. States are interned by their {@link class_2689} state
 * manager, so equal states are the same object, as in vanilla.
 */
public abstract class class_2688<O, S> {
	protected final O owner;
	private final Map<class_2769<?>, Comparable<?>> entries;
	private final class_2689<O, S> manager;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries, class_2689<O, S> manager) {
		this.owner = owner;
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
		this.manager = manager;
	}

	public Collection<class_2769<?>> method_28501() {
		return entries.keySet();
	}

	public <T extends Comparable<T>> boolean method_28498(class_2769<T> property) {
		return entries.containsKey(property);
	}

	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		Comparable<?> value = entries.get(property);
		if (value == null) {
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		}
		return property.getType().cast(value);
	}

	public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
		Comparable<?> current = entries.get(property);
		if (current == null) {
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		}
		if (!property.getValues().contains(value)) {
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
		}
		if (current.equals(value)) {
			@SuppressWarnings("unchecked")
			S self = (S) this;
			return self;
		}
		Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(entries);
		next.put(property, value);
		// The new state is built and interned on first request here; vanilla's state manager
		// builds every combination up front, and with() only reads a precomputed table.
		return manager.intern(next);
	}

	@Override
	public String toString() {
		String base = String.valueOf(owner);
		if (entries.isEmpty()) return base;
		return base + entries.entrySet().stream().map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
			.collect(Collectors.joining(",", "[", "]"));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static String nameOf(class_2769 property, Comparable value) {
		return property.name(value);
	}
}
