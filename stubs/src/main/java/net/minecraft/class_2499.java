// Stand-in for Minecraft's NbtList (net.minecraft.nbt.NbtList).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** NBT list whose elements all share one type (fixed by the first element added). */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
	private final List<class_2520> value = new ArrayList<>();
	private byte heldType = END_TYPE;

	public byte getHeldType() {
		return this.heldType;
	}

	public class_2487 method_10602(int index) {
		if (index >= 0 && index < this.value.size() && this.value.get(index) instanceof class_2487 compound) {
			return compound;
		}
		return new class_2487();
	}

	public String method_10608(int index) {
		if (index < 0 || index >= this.value.size()) {
			return "";
		}
		class_2520 element = this.value.get(index);
		return element.getType() == STRING_TYPE ? element.asString() : element.toString();
	}

	@Override
	public class_2520 get(int index) {
		return this.value.get(index);
	}

	@Override
	public int size() {
		return this.value.size();
	}

	@Override
	public class_2520 set(int index, class_2520 element) {
		checkType(element);
		return this.value.set(index, element);
	}

	@Override
	public void add(int index, class_2520 element) {
		checkType(element);
		this.value.add(index, element);
	}

	@Override
	public class_2520 remove(int index) {
		class_2520 removed = this.value.remove(index);
		if (this.value.isEmpty()) {
			this.heldType = END_TYPE;
		}
		return removed;
	}

	@Override
	public void clear() {
		this.value.clear();
		this.heldType = END_TYPE;
	}

	/**
	 * Rejected elements throw IllegalArgumentException here; vanilla add and set throw
	 * UnsupportedOperationException for the same end-tag and type-mismatch cases.
	 */
	private void checkType(class_2520 element) {
		if (element.getType() == END_TYPE) {
			throw new IllegalArgumentException("Trying to add an end tag to a list");
		}
		if (this.heldType == END_TYPE) {
			this.heldType = element.getType();
		} else if (this.heldType != element.getType()) {
			throw new IllegalArgumentException(String.format("Trying to add tag of type %d to list of %d", element.getType(), this.heldType));
		}
	}

	@Override
	public byte getType() {
		return LIST_TYPE;
	}

	@Override
	public class_2499 copy() {
		class_2499 copy = new class_2499();
		for (class_2520 element : this.value) {
			copy.add(element.copy());
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < this.value.size(); i++) {
			builder.append(i == 0 ? "" : ",").append(this.value.get(i));
		}
		return builder.append(']').toString();
	}
}
