// Stand-in for Minecraft's BedBlock (net.minecraft.block.BedBlock).
package net.minecraft;

/** Beds: FACING, PART (head/foot), OCCUPIED; carry a bed block entity. */
public class class_2244 extends class_2248 implements class_2343 {
	public class_2244(class_4970.class_2251 settings) {
		super(settings);
		setDefaultState(method_9564().method_11657(class_2741.BED_PART, class_2741.BedPart.FOOT));
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(class_2741.HORIZONTAL_FACING);
		properties.add(class_2741.BED_PART);
		properties.add(class_2741.OCCUPIED);
	}

	@Override
	protected class_265 getCollisionShape(class_2680 state) {
		// One 9/16-high box for every state; vanilla's bed shape varies with facing and part.
		return class_265.cuboid(0, 0, 0, 1, 9.0 / 16.0, 1);
	}

	@Override
	public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
		return class_2591.BED.instantiate(pos, state);
	}
}
