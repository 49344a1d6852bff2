// Stand-in for Minecraft's World (net.minecraft.world.World).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * A world: chunks (through its chunk manager), entities, time and effects. Every block write,
 * whichever overload is called, runs through {@link #method_30092}, as in vanilla.
 */
public abstract class class_1937 implements class_1936 {
	public static final class_5321<class_1937> field_25179 =
			class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));

	private final class_5321<class_1937> registryKey;
	private final class_2874 dimension;
	private final boolean isClient;
	private final class_5455 registryManager;
	private final class_5819 random;
	protected final class_2802 chunkManager;
	protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
	private class_6880<class_1959> defaultBiome;
	private class_2338 spawnPos = new class_2338(0, 64, 0);
	private int seaLevel = 63;
	protected long time;
	protected long timeOfDay;
	private Consumer<String> effectSink = line -> { };

	protected class_1937(class_5321<class_1937> registryKey, class_2874 dimension, class_5455 registryManager,
			boolean isClient, long seed) {
		this.registryKey = registryKey;
		this.dimension = dimension;
		this.registryManager = registryManager;
		this.isClient = isClient;
		this.random = class_5819.method_43049(seed);
		this.chunkManager = createChunkManager();
		this.defaultBiome = registryManager.<class_1959>getOptional(class_7924.BIOME)
				.flatMap(biomes -> biomes.getEntry(class_1972.field_9451))
				.<class_6880<class_1959>>map(entry -> entry)
				.orElseGet(() -> class_6880.of(new class_1959(true, 0.8F)));
	}

	/** The chunk manager of this world; a plain one unless a subclass makes its own. */
	protected class_2802 createChunkManager() {
		return new class_2802(this) {
		};
	}

	public class_2802 getChunkManager() {
		return chunkManager;
	}

	public class_5321<class_1937> method_27983() {
		return registryKey;
	}

	public class_2874 getDimension() {
		return dimension;
	}

	@Override
	public int getHeight() {
		return dimension.height();
	}

	@Override
	public int method_31607() {
		return dimension.minY();
	}

	@Override
	public boolean method_8608() {
		return isClient;
	}

	@Override
	public class_5455 method_30349() {
		return registryManager;
	}

	@Override
	public class_5819 method_8409() {
		return random;
	}

	@Nullable
	@Override
	public MinecraftServer method_8503() {
		// Always null in this stub, while a vanilla server world returns the server running it.
		return null;
	}

	// ---- chunks and blocks ----

	/** The chunk at chunk coordinates, loaded (built) first when needed. */
	public class_2818 method_8497(int chunkX, int chunkZ) {
		return chunkManager.getWorldChunk(chunkX, chunkZ, true);
	}

	public class_2818 getWorldChunk(class_2338 pos) {
		return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	public boolean isChunkLoaded(int chunkX, int chunkZ) {
		return chunkManager.method_12123(chunkX, chunkZ);
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		if (isOutOfHeightLimit(pos.method_10264())) {
			// Plain air here, while vanilla returns void air for positions above or below the
			// world.
			return class_2246.field_10124.method_9564();
		}
		return getWorldChunk(pos).method_8320(pos);
	}

	@Nullable
	@Override
	public class_2586 getBlockEntity(class_2338 pos) {
		if (isOutOfHeightLimit(pos.method_10264())) {
			return null;
		}
		return getWorldChunk(pos).getBlockEntity(pos);
	}

	public void addBlockEntity(class_2586 blockEntity) {
		getWorldChunk(blockEntity.getPos()).method_12007(blockEntity);
	}

	public void removeBlockEntity(class_2338 pos) {
		getWorldChunk(pos).method_12041(pos);
	}

	/** Vanilla's setBlockState path: the chunk write, then listeners; returns false when nothing was set. */
	@Override
	public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
		if (isOutOfHeightLimit(pos.method_10264())) {
			return false;
		}
		class_2818 chunk = getWorldChunk(pos);
		class_2680 old = chunk.method_12010(pos, state, (flags & 64) != 0);
		if (old == null) {
			return false;
		}
		class_2680 current = method_8320(pos);
		// Only the listener step follows the chunk write here. Vanilla also updates neighbours for
		// flag 1 and passes shape updates down to maxUpdateDepth, which this stub never reads.
		if (current == state && (flags & 2) != 0 && (!isClient || (flags & 4) == 0)) {
			updateListeners(pos, old, state, flags);
		}
		return true;
	}

	public boolean setBlockState(class_2338 pos, class_2680 state) {
		return method_8652(pos, state, 3);
	}

	/** Replaces the block with air (vanilla removeBlock, without the fluid left behind). */
	public boolean removeBlock(class_2338 pos, boolean move) {
		return method_8652(pos, class_2246.field_10124.method_9564(), 3 | (move ? 64 : 0));
	}

	/** Called after a block write that asked for listeners (flag 2). */
	protected void updateListeners(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
	}

	@Override
	public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
		// There is no horizontal bound check here, while vanilla returns sea level plus one for x
		// or z at or beyond 30,000,000 blocks from the origin.
		if (!isChunkLoaded(x >> 4, z >> 4)) {
			return method_31607();
		}
		return method_8497(x >> 4, z >> 4).method_12005(heightmap, x & 15, z & 15) + 1;
	}

	/** Sky light is 15 at and above the motion-blocking surface, 0 below; block light is 0. */
	@Override
	public int method_8314(class_1944 type, class_2338 pos) {
		// Vanilla reads both light types from its lighting engine, so there sky light fades under
		// overhangs and block light comes from glowing blocks.
		if (type != class_1944.field_9284 || !dimension.hasSkyLight()) {
			return 0;
		}
		class_2818 chunk = getWorldChunk(pos);
		int surface = chunk.method_12005(class_2902.class_2903.field_13197, pos.method_10263() & 15, pos.method_10260() & 15);
		return pos.method_10264() > surface ? 15 : 0;
	}

	@Override
	public class_6880<class_1959> method_23753(class_2338 pos) {
		class_6880<class_1959> biome = getWorldChunk(pos).getBiome(pos.method_10263() & 15, pos.method_10260() & 15);
		return biome != null ? biome : defaultBiome;
	}

	/** The biome of columns whose chunk set none. */
	public void setDefaultBiome(class_6880<class_1959> defaultBiome) {
		this.defaultBiome = defaultBiome;
	}

	@Override
	public int method_8615() {
		return seaLevel;
	}

	public void setSeaLevel(int seaLevel) {
		this.seaLevel = seaLevel;
	}

	public class_2338 method_43126() {
		return spawnPos;
	}

	public void setSpawnPos(class_2338 spawnPos) {
		this.spawnPos = spawnPos.method_10062();
	}

	/** True when no block in the entity's box has a non-empty collision shape and no other entity overlaps it. */
	@Override
	public boolean method_17892(class_1297 entity) {
		class_238 box = entity.method_5829();
		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
			for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
				for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
					pos.method_10103(x, y, z);
					class_2680 state = method_8320(pos);
					if (!state.method_26215() && !state.method_45474()) {
						return false;
					}
				}
			}
		}
		return method_8335(entity, box).isEmpty();
	}

	// ---- entities ----

	@Nullable
	public class_1297 getEntityById(int id) {
		for (class_1297 entity : entities.values()) {
			if (entity.method_5628() == id) {
				return entity;
			}
		}
		return null;
	}

	/** The live entities, in spawn order. */
	public Iterable<class_1297> getEntities() {
		List<class_1297> alive = new ArrayList<>();
		for (class_1297 entity : entities.values()) {
			if (!entity.method_31481()) {
				alive.add(entity);
			}
		}
		return alive;
	}

	@Override
	public List<class_1297> method_8333(@Nullable class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
		List<class_1297> found = new ArrayList<>();
		for (class_1297 entity : getEntities()) {
			if (entity != except && entity.method_5829().intersects(box) && predicate.test(entity)) {
				found.add(entity);
			}
		}
		return found;
	}

	@Override
	public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
		List<T> found = new ArrayList<>();
		for (class_1297 entity : getEntities()) {
			if (entityClass.isInstance(entity) && entity.method_5829().intersects(box)) {
				T cast = entityClass.cast(entity);
				if (predicate.test(cast)) {
					found.add(cast);
				}
			}
		}
		return found;
	}

	@Override
	public List<? extends class_1657> method_18456() {
		List<class_1657> players = new ArrayList<>();
		for (class_1297 entity : getEntities()) {
			if (entity instanceof class_1657 player) {
				players.add(player);
			}
		}
		return players;
	}

	// ---- time ----

	public long method_8510() {
		return time;
	}

	public long method_8532() {
		return timeOfDay;
	}

	@Override
	public long getLunarTime() {
		return method_8532();
	}


	// ---- effects (sounds, world events, breaking progress) ----

	/** Host hook: receives one line per sound, particle, world event and breaking progress. */
	public void setEffectSink(Consumer<String> effectSink) {
		this.effectSink = effectSink;
	}

	protected void emitEffect(String line) {
		effectSink.accept(line);
	}

	@Override
	public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
		class_2960 id = class_7923.field_41172.method_10221(sound);
		// Writes a text line to the effect sink instead of playing a sound to nearby players.
		emitEffect("sound " + (id != null ? id : sound) + " " + category + " at " + pos.method_23854()
				+ " volume " + volume + " pitch " + pitch);
	}

	@Override
	public void method_20290(int eventId, class_2338 pos, int data) {
		// World events and breaking progress also only become text lines here, while vanilla sends
		// them to clients.
		emitEffect("world event " + eventId + " at " + pos.method_23854() + " data " + data);
	}

	public void method_8517(int entityId, class_2338 pos, int progress) {
		emitEffect("block breaking " + progress + " by entity " + entityId + " at " + pos.method_23854());
	}
}
