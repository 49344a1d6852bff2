// Stand-in for Minecraft's PlantBlock (net.minecraft.block.PlantBlock).
package net.minecraft;

/** Small plants: no collision; placeable on dirt-like ground or farmland (see canPlantOnTop). */
public class class_2261 extends class_2248 {
	public class_2261(class_4970.class_2251 settings, class_2769<?>... properties) {
		super(settings.noCollision(), properties);
	}

	protected boolean canPlantOnTop(class_2680 floor) {
		return floor.method_26164(class_3481.DIRT) || floor.method_27852(class_2246.field_10362);
	}

	@Override
	protected boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
		return canPlantOnTop(world.method_8320(pos.method_10074()));
	}
}
