// Stand-in for Minecraft's BlockEntityProvider (net.minecraft.block.BlockEntityProvider).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Implemented by blocks whose states carry a block entity. */
public interface class_2343 {
	@Nullable
	class_2586 createBlockEntity(class_2338 pos, class_2680 state);
}
