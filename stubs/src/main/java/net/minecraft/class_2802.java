// Stand-in for Minecraft's ChunkManager (net.minecraft.world.chunk.ChunkManager).
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** Holds the loaded chunks of one world by packed chunk position; new chunks start as air. */
public abstract class class_2802 {
	protected final class_1937 world;
	protected final Map<Long, class_2818> loadedChunks = new LinkedHashMap<>();

	protected class_2802(class_1937 world) {
		this.world = world;
	}

	/** The loaded chunk, or null when it is not loaded. */
	@Nullable
	public class_2818 method_21730(int x, int z) {
		return loadedChunks.get(class_1923.method_8331(x, z));
	}

	/** The chunk, built and loaded first when {@code create} is set and it is not loaded yet. */
	@Nullable
	public class_2818 getWorldChunk(int x, int z, boolean create) {
		class_2818 chunk = method_21730(x, z);
		if (chunk == null && create) {
			chunk = new class_2818(world, new class_1923(x, z));
			fillNewChunk(chunk);
			chunk.method_51522();
			chunk.method_12008(false);
			putChunk(chunk);
		}
		return chunk;
	}

	/** Fills a freshly created chunk; the plain chunk manager leaves it air. */
	protected void fillNewChunk(class_2818 chunk) {
	}

	public boolean method_12123(int x, int z) {
		return loadedChunks.containsKey(class_1923.method_8331(x, z));
	}

	/** Adds a chunk (a new or a saved one) as loaded. */
	public void putChunk(class_2818 chunk) {
		loadedChunks.put(chunk.method_12004().method_8324(), chunk);
	}

	/** Unloads a chunk; returns it, or null when it was not loaded. */
	@Nullable
	public class_2818 unloadChunk(int x, int z) {
		return loadedChunks.remove(class_1923.method_8331(x, z));
	}

	public Collection<class_2818> getLoadedChunks() {
		return Collections.unmodifiableCollection(loadedChunks.values());
	}
}
