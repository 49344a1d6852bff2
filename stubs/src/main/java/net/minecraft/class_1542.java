// Stand-in for Minecraft's ItemEntity (net.minecraft.entity.ItemEntity).
package net.minecraft;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** A dropped item stack in the world; ages every tick and despawns after 6000 ticks. */
public class class_1542 extends class_1297 implements class_8046 {
	private class_1799 stack = class_1799.field_8037;
	private int itemAge;
	public int pickupDelay;
	@Nullable
	private UUID throwerUuid;

	public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
		super(type, world);
	}

	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		this(class_1299.ITEM, world);
		method_5808(x, y, z, 0.0F, 0.0F);
		this.stack = stack;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	/** As in the game: the custom name, else the stack's item name key (item.welnevel.temporal_shard). */
	@Override
	public class_2561 method_5477() {
		class_2561 custom = getCustomName();
		return custom != null ? custom : class_2561.method_43471(this.stack.method_7909().getTranslationKey());
	}

	public class_1799 method_6983() {
		return this.stack;
	}

	public void setStack(class_1799 stack) {
		this.stack = stack;
	}

	public int method_6985() {
		return this.itemAge;
	}

	public void setThrower(@Nullable class_1297 thrower) {
		this.throwerUuid = thrower == null ? null : thrower.method_5667();
	}

	@Nullable
	@Override
	public class_1297 method_24921() {
		if (this.throwerUuid == null || method_37908() == null) {
			return null;
		}
		for (class_1657 player : method_37908().method_18456()) {
			if (player.method_5667().equals(this.throwerUuid)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
			this.pickupDelay--;
		}
		if (this.itemAge != -32768) {
			this.itemAge++;
		}
		// Unlike vanilla, the item has no motion or gravity here and never merges with nearby
		// stacks.
		if (this.stack.method_7960() || this.itemAge >= 6000) {
			method_31472();
		}
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		// Vanilla also saves the entity's health and an owner UUID here; this stub keeps neither.
		nbt.method_10569("Age", this.itemAge);
		nbt.method_10569("PickupDelay", this.pickupDelay);
		if (this.throwerUuid != null) {
			nbt.method_25927("Thrower", this.throwerUuid);
		}
		if (!this.stack.method_7960()) {
			nbt.method_10566("Item", this.stack.toNbt());
		}
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		this.itemAge = nbt.method_10550("Age");
		this.pickupDelay = nbt.method_10550("PickupDelay");
		this.throwerUuid = nbt.method_25928("Thrower") ? nbt.method_25926("Thrower") : null;
		this.stack = nbt.method_10573("Item", class_2520.COMPOUND_TYPE) ? class_1799.fromNbt(nbt.method_10562("Item")) : class_1799.field_8037;
		if (this.stack.method_7960()) {
			method_31472();
		}
	}
}
