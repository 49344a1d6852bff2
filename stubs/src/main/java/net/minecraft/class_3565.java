// Stand-in for Minecraft's LightingView (net.minecraft.world.chunk.light.LightingView).
package net.minecraft;

/** Light update requests for blocks and sections. */
public interface class_3565 {
	void method_15513(class_2338 pos);

	void method_15551(class_4076 pos, boolean notReady);
}
