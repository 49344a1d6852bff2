// Stand-in for Minecraft's BlockWithEntity (net.minecraft.block.BlockWithEntity), concrete here.
package net.minecraft;

import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

/** A block whose states carry a block entity of one type (chests, furnaces, spawners...). */
public class BlockWithEntity extends class_2248 implements class_2343 {
	private final Supplier<class_2591<?>> type;

	public BlockWithEntity(class_4970.class_2251 settings, Supplier<class_2591<?>> type, class_2769<?>... properties) {
		super(settings, properties);
		this.type = type;
	}

	@Override
	public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
		return type.get().instantiate(pos, state);
	}

	/** The block entity at pos when it offers a screen (containers), as vanilla does. */
	@Nullable
	@Override
	protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) {
		return world.getBlockEntity(pos) instanceof ContainerBlockEntity container && container.hasScreen() ? container : null;
	}
}
