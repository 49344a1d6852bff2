// Stand-in for Minecraft's LockableContainerBlockEntity (net.minecraft.block.entity.LockableContainerBlockEntity).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * A block entity with item slots (chests, barrels, furnaces, brewing stands, chiseled bookshelves,
 * jukeboxes). Slots are saved as the vanilla "Items" list of {Slot, id, count, components}.
 */
public class ContainerBlockEntity extends class_2586 implements class_1263, class_3908 {
	private final class_2371<class_1799> stacks;
	@Nullable
	private final String titleKey;

	/** titleKey: the screen title's translation key, or null for containers that open no screen. */
	public ContainerBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state, int size, @Nullable String titleKey) {
		super(type, pos, state);
		this.stacks = class_2371.method_10213(size, class_1799.field_8037);
		this.titleKey = titleKey;
	}

	/** Whether the block opens a screen for this container. */
	public boolean hasScreen() {
		return titleKey != null;
	}

	@Override
	public int method_5439() {
		return stacks.size();
	}

	@Override
	public class_1799 method_5438(int slot) {
		return stacks.get(slot);
	}

	@Override
	public void method_5447(int slot, class_1799 stack) {
		stacks.set(slot, stack);
		method_5431();
	}

	@Override
	public class_2561 getDisplayName() {
		return class_2561.method_43471(titleKey == null ? "container.inventory" : titleKey);
	}

	@Override
	public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
		return menu(syncId, this, playerInventory);
	}

	/** A plain screen handler: the inventory's slots in rows of nine, then the player's slots. */
	static class_1703 menu(int syncId, class_1263 inventory, class_1661 playerInventory) {
		return new class_1703(syncId) {
			{
				for (int i = 0; i < inventory.method_5439(); i++) {
					addSlot(new class_1735(inventory, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
				}
				addPlayerSlots(playerInventory);
			}
		};
	}

	@Override
	protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
		super.readNbt(nbt, registries);
		for (int i = 0; i < stacks.size(); i++) {
			stacks.set(i, class_1799.field_8037);
		}
		class_2499 items = nbt.method_10554("Items", 10);
		for (int i = 0; i < items.size(); i++) {
			class_2487 entry = items.method_10602(i);
			int slot = entry.getByte("Slot") & 255;
			if (slot < stacks.size()) {
				stacks.set(slot, class_1799.fromNbt(entry));
			}
		}
	}

	@Override
	protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
		super.writeNbt(nbt, registries);
		class_2499 items = new class_2499();
		for (int i = 0; i < stacks.size(); i++) {
			class_1799 stack = stacks.get(i);
			if (!stack.method_7960()) {
				class_2487 entry = stack.toNbt();
				entry.method_10566("Slot", class_2481.of((byte) i));
				items.add(entry);
			}
		}
		nbt.method_10566("Items", items);
	}
}
