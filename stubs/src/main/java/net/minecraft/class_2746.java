// Stand-in for Minecraft's BooleanProperty (net.minecraft.state.property.BooleanProperty).
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class class_2746 extends class_2769<Boolean> {
	private static final List<Boolean> VALUES = List.of(true, false);

	protected class_2746(String name) {
		super(name, Boolean.class);
	}

	public static class_2746 of(String name) {
		return new class_2746(name);
	}

	@Override
	public Collection<Boolean> getValues() {
		return VALUES;
	}

	@Override
	public String name(Boolean value) {
		return value.toString();
	}

	@Override
	public Optional<Boolean> parse(String name) {
		return "true".equals(name) ? Optional.of(true) : "false".equals(name) ? Optional.of(false) : Optional.empty();
	}

	@Override
	public Boolean getDefaultValue() {
		// Minecraft's base state starts boolean properties at true, their first value; here they
		// start false.
		return false;
	}
}
