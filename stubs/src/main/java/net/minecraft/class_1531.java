// Stand-in for Minecraft's ArmorStandEntity (net.minecraft.entity.decoration.ArmorStandEntity).
package net.minecraft;

/** An armor stand: a living entity that only holds equipment. */
public class class_1531 extends class_1309 {
	public class_1531(class_1299<? extends class_1531> type, class_1937 world) {
		super(type, world);
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		writeEquipment(nbt);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		readEquipment(nbt);
	}
}
