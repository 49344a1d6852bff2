// Stand-in for Minecraft's Ownable (net.minecraft.entity.Ownable).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** An entity that may have an owner entity. */
public interface class_8046 {
	@Nullable
	class_1297 method_24921();
}
