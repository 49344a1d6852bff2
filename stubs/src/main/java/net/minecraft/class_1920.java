// Stand-in for Minecraft's BlockRenderView (net.minecraft.world.BlockRenderView).
package net.minecraft;

/** A block view that also knows light levels. */
public interface class_1920 extends class_1922 {
	int method_8314(class_1944 type, class_2338 pos);
}
