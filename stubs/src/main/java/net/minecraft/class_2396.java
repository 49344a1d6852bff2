// Stand-in for Minecraft's ParticleType (net.minecraft.particle.ParticleType).
package net.minecraft;

/** A kind of particle, named by its vanilla id. */
public abstract class class_2396<T extends class_2394> {
	private final class_2960 id;

	protected class_2396(class_2960 id) {
		this.id = id;
	}

	public class_2960 getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return this.id.toString();
	}
}
