// Stand-in for Minecraft's DefaultSkinHelper (net.minecraft.client.util.DefaultSkinHelper).
package net.minecraft;

import java.util.UUID;

/** The nine default skins in slim and wide form, picked by UUID hash as vanilla does. */
public final class class_1068 {
	private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
	private static final class_8685[] SKINS = new class_8685[NAMES.length * 2];

	static {
		for (int i = 0; i < NAMES.length; i++) {
			SKINS[i] = skin("slim", NAMES[i], class_8685.Model.SLIM);
			SKINS[NAMES.length + i] = skin("wide", NAMES[i], class_8685.Model.WIDE);
		}
	}

	private class_1068() {
	}

	private static class_8685 skin(String folder, String name, class_8685.Model model) {
		class_2960 texture = class_2960.method_60655("minecraft", "textures/entity/player/" + folder + "/" + name + ".png");
		return new class_8685(texture, null, null, null, model, true);
	}

	public static class_8685 method_4648(UUID uuid) {
		return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
	}
}
