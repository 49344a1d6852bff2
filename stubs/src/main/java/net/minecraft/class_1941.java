// Stand-in for Minecraft's CollisionView (net.minecraft.world.CollisionView).
package net.minecraft;

/** Collision queries against blocks. */
public interface class_1941 extends class_1922 {
	boolean method_17892(class_1297 entity);
}
