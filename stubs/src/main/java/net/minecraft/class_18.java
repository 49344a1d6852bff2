// Stand-in for Minecraft's PersistentState (net.minecraft.world.PersistentState).
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

/** Saved data of a world, written as NBT when dirty. */
public abstract class class_18 {
	private boolean dirty;

	public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

	public void method_80() {
		setDirty(true);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** How a state is created fresh and read back from NBT. */
	public record class_8645<T extends class_18>(
			Supplier<T> constructor,
			BiFunction<class_2487, class_7225.class_7874, T> deserializer,
			@Nullable class_4284 type) {
	}
}
