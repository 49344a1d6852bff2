// Stand-in for Minecraft's RegistryEntry (net.minecraft.registry.entry.RegistryEntry).
package net.minecraft;

import java.util.Optional;

/** A value, either registered (Reference: key + registry, answers tags) or direct. */
public interface class_6880<T> {
	static <T> class_6880<T> of(T value) {
		return new class_6881<>(value);
	}

	T value();

	boolean method_40220(class_6862<T> tag);

	boolean method_40225(class_5321<T> key);

	Optional<class_5321<T>> method_40230();

	/** Stand-in for RegistryEntry.Reference: an entry registered under a key. */
	final class class_6883<T> implements class_6880<T> {
		private final class_2378<T> registry;
		private final class_5321<T> key;
		private final T value;

		public class_6883(class_2378<T> registry, class_5321<T> key, T value) {
			this.registry = registry;
			this.key = key;
			this.value = value;
		}

		public class_5321<T> registryKey() {
			return this.key;
		}

		@Override
		public T value() {
			return this.value;
		}

		@Override
		public boolean method_40220(class_6862<T> tag) {
			return this.registry.isInTag(tag, this.value);
		}

		@Override
		public boolean method_40225(class_5321<T> key) {
			return this.key == key;
		}

		@Override
		public Optional<class_5321<T>> method_40230() {
			return Optional.of(this.key);
		}

		@Override
		public String toString() {
			return "Reference{" + this.key + "=" + this.value + "}";
		}
	}

	/** Stand-in for RegistryEntry.Direct: an unregistered value (no key, no tags). */
	record class_6881<T>(T value) implements class_6880<T> {
		@Override
		public boolean method_40220(class_6862<T> tag) {
			return false;
		}

		@Override
		public boolean method_40225(class_5321<T> key) {
			return false;
		}

		@Override
		public Optional<class_5321<T>> method_40230() {
			return Optional.empty();
		}
	}
}
