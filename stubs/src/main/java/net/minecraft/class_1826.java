// Stand-in for Minecraft's SpawnEggItem (net.minecraft.item.SpawnEggItem).
package net.minecraft;

/** A spawn egg: using it on a block spawns its entity type on top of that block. */
public class class_1826 extends class_1792 {
	private final class_1299<? extends class_1308> type;

	public class_1826(class_1299<? extends class_1308> type, class_1792.class_1793 settings) {
		super(settings);
		this.type = type;
	}

	public class_1299<?> getEntityType() {
		return this.type;
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1937 world = context.getWorld();
		if (world.method_8608()) {
			return class_1269.field_5812;
		}
		class_2338 pos = context.method_8037().method_10093(context.method_8038());
		class_1308 entity = this.type.create(world);
		if (entity == null) {
			return class_1269.field_5814;
		}
		entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 0.0F, 0.0F);
		if (!world.method_8649(entity)) {
			return class_1269.field_5814;
		}
		class_1657 player = context.method_8036();
		if (player == null || !player.method_7337()) {
			context.getStack().method_7934(1);
		}
		return class_1269.field_5812;
	}
}
