// Stand-in for Minecraft's SimpleParticleType (net.minecraft.particle.SimpleParticleType).
package net.minecraft;

/** A particle type without parameters; it is its own effect. */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
	public class_2400(class_2960 id) {
		super(id);
	}

	@Override
	public class_2400 getType() {
		return this;
	}
}
