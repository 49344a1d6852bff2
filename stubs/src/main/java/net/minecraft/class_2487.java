// Stand-in for Minecraft's NbtCompound (net.minecraft.nbt.NbtCompound).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** NBT key/value map; getters return vanilla defaults (0, "", empty) for missing or mistyped keys. */
public class class_2487 implements class_2520 {
	private final Map<String, class_2520> entries;

	/**
	 * Entries keep insertion order here through LinkedHashMap; vanilla backs the compound with a
	 * HashMap, so its key order is not insertion order.
	 */
	public class_2487() {
		this(new LinkedHashMap<>());
	}

	private class_2487(Map<String, class_2520> entries) {
		this.entries = entries;
	}

	/**
	 * The key view is read-only here, so removing through it throws; vanilla hands out the map's
	 * own key set, which writes through to the compound.
	 */
	public Set<String> getKeys() {
		return Collections.unmodifiableSet(this.entries.keySet());
	}

	@Nullable
	public class_2520 get(String key) {
		return this.entries.get(key);
	}

	public byte getType(String key) {
		class_2520 element = this.entries.get(key);
		return element == null ? END_TYPE : element.getType();
	}

	public boolean method_10545(String key) {
		return this.entries.containsKey(key);
	}

	public boolean method_10573(String key, int type) {
		int actual = getType(key);
		if (actual == type) {
			return true;
		}
		return type == NUMBER_TYPE && actual >= BYTE_TYPE && actual <= DOUBLE_TYPE;
	}

	@Nullable
	public class_2520 method_10566(String key, class_2520 element) {
		return this.entries.put(key, java.util.Objects.requireNonNull(element, "Invalid null NBT value with key " + key));
	}

	public void method_10551(String key) {
		this.entries.remove(key);
	}

	public boolean method_33133() {
		return this.entries.isEmpty();
	}

	public class_2487 method_10553() {
		Map<String, class_2520> copy = new LinkedHashMap<>();
		this.entries.forEach((key, value) -> copy.put(key, value.copy()));
		return new class_2487(copy);
	}

	@Override
	public class_2520 copy() {
		return method_10553();
	}

	@Override
	public byte getType() {
		return COMPOUND_TYPE;
	}

	public void method_10556(String key, boolean value) {
		this.entries.put(key, class_2481.of(value));
	}

	public void method_10569(String key, int value) {
		this.entries.put(key, class_2497.of(value));
	}

	public void method_10544(String key, long value) {
		this.entries.put(key, class_2503.of(value));
	}

	public void method_10548(String key, float value) {
		this.entries.put(key, class_2494.of(value));
	}

	public void method_10549(String key, double value) {
		this.entries.put(key, class_2489.of(value));
	}

	public void method_10582(String key, String value) {
		this.entries.put(key, class_2519.method_23256(value));
	}

	public void method_10570(String key, byte[] value) {
		this.entries.put(key, new class_2479(value));
	}

	public void method_10539(String key, int[] value) {
		this.entries.put(key, new class_2495(value));
	}

	public void method_10564(String key, long[] value) {
		this.entries.put(key, new class_2501(value));
	}

	/** Stores the UUID as an int array of four, most significant first (vanilla layout). */
	public void method_25927(String key, UUID uuid) {
		long most = uuid.getMostSignificantBits();
		long least = uuid.getLeastSignificantBits();
		this.entries.put(key, new class_2495(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
	}

	public boolean method_25928(String key) {
		return this.entries.get(key) instanceof class_2495 array && array.size() == 4;
	}

	/** Reads a UUID written by putUuid; vanilla throws when the key holds no 4-int array. */
	public UUID method_25926(String key) {
		if (!(this.entries.get(key) instanceof class_2495 array) || array.size() != 4) {
			throw new IllegalArgumentException("Could not convert " + this.entries.get(key) + " to UUID: expected 4-element int array");
		}
		int[] ints = array.getIntArray();
		return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
	}

	public byte getByte(String key) {
		return method_10573(key, NUMBER_TYPE) ? ((class_2514) this.entries.get(key)).byteValue() : 0;
	}

	public boolean method_10577(String key) {
		return getByte(key) != 0;
	}

	public int method_10550(String key) {
		return method_10573(key, NUMBER_TYPE) ? ((class_2514) this.entries.get(key)).intValue() : 0;
	}

	public long method_10537(String key) {
		return method_10573(key, NUMBER_TYPE) ? ((class_2514) this.entries.get(key)).longValue() : 0L;
	}

	public float method_10583(String key) {
		return method_10573(key, NUMBER_TYPE) ? ((class_2514) this.entries.get(key)).floatValue() : 0.0F;
	}

	public double method_10574(String key) {
		return method_10573(key, NUMBER_TYPE) ? ((class_2514) this.entries.get(key)).doubleValue() : 0.0;
	}

	public String method_10558(String key) {
		return method_10573(key, STRING_TYPE) ? this.entries.get(key).asString() : "";
	}

	public byte[] method_10547(String key) {
		return method_10573(key, BYTE_ARRAY_TYPE) ? ((class_2479) this.entries.get(key)).getByteArray() : new byte[0];
	}

	public int[] method_10561(String key) {
		return method_10573(key, INT_ARRAY_TYPE) ? ((class_2495) this.entries.get(key)).getIntArray() : new int[0];
	}

	public long[] method_10565(String key) {
		return method_10573(key, LONG_ARRAY_TYPE) ? ((class_2501) this.entries.get(key)).getLongArray() : new long[0];
	}

	public class_2487 method_10562(String key) {
		return method_10573(key, COMPOUND_TYPE) ? (class_2487) this.entries.get(key) : new class_2487();
	}

	/** The list under key if its elements are of the given type (or it is empty), else a new empty list. */
	public class_2499 method_10554(String key, int type) {
		if (getType(key) == LIST_TYPE) {
			class_2499 list = (class_2499) this.entries.get(key);
			if (list.isEmpty() || list.getHeldType() == type) {
				return list;
			}
		}
		return new class_2499();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2487 other && other.entries.equals(this.entries);
	}

	@Override
	public int hashCode() {
		return this.entries.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("{");
		for (Map.Entry<String, class_2520> entry : this.entries.entrySet()) {
			if (builder.length() > 1) {
				builder.append(',');
			}
			// Keys are written raw here; vanilla quotes and escapes any key holding characters
			// other than letters, digits and the marks _ - . +.
			builder.append(entry.getKey()).append(':').append(entry.getValue());
		}
		return builder.append('}').toString();
	}
}
