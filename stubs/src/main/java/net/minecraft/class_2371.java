// Stand-in for Minecraft's DefaultedList (net.minecraft.util.collection.DefaultedList).
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/** Fixed-size list whose cleared slots go back to a default value. */
public class class_2371<E> extends AbstractList<E> {
	private final Object[] elements;
	private final E defaultValue;

	private class_2371(Object[] elements, E defaultValue) {
		this.elements = elements;
		this.defaultValue = defaultValue;
	}

	public static <E> class_2371<E> method_10213(int size, E defaultValue) {
		Objects.requireNonNull(defaultValue);
		Object[] elements = new Object[size];
		Arrays.fill(elements, defaultValue);
		return new class_2371<>(elements, defaultValue);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int index) {
		return (E) this.elements[index];
	}

	@SuppressWarnings("unchecked")
	@Override
	public E set(int index, E element) {
		Objects.requireNonNull(element);
		E old = (E) this.elements[index];
		this.elements[index] = element;
		return old;
	}

	@Override
	public int size() {
		return this.elements.length;
	}

	@Override
	public void clear() {
		Arrays.fill(this.elements, this.defaultValue);
	}
}
