// Stand-in for Minecraft's SimpleRegistry (net.minecraft.registry.SimpleRegistry).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/** Map-backed registry; iterates in registration order. */
public class class_2370<T> implements class_2378<T> {
	private final class_5321<? extends class_2378<T>> key;
	private final List<class_6880.class_6883<T>> entries = new ArrayList<>();
	private final Map<class_2960, class_6880.class_6883<T>> idToEntry = new LinkedHashMap<>();
	private final Map<T, class_6880.class_6883<T>> valueToEntry = new IdentityHashMap<>();
	private final Map<class_6862<T>, Set<T>> tags = new HashMap<>();

	public class_2370(class_5321<? extends class_2378<T>> key) {
		this.key = key;
	}

	@Override
	public class_5321<? extends class_2378<T>> getKey() {
		return this.key;
	}

	@Override
	public synchronized class_6880.class_6883<T> add(class_5321<T> key, T value) {
		// Unlike vanilla, which also rejects null arguments and any add after the registry is
		// frozen, this stub checks only for duplicate ids and values.
		if (this.idToEntry.containsKey(key.method_29177())) {
			throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
		}
		if (this.valueToEntry.containsKey(value)) {
			throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
		}
		class_6880.class_6883<T> entry = new class_6880.class_6883<>(this, key, value);
		this.entries.add(entry);
		this.idToEntry.put(key.method_29177(), entry);
		this.valueToEntry.put(value, entry);
		return entry;
	}

	/** Lets the game's registries fill themselves before the first lookup by id. */
	protected void beforeLookup() {
		class_7923.bootstrap();
	}

	@Nullable
	@Override
	public class_2960 method_10221(T value) {
		class_6880.class_6883<T> entry = this.valueToEntry.get(value);
		return entry == null ? null : entry.registryKey().method_29177();
	}

	@Nullable
	@Override
	public T method_10223(@Nullable class_2960 id) {
		beforeLookup();
		class_6880.class_6883<T> entry = id == null ? null : this.idToEntry.get(id);
		return entry == null ? null : entry.value();
	}

	@Override
	public boolean method_10250(class_2960 id) {
		beforeLookup();
		return this.idToEntry.containsKey(id);
	}

	@Override
	public Optional<class_5321<T>> getKey(T value) {
		return Optional.ofNullable(this.valueToEntry.get(value)).map(class_6880.class_6883::registryKey);
	}

	@Override
	public Optional<class_6880.class_6883<T>> getEntry(class_5321<T> key) {
		beforeLookup();
		return Optional.ofNullable(this.idToEntry.get(key.method_29177()));
	}

	@Override
	public class_6880<T> method_47983(T value) {
		class_6880.class_6883<T> entry = this.valueToEntry.get(value);
		return entry != null ? entry : class_6880.of(value);
	}

	@Override
	public Iterator<T> iterator() {
		beforeLookup();
		return this.entries.stream().map(class_6880.class_6883::value).iterator();
	}

	@Override
	public class_7225.class_7226<T> getReadOnlyWrapper() {
		return new class_7225.class_7226<>() {
			@Override
			public Optional<class_6880.class_6883<T>> getOptional(class_5321<T> key) {
				return class_2370.this.getEntry(key);
			}
		};
	}

	@Override
	public synchronized void bindTag(class_6862<T> tag, T value) {
		this.tags.computeIfAbsent(tag, t -> Collections.newSetFromMap(new IdentityHashMap<>())).add(value);
	}

	@Override
	public boolean isInTag(class_6862<T> tag, T value) {
		Set<T> members = this.tags.get(tag);
		return members != null && members.contains(value);
	}

	@Override
	public String toString() {
		return "Registry[" + this.key + "]";
	}
}
