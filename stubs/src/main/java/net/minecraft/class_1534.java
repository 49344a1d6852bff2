// Stand-in for Minecraft's PaintingEntity (net.minecraft.entity.decoration.painting.PaintingEntity).
package net.minecraft;

/** A painting; its variant is kept as the vanilla id string (e.g. "minecraft:kebab"). */
public class class_1534 extends class_1297 {
	private String variant = "minecraft:kebab";

	public class_1534(class_1299<? extends class_1534> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	public String getVariant() {
		return this.variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		nbt.method_10582("variant", this.variant);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		if (nbt.method_10573("variant", class_2520.STRING_TYPE)) {
			this.variant = nbt.method_10558("variant");
		}
	}
}
