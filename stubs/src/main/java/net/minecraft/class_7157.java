// Stand-in for Minecraft's CommandRegistryAccess (net.minecraft.command.CommandRegistryAccess).
package net.minecraft;

import java.util.Optional;

/** The registries that command arguments may look up; handed to CommandRegistrationCallback. */
public interface class_7157 extends class_7225.class_7874 {
	/** Registry access backed by a wrapper lookup (vanilla also takes the enabled features). */
	static class_7157 of(class_7225.class_7874 lookup) {
		return new class_7157() {
			@Override
			public <T> Optional<class_7225.class_7226<T>> getOptionalWrapper(class_5321<? extends class_2378<? extends T>> registryRef) {
				return lookup.getOptionalWrapper(registryRef);
			}
		};
	}
}
