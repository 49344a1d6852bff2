// Stand-in for Minecraft's SimpleDefaultedRegistry (net.minecraft.registry.SimpleDefaultedRegistry).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** SimpleRegistry with a default id (air for blocks and items, pig for entity types). */
public class class_2348<T> extends class_2370<T> implements class_7922<T> {
	private final class_2960 defaultId;

	public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
		super(key);
		this.defaultId = class_2960.of(defaultId);
	}

	@Override
	public class_2960 getDefaultId() {
		return this.defaultId;
	}

	@Override
	public class_2960 method_10221(T value) {
		class_2960 id = super.method_10221(value);
		return id == null ? this.defaultId : id;
	}

	@Override
	public T method_10223(@Nullable class_2960 id) {
		T value = id == null ? null : super.method_10223(id);
		return value == null ? super.method_10223(this.defaultId) : value;
	}
}
