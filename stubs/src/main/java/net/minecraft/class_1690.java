// Stand-in for Minecraft's BoatEntity (net.minecraft.entity.vehicle.BoatEntity).
package net.minecraft;

/** A boat; its wood type is saved as vanilla's "Type" string. */
public class class_1690 extends class_1297 {
	private String variant = "oak";

	public class_1690(class_1299<? extends class_1690> type, class_1937 world) {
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
		nbt.method_10582("Type", this.variant);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		if (nbt.method_10573("Type", class_2520.STRING_TYPE)) {
			this.variant = nbt.method_10558("Type");
		}
	}
}
