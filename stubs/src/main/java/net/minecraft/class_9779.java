// Stand-in for Minecraft's RenderTickCounter (net.minecraft.client.render.RenderTickCounter).
package net.minecraft;

public interface class_9779 {
	float method_60637(boolean ignoreFreeze);

	/** A counter that always reports the given partial tick. */
	static class_9779 fixed(float tickDelta) {
		return ignoreFreeze -> tickDelta;
	}
}
