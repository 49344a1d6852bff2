// Stand-in for Minecraft's RegistryWrapper (net.minecraft.registry.RegistryWrapper).
package net.minecraft;

import java.util.Optional;

/** Read-only view of a registry's entries. */
public interface class_7225<T> extends class_7871<T> {
	/** Stand-in for RegistryWrapper.Impl: the wrapper of one registry. */
	interface class_7226<T> extends class_7225<T> {
	}

	/** Stand-in for RegistryWrapper.WrapperLookup: finds wrappers by registry key. */
	interface class_7874 {
		<T> Optional<class_7226<T>> getOptionalWrapper(class_5321<? extends class_2378<? extends T>> registryRef);

		default <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
			return this.<T>getOptionalWrapper(registryRef).orElseThrow(() -> new IllegalStateException("Registry " + registryRef.method_29177() + " not found"));
		}
	}
}
