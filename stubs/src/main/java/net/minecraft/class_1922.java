// Stand-in for Minecraft's BlockView (net.minecraft.world.BlockView).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Read access to blocks, fluids and block entities. */
public interface class_1922 extends class_5539 {
	class_2680 method_8320(class_2338 pos);

	default class_3610 method_8316(class_2338 pos) {
		return method_8320(pos).method_26227();
	}

	@Nullable
	class_2586 getBlockEntity(class_2338 pos);
}
