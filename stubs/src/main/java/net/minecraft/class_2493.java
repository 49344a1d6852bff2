// Stand-in for Minecraft's SnowyBlock (net.minecraft.block.SnowyBlock).
package net.minecraft;

/** Grass block, podzol and mycelium: SNOWY when snow lies on top. */
public class class_2493 extends class_2248 {
	public static final class_2746 field_11522 = class_2741.SNOWY;

	public class_2493(class_4970.class_2251 settings) {
		super(settings);
	}

	@Override
	protected void appendProperties(java.util.List<class_2769<?>> properties) {
		properties.add(field_11522);
	}
}
