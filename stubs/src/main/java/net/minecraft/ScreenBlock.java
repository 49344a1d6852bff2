// Stand-in for Minecraft's work-station blocks (CraftingTableBlock, LoomBlock, StonecutterBlock...).
package net.minecraft;

/** A block without a block entity that opens a screen with its own temporary slots. */
public class ScreenBlock extends class_2248 {
	private final String titleKey;
	private final int slots;

	public ScreenBlock(class_4970.class_2251 settings, String titleKey, int slots, class_2769<?>... properties) {
		super(settings, properties);
		this.titleKey = titleKey;
		this.slots = slots;
	}

	@Override
	protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) {
		return new class_3908() {
			@Override
			public class_2561 getDisplayName() {
				return class_2561.method_43471(titleKey);
			}

			@Override
			public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
				return ContainerBlockEntity.menu(syncId, new class_1277(slots), playerInventory);
			}
		};
	}
}
