// Stand-in for Minecraft's ParticleTypes (net.minecraft.particle.ParticleTypes).
package net.minecraft;

/** The vanilla particle types the mod spawns. */
public final class class_2398 {
	public static final class_2396<class_2388> field_11217 = new class_2396<>(class_2960.ofVanilla("block")) {
	};
	public static final class_2400 field_11207 = new class_2400(class_2960.ofVanilla("end_rod"));
	public static final class_2400 field_23190 = new class_2400(class_2960.ofVanilla("reverse_portal"));

	private class_2398() {
	}
}
