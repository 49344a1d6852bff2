// Stand-in for Minecraft's ItemStack (net.minecraft.item.ItemStack).
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;

/**
 * An item, a count and data components: the item's defaults overlaid with this stack's changes
 * (set values and removed types), saved to NBT in vanilla's {id, count, components} layout.
 */
public final class class_1799 implements class_9322 {
	public static final class_1799 field_8037 = new class_1799();

	@Nullable
	private final class_1792 item;
	private int count;
	private final Map<class_9331<?>, Optional<?>> changes;

	private class_1799() {
		this.item = null;
		this.count = 0;
		this.changes = new LinkedHashMap<>();
	}

	public class_1799(class_1935 item) {
		this(item, 1);
	}

	public class_1799(class_1935 item, int count) {
		this(item.asItem(), count, new LinkedHashMap<>());
	}

	private class_1799(class_1792 item, int count, Map<class_9331<?>, Optional<?>> changes) {
		this.item = item;
		this.count = count;
		this.changes = changes;
	}

	public boolean method_7960() {
		return this == field_8037 || this.item == null || this.item == class_1802.field_8162 || this.count <= 0;
	}

	public class_1792 method_7909() {
		return method_7960() ? class_1802.field_8162 : this.item;
	}

	public boolean method_31574(class_1792 item) {
		return method_7909() == item;
	}

	public int method_7947() {
		return method_7960() ? 0 : this.count;
	}

	public void method_7939(int count) {
		if (this != field_8037) {
			this.count = count;
		}
	}

	public void increment(int amount) {
		method_7939(method_7947() + amount);
	}

	public void method_7934(int amount) {
		increment(-amount);
	}

	public int getMaxCount() {
		return method_57825(class_9334.MAX_STACK_SIZE, 1);
	}

	/** Takes up to amount items off this stack into a new stack. */
	public class_1799 split(int amount) {
		int taken = Math.min(amount, method_7947());
		class_1799 result = copyWithCount(taken);
		method_7934(taken);
		return result;
	}

	public class_1799 method_7972() {
		return method_7960() ? field_8037 : new class_1799(this.item, this.count, new LinkedHashMap<>(this.changes));
	}

	public class_1799 copyWithCount(int count) {
		if (method_7960()) {
			return field_8037;
		}
		class_1799 copy = method_7972();
		copy.method_7939(count);
		return copy;
	}

	public class_2561 getName() {
		return method_7909().method_7864(this);
	}

	// ---- components ----

	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public <T> T method_57824(class_9331<? extends T> type) {
		if (method_7960()) {
			return null;
		}
		Optional<?> change = this.changes.get(type);
		if (change != null) {
			return (T) change.orElse(null);
		}
		return (T) this.item.getComponents().get(type);
	}

	/** Every component this stack has: the item's defaults overlaid with this stack's changes. */
	public Map<class_9331<?>, Object> getComponents() {
		Map<class_9331<?>, Object> all = new LinkedHashMap<>();
		if (method_7960()) {
			return all;
		}
		all.putAll(this.item.getComponents());
		for (Map.Entry<class_9331<?>, Optional<?>> change : this.changes.entrySet()) {
			if (change.getValue().isPresent()) {
				all.put(change.getKey(), change.getValue().get());
			} else {
				all.remove(change.getKey());
			}
		}
		return all;
	}

	/** Sets the component (null removes it) and returns the previous value. */
	@Nullable
	public <T> T method_57379(class_9331<? super T> type, @Nullable T value) {
		@SuppressWarnings("unchecked")
		T previous = (T) method_57824(type);
		if (value == null) {
			remove(type);
			return previous;
		}
		if (this == field_8037) {
			return previous;
		}
		if (Objects.equals(value, this.item.getComponents().get(type))) {
			this.changes.remove(type);
		} else {
			this.changes.put(type, Optional.of(value));
		}
		return previous;
	}

	/** Removes the component (also a default one) and returns the previous value. */
	@Nullable
	public <T> T remove(class_9331<? extends T> type) {
		T previous = method_57824(type);
		if (this == field_8037) {
			return previous;
		}
		if (this.item.getComponents().containsKey(type)) {
			this.changes.put(type, Optional.empty());
		} else {
			this.changes.remove(type);
		}
		return previous;
	}

	// ---- comparison ----

	public static boolean areItemsAndComponentsEqual(class_1799 a, class_1799 b) {
		if (a.method_7909() != b.method_7909()) {
			return false;
		}
		if (a.method_7960() && b.method_7960()) {
			return true;
		}
		return a.changes.equals(b.changes);
	}

	public static boolean areEqual(class_1799 a, class_1799 b) {
		return a.method_7947() == b.method_7947() && areItemsAndComponentsEqual(a, b);
	}

	static int listHashCode(List<class_1799> stacks) {
		int hash = 0;
		for (class_1799 stack : stacks) {
			hash = hash * 31 + (stack.method_7960() ? 0 : 31 * stack.item.hashCode() + stack.changes.hashCode() + stack.count);
		}
		return hash;
	}

	// ---- NBT ----

	/** Saves as {id, count, components}; removed default components are written as "!id": {}. An empty stack saves as an empty compound. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		if (method_7960()) {
			return nbt;
		}
		nbt.method_10582("id", class_7923.field_41178.method_10221(this.item).toString());
		nbt.method_10569("count", this.count);
		class_2487 components = new class_2487();
		for (Map.Entry<class_9331<?>, Optional<?>> entry : this.changes.entrySet()) {
			class_9331 type = entry.getKey();
			class_2960 id = class_7923.field_49658.method_10221(type);
			Codec codec = type.getCodec();
			if (id == null || codec == null) {
				continue;
			}
			if (entry.getValue().isPresent()) {
				components.method_10566(id.toString(), codec.encodeNbt(entry.getValue().get()));
			} else {
				components.method_10566("!" + id, new class_2487());
			}
		}
		if (!components.method_33133()) {
			nbt.method_10566("components", components);
		}
		return nbt;
	}

	/** Loads a stack saved by toNbt; unknown items give EMPTY, unknown component types are skipped. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static class_1799 fromNbt(class_2487 nbt) {
		// Returns the stack itself, giving EMPTY for a missing or unregistered id, while vanilla's
		// fromNbt takes a registry lookup and returns an Optional.
		class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
		if (id == null || !class_7923.field_41178.method_10250(id)) {
			return field_8037;
		}
		// The stored count is taken with no range check, while vanilla's item stack codec limits
		// it to 1 through 99. Both fall back to 1 when the count is absent.
		class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), nbt.method_10545("count") ? nbt.method_10550("count") : 1);
		class_2487 components = nbt.method_10562("components");
		for (String key : components.getKeys()) {
			boolean removed = key.startsWith("!");
			class_2960 typeId = class_2960.method_12829(removed ? key.substring(1) : key);
			class_9331 type = typeId == null ? null : class_7923.field_49658.method_10223(typeId);
			if (type == null || type.getCodec() == null) {
				continue;
			}
			if (removed) {
				stack.remove(type);
			} else {
				stack.method_57379(type, type.getCodec().decodeNbt(components.get(key)));
			}
		}
		return stack;
	}

	@Override
	public String toString() {
		return method_7947() + " " + method_7909();
	}
}
