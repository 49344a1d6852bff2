// Stand-in for Minecraft's EquipmentSlot (net.minecraft.entity.EquipmentSlot).
package net.minecraft;

/** Equipment slots in vanilla order: hands, then armor from feet to head, then body. */
public enum class_1304 {
	field_6173(Type.HAND, 0, "mainhand"),
	field_6171(Type.HAND, 1, "offhand"),
	FEET(Type.HUMANOID_ARMOR, 0, "feet"),
	LEGS(Type.HUMANOID_ARMOR, 1, "legs"),
	CHEST(Type.HUMANOID_ARMOR, 2, "chest"),
	HEAD(Type.HUMANOID_ARMOR, 3, "head"),
	BODY(Type.ANIMAL_ARMOR, 0, "body");

	private final Type type;
	private final int entityId;
	private final String name;

	class_1304(Type type, int entityId, String name) {
		this.type = type;
		this.entityId = entityId;
		this.name = name;
	}

	public Type getType() {
		return this.type;
	}

	/** Index within the slot's type (hand index, or armor index from the feet). */
	public int getEntitySlotId() {
		return this.entityId;
	}

	public String getName() {
		return this.name;
	}

	public enum Type {
		HAND,
		HUMANOID_ARMOR,
		ANIMAL_ARMOR
	}
}
