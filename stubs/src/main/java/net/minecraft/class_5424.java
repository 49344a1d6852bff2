// Stand-in for Minecraft's LunarWorldView (net.minecraft.world.LunarWorldView).
package net.minecraft;

/** A world view with a moon. */
public interface class_5424 extends class_4538 {
	/** Time used for the moon phase (vanilla getLunarTime). */
	long getLunarTime();

	default int method_30273() {
		return (int) (getLunarTime() / 24000L % 8L + 8L) % 8;
	}
}
