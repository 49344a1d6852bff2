// Stand-in for Minecraft's ServerLightingProvider (net.minecraft.server.world.ServerLightingProvider).
package net.minecraft;

import java.util.concurrent.CompletableFuture;

/** Server light engine: lighting a chunk refreshes its surface heightmaps and marks its light on. */
public class class_3227 extends class_3568 {
	public CompletableFuture<class_2791> method_51285(class_2791 chunk, boolean excludeBlocks) {
		chunk.method_51522();
		return CompletableFuture.completedFuture(chunk);
	}

	public CompletableFuture<class_2791> method_17310(class_2791 chunk, boolean excludeBlocks) {
		chunk.method_51522();
		chunk.method_12020(true);
		return CompletableFuture.completedFuture(chunk);
	}
}
