// Stand-in for Minecraft's LightingProvider (net.minecraft.world.chunk.light.LightingProvider).
package net.minecraft;

/**
 * The light engine of a world. The stand-in derives light from the heightmaps whenever it is read
 * (see World.getLightLevel), so block checks, section status and retention need no bookkeeping.
 */
public class class_3568 implements class_3565 {
	@Override
	public void method_15513(class_2338 pos) {
	}

	@Override
	public void method_15551(class_4076 pos, boolean notReady) {
	}

	public void method_20601(class_1923 pos, boolean retainData) {
	}
}
