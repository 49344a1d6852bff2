// Stand-in for Minecraft's RegistryEntryLookup (net.minecraft.registry.RegistryEntryLookup).
package net.minecraft;

import java.util.Optional;

/** Looks registry entries up by key. */
public interface class_7871<T> {
	Optional<class_6880.class_6883<T>> getOptional(class_5321<T> key);
}
