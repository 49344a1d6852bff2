// Stand-in for Minecraft's TypeFilter (net.minecraft.util.TypeFilter).
package net.minecraft;

/** Filters objects of a base type down to a subtype. */
public interface class_5575<B, T extends B> {
	static <B, T extends B> class_5575<B, T> method_31795(Class<T> cls) {
		return new class_5575<>() {
			@Override
			public T downcast(B obj) {
				return cls.isInstance(obj) ? cls.cast(obj) : null;
			}
		};
	}

	T downcast(B obj);
}
