// Stand-in for Minecraft's NbtHelper (net.minecraft.nbt.NbtHelper).
package net.minecraft;

import java.util.Optional;

/** Block state to/from NBT in the vanilla {Name, Properties} layout. */
public final class class_2512 {
	private class_2512() {
	}

	public static class_2487 method_10686(class_2680 state) {
		class_2487 nbt = new class_2487();
		nbt.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
		if (!state.method_28501().isEmpty()) {
			class_2487 properties = new class_2487();
			for (class_2769<?> property : state.method_28501()) {
				properties.method_10582(property.getName(), nameValue(state, property));
			}
			nbt.method_10566("Properties", properties);
		}
		return nbt;
	}

	/** Unknown blocks give air; unknown properties or values are skipped, like vanilla. */
	public static class_2680 method_10681(class_7871<class_2248> blockLookup, class_2487 nbt) {
		if (!nbt.method_10573("Name", class_2520.STRING_TYPE)) {
			return class_2246.field_10124.method_9564();
		}
		class_2960 id = class_2960.method_12829(nbt.method_10558("Name"));
		Optional<? extends class_6880<class_2248>> entry = id == null ? Optional.empty()
				: blockLookup.getOptional(class_5321.method_29179(class_7924.field_41254, id));
		if (entry.isEmpty()) {
			return class_2246.field_10124.method_9564();
		}
		class_2680 state = entry.get().value().method_9564();
		if (nbt.method_10573("Properties", class_2520.COMPOUND_TYPE)) {
			class_2487 properties = nbt.method_10562("Properties");
			for (class_2769<?> property : state.method_28501()) {
				if (properties.method_10573(property.getName(), class_2520.STRING_TYPE)) {
					state = withProperty(state, property, properties.method_10558(property.getName()));
				}
			}
		}
		return state;
	}

	private static <T extends Comparable<T>> String nameValue(class_2680 state, class_2769<T> property) {
		return property.name(state.method_11654(property));
	}

	private static <T extends Comparable<T>> class_2680 withProperty(class_2680 state, class_2769<T> property, String value) {
		Optional<T> parsed = property.parse(value);
		// An unparsable value leaves the state as it is; vanilla does the same but also logs a
		// warning.
		return parsed.isPresent() ? state.method_11657(property, parsed.get()) : state;
	}
}
