// Stand-in for Minecraft's ScreenHandler (net.minecraft.screen.ScreenHandler).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The server side of an open screen: its slots, the cursor stack and content syncing. The host
 * drives it (setting slot stacks, taking from slots); sendContentUpdates counts the changes it
 * would send to the client.
 */
public abstract class class_1703 {
	public class_2371<class_1735> field_7761 = class_2371.method_10213(0, new class_1735(new class_1277(0), 0, 0, 0));
	private final List<class_1799> trackedStacks = new ArrayList<>();
	private final List<class_3915> properties = new ArrayList<>();
	public final int syncId;
	private class_1799 cursorStack = class_1799.field_8037;
	private int revision;

	protected class_1703(int syncId) {
		this.syncId = syncId;
	}

	protected class_1735 addSlot(class_1735 slot) {
		slot.id = this.field_7761.size();
		class_2371<class_1735> grown = class_2371.method_10213(this.field_7761.size() + 1, slot);
		for (int i = 0; i < this.field_7761.size(); i++) {
			grown.set(i, this.field_7761.get(i));
		}
		this.field_7761 = grown;
		this.trackedStacks.add(class_1799.field_8037);
		return slot;
	}

	protected class_3915 addProperty(class_3915 property) {
		this.properties.add(property);
		return property;
	}

	/** Adds the 27 main slots and then the 9 hotbar slots of a player inventory, as vanilla screens do. */
	protected void addPlayerSlots(class_1263 playerInventory) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new class_1735(playerInventory, column, 8 + column * 18, 142));
		}
	}

	public class_1735 method_7611(int index) {
		return this.field_7761.get(index);
	}

	/** Records every slot whose stack differs from the last sync, and every changed property. */
	public void method_7623() {
		for (int i = 0; i < this.field_7761.size(); i++) {
			class_1799 stack = this.field_7761.get(i).method_7677();
			if (!class_1799.areEqual(this.trackedStacks.get(i), stack)) {
				this.trackedStacks.set(i, stack.method_7972());
				this.revision++;
			}
		}
		for (class_3915 property : this.properties) {
			if (property.hasChanged()) {
				this.revision++;
			}
		}
	}

	/** Number of slot and property updates sent so far. */
	public int getRevision() {
		return this.revision;
	}

	public void onContentChanged(class_1263 inventory) {
		method_7623();
	}

	public class_1799 method_34255() {
		return this.cursorStack;
	}

	public void method_34254(class_1799 stack) {
		this.cursorStack = stack;
	}
}
