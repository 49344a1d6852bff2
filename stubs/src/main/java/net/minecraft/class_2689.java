// Stand-in for Minecraft's StateManager (net.minecraft.state.StateManager).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds an owner's properties and interns its states lazily (one object per value combination). */
public class class_2689<O, S> {
	/** Builds a state object for the given owner, values and manager. */
	public interface Factory<O, S> {
		S create(O owner, Map<class_2769<?>, Comparable<?>> entries, class_2689<O, S> manager);
	}

	private final O owner;
	private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();
	private final Factory<O, S> factory;
	private final Map<Map<class_2769<?>, Comparable<?>>, S> states = new ConcurrentHashMap<>();
	private final S baseState;

	public class_2689(O owner, List<class_2769<?>> properties, Factory<O, S> factory) {
		this.owner = owner;
		this.factory = factory;
		Map<class_2769<?>, Comparable<?>> base = new LinkedHashMap<>();
		for (class_2769<?> property : properties) {
			if (this.properties.put(property.getName(), property) != null) {
				throw new IllegalArgumentException(owner + " has property " + property.getName() + " twice");
			}
			base.put(property, property.getDefaultValue());
		}
		this.baseState = intern(base);
	}

	/** The state with every property at its property default (the owner may pick another default). */
	public S getBaseState() {
		return baseState;
	}

	S intern(Map<class_2769<?>, Comparable<?>> entries) {
		S existing = states.get(entries);
		if (existing != null) return existing;
		Map<class_2769<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
		return states.computeIfAbsent(key, k -> factory.create(owner, k, this));
	}
}
