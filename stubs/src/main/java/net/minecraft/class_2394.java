// Stand-in for Minecraft's ParticleEffect (net.minecraft.particle.ParticleEffect).
package net.minecraft;

/** A particle to spawn: its type plus parameters. */
public interface class_2394 {
	class_2396<?> getType();
}
