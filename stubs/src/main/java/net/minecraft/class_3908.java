// Stand-in for Minecraft's NamedScreenHandlerFactory (net.minecraft.screen.NamedScreenHandlerFactory).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Something that opens a titled screen handler for a player (chests, furnaces...). */
public interface class_3908 {
	class_2561 getDisplayName();

	@Nullable
	class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
