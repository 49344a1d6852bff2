// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity).
package net.minecraft;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/**
 * A player: name, inventory (main/armor/offhand as vanilla), ender chest, item cooldowns, the
 * always-present player screen handler (crafting grid, armor, inventory, offhand) and the currently
 * open screen handler.
 */
public abstract class class_1657 extends class_1309 {
	private final String name;
	private final class_1661 inventory = new class_1661(this);
	protected class_1730 enderChestInventory = new class_1730();
	private final class_1796 itemCooldownManager = new class_1796();
	public final class_1703 playerScreenHandler;
	public class_1703 field_7512;

	protected class_1657(class_1937 world, class_2338 pos, float yaw, UUID uuid, String name) {
		super(class_1299.PLAYER, world);
		this.uuid = uuid;
		this.name = name;
		method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
		this.playerScreenHandler = createPlayerScreenHandler();
		this.field_7512 = this.playerScreenHandler;
	}

	/** Vanilla slot layout: 0 craft result, 1-4 crafting grid, 5-8 armor head to feet, 9-35 main, 36-44 hotbar, 45 offhand. */
	private class_1703 createPlayerScreenHandler() {
		class_1277 craftingInput = new class_1277(4);
		class_1277 craftingResult = new class_1277(1);
		class_1661 inv = this.inventory;
		class_1657 self = this;
		return new class_1703(0) {
			{
				addSlot(new class_1734(self, craftingInput, craftingResult, 0, 154, 28));
				for (int i = 0; i < 4; i++) {
					addSlot(new class_1735(craftingInput, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
				}
				for (int i = 0; i < 4; i++) {
					addSlot(new class_1735(inv, 39 - i, 8, 8 + i * 18));
				}
				addPlayerSlots(inv);
				addSlot(new class_1735(inv, class_1661.OFF_HAND_SLOT, 77, 62));
			}
		};
	}

	public class_1661 method_31548() {
		return this.inventory;
	}

	public class_1730 method_7274() {
		return this.enderChestInventory;
	}

	public class_1796 method_7357() {
		return this.itemCooldownManager;
	}

	@Override
	public class_2561 method_5477() {
		return class_2561.method_43470(this.name);
	}

	public boolean method_7337() {
		return false;
	}

	/** Shows a chat (overlay false) or action-bar (overlay true) message to this player. */
	public void method_7353(class_2561 message, boolean overlay) {
	}

	/** Opens a written book for reading; the server player records it. */
	public void method_7315(class_1799 book, class_1268 hand) {
	}

	/** Closes the open screen, going back to the player screen handler. */
	public void closeHandledScreen() {
		this.field_7512 = this.playerScreenHandler;
	}

	// ---- equipment through the inventory ----

	@Override
	public class_1799 method_6118(class_1304 slot) {
		return switch (slot) {
			case field_6173 -> this.inventory.getMainHandStack();
			case field_6171 -> this.inventory.offHand.get(0);
			case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.get(slot.getEntitySlotId());
			default -> class_1799.field_8037;
		};
	}

	@Override
	public void method_5673(class_1304 slot, class_1799 stack) {
		switch (slot) {
			case field_6173 -> this.inventory.main.set(this.inventory.selectedSlot, stack);
			case field_6171 -> this.inventory.offHand.set(0, stack);
			case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.set(slot.getEntitySlotId(), stack);
			default -> {
			}
		}
	}

	/** Throws the stack from eye height as an item entity and spawns it; null for an empty stack. */
	@Nullable
	public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
		if (stack.method_7960()) {
			return null;
		}
		class_1542 item = new class_1542(method_37908(), method_23317(), method_23323(0.85) - 0.3, method_23321(), stack);
		item.pickupDelay = 40;
		if (retainOwnership) {
			item.setThrower(this);
		}
		method_37908().method_8649(item);
		return item;
	}

	/** Ticks cooldowns and, as vanilla's player tick does, picks up the item entities it touches. */
	@Override
	public void method_5773() {
		super.method_5773();
		this.itemCooldownManager.update();
		if (method_37908() != null && !method_37908().method_8608() && method_5805() && !method_7325()) {
			class_238 box = method_5829();
			class_238 reach = new class_238(box.minX - 1.0, box.minY - 0.5, box.minZ - 1.0, box.maxX + 1.0, box.maxY + 0.5, box.maxZ + 1.0);
			for (class_1542 item : method_37908().method_8390(class_1542.class, reach, item -> item.pickupDelay == 0)) {
				pickUp(item);
			}
		}
	}

	/** Moves as much of the item entity's stack as fits into the inventory; the entity goes when it is empty. */
	private void pickUp(class_1542 item) {
		class_1799 stack = item.method_6983();
		int before = stack.method_7947();
		class_1792 kind = stack.method_7909();
		this.inventory.insertStack(stack);
		int taken = before - stack.method_7947();
		if (taken > 0) {
			System.out.println("picked up " + taken + " " + class_7923.field_41178.method_10221(kind));
		}
		if (stack.method_7960()) {
			item.method_31472();
		}
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		nbt.method_10566("Inventory", this.inventory.writeNbt(new class_2499()));
		nbt.method_10569("SelectedItemSlot", this.inventory.selectedSlot);
		nbt.method_10566("EnderItems", this.enderChestInventory.toNbtList());
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		this.inventory.readNbt(nbt.method_10554("Inventory", class_2520.COMPOUND_TYPE));
		this.inventory.selectedSlot = nbt.method_10550("SelectedItemSlot");
		if (nbt.method_10573("EnderItems", class_2520.LIST_TYPE)) {
			this.enderChestInventory.readNbtList(nbt.method_10554("EnderItems", class_2520.COMPOUND_TYPE));
		}
	}
}
