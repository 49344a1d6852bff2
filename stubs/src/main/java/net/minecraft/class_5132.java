// Stand-in for Minecraft's DefaultAttributeContainer (net.minecraft.entity.attribute.DefaultAttributeContainer).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Default base values of an entity type's attributes, keyed by attribute id path (e.g. "max_health"). */
public class class_5132 {
	private final Map<String, Double> baseValues;

	private class_5132(Map<String, Double> baseValues) {
		this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
	}

	public double getBaseValue(String attribute) {
		Double value = this.baseValues.get(attribute);
		if (value == null) {
			throw new IllegalArgumentException("Can't find attribute " + attribute);
		}
		return value;
	}

	public boolean has(String attribute) {
		return this.baseValues.containsKey(attribute);
	}

	/** Builder of a default attribute container. */
	public static class class_5133 {
		private final Map<String, Double> baseValues = new LinkedHashMap<>();

		public class_5133 add(String attribute, double baseValue) {
			this.baseValues.put(attribute, baseValue);
			return this;
		}

		public class_5132 build() {
			return new class_5132(this.baseValues);
		}
	}
}
