// Stand-in for Minecraft's DataTracker (net.minecraft.entity.data.DataTracker).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Holds an entity's tracked values, one entry per TrackedData id, with dirty flags. */
public class class_2945 {
	private static final Map<Class<?>, Integer> CLASS_TO_LAST_ID = new HashMap<>();
	private final Object trackedEntity;
	private final Entry<?>[] entries;
	private boolean dirty;

	private class_2945(Object trackedEntity, Entry<?>[] entries) {
		this.trackedEntity = trackedEntity;
		this.entries = entries;
	}

	/** Allocates the next id for the class, after every id used by its superclasses. */
	public static synchronized <T> class_2940<T> method_12791(Class<?> entityClass, class_2941<T> dataHandler) {
		int id;
		if (CLASS_TO_LAST_ID.containsKey(entityClass)) {
			id = CLASS_TO_LAST_ID.get(entityClass) + 1;
		} else {
			int last = -1;
			for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass()) {
				if (CLASS_TO_LAST_ID.containsKey(c)) {
					last = CLASS_TO_LAST_ID.get(c);
					break;
				}
			}
			id = last + 1;
		}
		if (id > 254) {
			throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
		}
		CLASS_TO_LAST_ID.put(entityClass, id);
		return new class_2940<>(id, dataHandler);
	}

	@SuppressWarnings("unchecked")
	private <T> Entry<T> getEntry(class_2940<T> key) {
		Entry<?> entry = key.getId() < this.entries.length ? this.entries[key.getId()] : null;
		if (entry == null || entry.data != key) {
			throw new IllegalArgumentException("Unknown data " + key + " for " + this.trackedEntity);
		}
		return (Entry<T>) entry;
	}

	public <T> T method_12789(class_2940<T> data) {
		return getEntry(data).value;
	}

	public <T> void method_12778(class_2940<T> key, T value) {
		Entry<T> entry = getEntry(key);
		// Unlike vanilla, a change fires no onTrackedDataSet callback on the tracked entity; only
		// the dirty flags are set.
		if (!java.util.Objects.equals(entry.value, value)) {
			entry.value = value;
			entry.dirty = true;
			this.dirty = true;
		}
	}

	/** True once any value changed since the last clearDirty(). */
	public boolean isDirty() {
		return this.dirty;
	}

	public void clearDirty() {
		this.dirty = false;
		for (Entry<?> entry : this.entries) {
			entry.dirty = false;
		}
	}

	/**
	 * Unlike vanilla's entry, no initial value is kept, so a value cannot be checked against its
	 * default.
	 */
	private static final class Entry<T> {
		final class_2940<T> data;
		T value;
		boolean dirty;

		Entry(class_2940<T> data, T value) {
			this.data = data;
			this.value = value;
		}
	}

	/** Collects the default value of every tracked key before the tracker is built. */
	public static class class_9222 {
		private final Object entity;
		private final Entry<?>[] entries;

		public class_9222(Object entity) {
			this.entity = entity;
			this.entries = new Entry<?>[CLASS_TO_LAST_ID.getOrDefault(entity.getClass(), lastIdOfSuperclasses(entity.getClass())) + 1];
		}

		private static int lastIdOfSuperclasses(Class<?> c) {
			for (Class<?> k = c.getSuperclass(); k != null; k = k.getSuperclass()) {
				if (CLASS_TO_LAST_ID.containsKey(k)) {
					return CLASS_TO_LAST_ID.get(k);
				}
			}
			return -1;
		}

		public <T> class_9222 method_56912(class_2940<T> data, T value) {
			int id = data.getId();
			if (id >= this.entries.length) {
				throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + this.entries.length + ")");
			}
			if (this.entries[id] != null) {
				throw new IllegalArgumentException("Duplicate id value for " + id + "!");
			}
			this.entries[id] = new Entry<>(data, data.getType().copy(value));
			return this;
		}

		public class_2945 build() {
			for (int i = 0; i < this.entries.length; i++) {
				if (this.entries[i] == null) {
					throw new IllegalStateException("Entity " + this.entity.getClass() + " has not defined synched data value " + i);
				}
			}
			return new class_2945(this.entity, this.entries);
		}
	}
}
