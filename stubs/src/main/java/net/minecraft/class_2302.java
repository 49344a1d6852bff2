// Stand-in for Minecraft's CropBlock (net.minecraft.block.CropBlock).
package net.minecraft;

/** Crops: an AGE property; they grow on farmland only. */
public class class_2302 extends class_2261 {
	public class_2302(class_4970.class_2251 settings, class_2758 age) {
		super(settings, age);
	}

	@Override
	protected boolean canPlantOnTop(class_2680 floor) {
		return floor.method_27852(class_2246.field_10362);
	}
}
