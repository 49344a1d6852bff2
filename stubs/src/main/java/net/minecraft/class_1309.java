// Stand-in for Minecraft's LivingEntity (net.minecraft.entity.LivingEntity).
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import org.jetbrains.annotations.Nullable;

/** An entity with health, hurt/death timers, equipment slots, hand swinging and status effects. */
public abstract class class_1309 extends class_1297 {
	private static final class_2940<Float> HEALTH = class_2945.method_12791(class_1309.class, class_2943.FLOAT);

	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
	private final Map<class_2960, class_1293> activeStatusEffects = new LinkedHashMap<>();
	private final class_5132 attributes;
	public int field_6235;
	public int field_6254;
	public int deathTime;
	public boolean handSwinging;
	public int handSwingTicks;
	@Nullable
	public class_1268 preferredHand;
	private float headYaw;
	private float bodyYaw;
	@Nullable
	private class_1282 lastDamageSource;
	private boolean dead;

	protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
		super(type, world);
		// Unlike vanilla, which builds this from the entity type's registered default attributes,
		// every subclass here gets only these living defaults, so method_26828's mob extras never
		// apply.
		this.attributes = createLivingAttributes().build();
		method_6033(method_6063());
	}

	/** Default attributes of every living entity (attribute id path to base value). */
	public static class_5132.class_5133 createLivingAttributes() {
		return new class_5132.class_5133()
				.add("max_health", 20.0)
				.add("knockback_resistance", 0.0)
				.add("movement_speed", 0.7)
				.add("armor", 0.0)
				.add("armor_toughness", 0.0);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(HEALTH, 1.0F);
	}

	// ---- health and damage ----

	public float method_6032() {
		return this.field_6011.method_12789(HEALTH);
	}

	public void method_6033(float health) {
		this.field_6011.method_12778(HEALTH, Math.max(0.0F, Math.min(health, method_6063())));
	}

	public float method_6063() {
		// Reads the base value, so attribute modifiers never change max health, unlike vanilla.
		return (float) this.attributes.getBaseValue("max_health");
	}

	public boolean isDead() {
		return method_6032() <= 0.0F;
	}

	@Override
	public boolean method_5805() {
		return !method_31481() && method_6032() > 0.0F;
	}

	/** Subtracts the amount from health; false when invulnerable, removed or already dead. */
	@Override
	public boolean method_5643(class_1282 source, float amount) {
		if (isInvulnerable() || method_31481() || isDead() || amount <= 0.0F) {
			return false;
		}
		this.lastDamageSource = source;
		this.field_6254 = 10;
		this.field_6235 = this.field_6254;
		// The full amount is taken, with no armor, enchantment or effect reduction and no damage
		// cooldown, all of which vanilla applies.
		method_6033(method_6032() - amount);
		if (isDead()) {
			onDeath(source);
		}
		return true;
	}

	/** Vanilla onDeath: runs once when the health reached zero; on the server it fires Fabric's AFTER_DEATH. */
	public void onDeath(class_1282 source) {
		if (method_31481() || this.dead) {
			return;
		}
		this.dead = true;
		if (method_37908() != null && !method_37908().method_8608()) {
			ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
		}
	}

	@Nullable
	public class_1282 getRecentDamageSource() {
		return this.lastDamageSource;
	}

	// ---- status effects ----

	public boolean method_37222(class_1293 effect, @Nullable class_1297 source) {
		// Always replaces any effect with the same id and returns true, where vanilla merges with
		// an existing effect and may refuse one.
		this.activeStatusEffects.put(effect.getEffectId(), effect);
		return true;
	}

	public Collection<class_1293> getStatusEffects() {
		return this.activeStatusEffects.values();
	}

	// ---- equipment and hands ----

	public class_1799 method_6118(class_1304 slot) {
		return this.equipment.getOrDefault(slot, class_1799.field_8037);
	}

	public void method_5673(class_1304 slot, class_1799 stack) {
		this.equipment.put(slot, stack);
	}

	public class_1799 method_5998(class_1268 hand) {
		return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
	}

	public void method_6122(class_1268 hand, class_1799 stack) {
		method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
	}

	public class_1799 method_6047() {
		return method_6118(class_1304.field_6173);
	}

	public class_1799 method_6079() {
		return method_6118(class_1304.field_6171);
	}

	public class_1306 method_6068() {
		return class_1306.field_6183;
	}

	/** Reports that the item in the slot broke; the stand-in has no clients to show the effect to. */
	public void method_20235(class_1792 item, class_1304 slot) {
	}

	public void method_6104(class_1268 hand) {
		method_23667(hand, false);
	}

	public void method_23667(class_1268 hand, boolean fromServerPlayer) {
		if (!this.handSwinging || this.handSwingTicks >= 3 || this.handSwingTicks < 0) {
			this.handSwingTicks = -1;
			this.handSwinging = true;
			this.preferredHand = hand;
		}
	}

	// ---- rotation ----

	@Override
	public float method_5791() {
		return this.headYaw;
	}

	@Override
	public void method_5847(float headYaw) {
		this.headYaw = headYaw;
	}

	public float getBodyYaw() {
		return this.bodyYaw;
	}

	@Override
	public void method_5636(float bodyYaw) {
		this.bodyYaw = bodyYaw;
	}

	// ---- ticking ----

	@Override
	public void method_5773() {
		super.method_5773();
		if (this.field_6235 > 0) {
			this.field_6235--;
		}
		if (this.handSwinging) {
			this.handSwingTicks++;
			if (this.handSwingTicks >= 6) {
				this.handSwingTicks = 0;
				this.handSwinging = false;
			}
		}
		Iterator<class_1293> effects = this.activeStatusEffects.values().iterator();
		while (effects.hasNext()) {
			if (!effects.next().update()) {
				effects.remove();
			}
		}
		if (isDead() && !method_31481()) {
			this.deathTime++;
			if (this.deathTime >= 20 && !(this instanceof class_1657)) {
				method_5650(class_5529.KILLED);
			}
		}
	}

	// ---- NBT ----

	@Override
	public void method_5652(class_2487 nbt) {
		// Vanilla also saves active status effects and attributes here; this stub writes neither.
		nbt.method_10548("Health", method_6032());
		nbt.method_10569("HurtTime", this.field_6235);
		nbt.method_10569("DeathTime", this.deathTime);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		if (nbt.method_10573("Health", class_2520.NUMBER_TYPE)) {
			method_6033(nbt.method_10583("Health"));
		}
		this.field_6235 = nbt.method_10550("HurtTime");
		this.deathTime = nbt.method_10550("DeathTime");
	}

	/** Writes the hand and armor slots as vanilla's "HandItems"/"ArmorItems" lists. */
	protected void writeEquipment(class_2487 nbt) {
		nbt.method_10566("HandItems", stackList(class_1304.field_6173, class_1304.field_6171));
		nbt.method_10566("ArmorItems", stackList(class_1304.FEET, class_1304.LEGS, class_1304.CHEST, class_1304.HEAD));
	}

	protected void readEquipment(class_2487 nbt) {
		readStackList(nbt, "HandItems", class_1304.field_6173, class_1304.field_6171);
		readStackList(nbt, "ArmorItems", class_1304.FEET, class_1304.LEGS, class_1304.CHEST, class_1304.HEAD);
	}

	private class_2499 stackList(class_1304... slots) {
		class_2499 list = new class_2499();
		for (class_1304 slot : slots) {
			list.add(method_6118(slot).toNbt());
		}
		return list;
	}

	private void readStackList(class_2487 nbt, String key, class_1304... slots) {
		if (!nbt.method_10573(key, class_2520.LIST_TYPE)) {
			return;
		}
		class_2499 list = nbt.method_10554(key, class_2520.COMPOUND_TYPE);
		for (int i = 0; i < slots.length && i < list.size(); i++) {
			method_5673(slots[i], class_1799.fromNbt(list.method_10602(i)));
		}
	}
}
