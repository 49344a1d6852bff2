// Stand-in for Minecraft's SoundEvents (net.minecraft.sound.SoundEvents).
package net.minecraft;

/** The vanilla sounds the mod plays, registered under their vanilla ids. */
public final class class_3417 {
	public static final class_3414 field_19344 = register("block.beacon.deactivate");
	public static final class_3414 field_14982 = register("block.chest.open");
	public static final class_3414 field_14716 = register("block.portal.travel");
	public static final class_3414 field_14879 = register("entity.enderman.teleport");

	private class_3417() {
	}

	private static class_3414 register(String id) {
		class_2960 identifier = class_2960.ofVanilla(id);
		return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
	}
}
