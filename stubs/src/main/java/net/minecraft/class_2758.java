// Stand-in for Minecraft's IntProperty (net.minecraft.state.property.IntProperty).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class class_2758 extends class_2769<Integer> {
	private final int min;
	private final int max;
	private final List<Integer> values;

	/**
	 * Any range is accepted; vanilla throws IllegalArgumentException for a negative min or a max
	 * not above min.
	 */
	protected class_2758(String name, int min, int max) {
		super(name, Integer.class);
		this.min = min;
		this.max = max;
		List<Integer> list = new ArrayList<>();
		for (int i = min; i <= max; i++) list.add(i);
		this.values = List.copyOf(list);
	}

	public static class_2758 of(String name, int min, int max) {
		return new class_2758(name, min, max);
	}

	@Override
	public Collection<Integer> getValues() {
		return values;
	}

	@Override
	public String name(Integer value) {
		return value.toString();
	}

	@Override
	public Optional<Integer> parse(String name) {
		try {
			int value = Integer.parseInt(name);
			return value >= min && value <= max ? Optional.of(value) : Optional.empty();
		} catch (NumberFormatException e) {
			return Optional.empty();
		}
	}
}
