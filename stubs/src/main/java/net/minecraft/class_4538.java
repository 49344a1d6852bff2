// Stand-in for Minecraft's WorldView (net.minecraft.world.WorldView).
package net.minecraft;

/** Read view of a world: blocks, light, biomes, heightmaps and registries. */
public interface class_4538 extends class_1920, class_1941 {
	class_6880<class_1959> method_23753(class_2338 pos);

	class_5455 method_30349();

	int method_8615();

	int method_8624(class_2902.class_2903 heightmap, int x, int z);

	boolean method_8608();
}
