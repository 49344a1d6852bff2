// Stand-in for Minecraft's world save (net.minecraft.world.level.storage.LevelStorage and the chunk/region storage).
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2479;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import org.jetbrains.annotations.Nullable;

/**
 * The world folder: {@code level.dat} (seed, time, spawn), {@code player.dat}, and per world
 * {@code dimensions/<ns>/<path>/} with one file per saved chunk ({@code chunks/<x>.<z>.dat}: block
 * states per section as palette + indices, block entities, biomes), {@code data.dat} (the saved
 * states by id) and {@code entities.dat}. All files are gzipped binary NBT.
 */
final class WorldStorage {
	private final Path worldDir;

	WorldStorage(Path worldDir) {
		this.worldDir = worldDir;
	}

	Path worldFolder(class_5321<class_1937> key) {
		class_2960 id = key.method_29177();
		return worldDir.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
	}

	@Nullable
	class_2487 readLevel() throws IOException {
		return NbtFiles.read(worldDir.resolve("level.dat"));
	}

	void writeLevel(class_2487 level) throws IOException {
		NbtFiles.write(worldDir.resolve("level.dat"), level);
	}

	@Nullable
	class_2487 readPlayer() throws IOException {
		return NbtFiles.read(worldDir.resolve("player.dat"));
	}

	void writePlayer(class_2487 player) throws IOException {
		NbtFiles.write(worldDir.resolve("player.dat"), player);
	}

	/** The saved states of a world by id (empty when none were saved). */
	Map<String, class_2487> readStates(class_3218 world) throws IOException {
		Map<String, class_2487> states = new LinkedHashMap<>();
		class_2487 data = NbtFiles.read(worldFolder(world.method_27983()).resolve("data.dat"));
		if (data != null) {
			for (String id : data.getKeys()) {
				states.put(id, data.method_10562(id));
			}
		}
		return states;
	}

	void writeStates(class_3218 world, Map<String, class_2487> states) throws IOException {
		class_2487 data = new class_2487();
		states.forEach(data::method_10566);
		writeUnlessEmpty(worldFolder(world.method_27983()).resolve("data.dat"), data, states.isEmpty());
	}

	@Nullable
	class_2499 readEntities(class_3218 world) throws IOException {
		class_2487 data = NbtFiles.read(worldFolder(world.method_27983()).resolve("entities.dat"));
		return data == null ? null : data.method_10554("Entities", class_2520.COMPOUND_TYPE);
	}

	void writeEntities(class_3218 world, class_2499 entities) throws IOException {
		class_2487 data = new class_2487();
		data.method_10566("Entities", entities);
		writeUnlessEmpty(worldFolder(world.method_27983()).resolve("entities.dat"), data, entities.isEmpty());
	}

	/** Writes the file, except that nothing is written for empty content when there is no such file yet. */
	private static void writeUnlessEmpty(Path file, class_2487 data, boolean empty) throws IOException {
		if (!empty || Files.exists(file)) {
			NbtFiles.write(file, data);
		}
	}

	private Path chunkFile(class_3218 world, int chunkX, int chunkZ) {
		return worldFolder(world.method_27983()).resolve("chunks").resolve(chunkX + "." + chunkZ + ".dat");
	}

	/**
	 * Each chunk is written to its own file here, whereas Minecraft groups chunks into region
	 * files of 32 by 32 chunks. Only non-empty block sections, block entities and biomes are kept;
	 * Minecraft also saves light data and heightmaps.
	 */
	void saveChunk(class_3218 world, class_2818 chunk) throws IOException {
		class_2487 nbt = new class_2487();
		nbt.method_10569("xPos", chunk.method_12004().field_9181);
		nbt.method_10569("zPos", chunk.method_12004().field_9180);
		class_2499 sections = new class_2499();
		class_2826[] array = chunk.method_12006();
		for (int i = 0; i < array.length; i++) {
			if (!array[i].method_38292()) {
				class_2487 section = writeSection(array[i]);
				section.method_10569("Y", chunk.method_31604(i));
				sections.add(section);
			}
		}
		nbt.method_10566("sections", sections);
		class_2499 blockEntities = new class_2499();
		for (class_2338 pos : chunk.method_12021()) {
			class_2487 blockEntity = chunk.method_20598(pos, world.method_30349());
			if (blockEntity != null) {
				blockEntities.add(blockEntity);
			}
		}
		nbt.method_10566("block_entities", blockEntities);
		nbt.method_10566("biomes", writeBiomes(chunk));
		NbtFiles.write(chunkFile(world, chunk.method_12004().field_9181, chunk.method_12004().field_9180), nbt);
	}

	/** Fills a fresh chunk from its saved file; false when the chunk was never saved. */
	boolean loadChunk(class_3218 world, class_2818 chunk) throws IOException {
		class_2487 nbt = NbtFiles.read(chunkFile(world, chunk.method_12004().field_9181, chunk.method_12004().field_9180));
		if (nbt == null) {
			return false;
		}
		class_2499 sections = nbt.method_10554("sections", class_2520.COMPOUND_TYPE);
		for (int i = 0; i < sections.size(); i++) {
			class_2487 section = sections.method_10602(i);
			int index = chunk.method_31602(section.method_10550("Y") << 4);
			if (index >= 0 && index < chunk.method_12006().length) {
				readSection(section, chunk.getSection(index));
			}
		}
		readBiomes(world, chunk, nbt.method_10562("biomes"));
		class_2499 blockEntities = nbt.method_10554("block_entities", class_2520.COMPOUND_TYPE);
		for (int i = 0; i < blockEntities.size(); i++) {
			class_2487 data = blockEntities.method_10602(i);
			class_2338 pos = new class_2338(data.method_10550("x"), data.method_10550("y"), data.method_10550("z"));
			class_2586 blockEntity = class_2586.method_11005(pos, chunk.method_8320(pos), data, world.method_30349());
			if (blockEntity != null) {
				chunk.method_12007(blockEntity);
			}
		}
		return true;
	}

	/**
	 * Palette indices are stored as one byte or one int per block here, unlike Minecraft, which
	 * packs them into a long array using only as many bits per entry as the palette size needs.
	 */
	private static class_2487 writeSection(class_2826 section) {
		Map<class_2680, Integer> palette = new LinkedHashMap<>();
		int[] indices = new int[4096];
		for (int i = 0; i < 4096; i++) {
			class_2680 state = section.method_12254(i & 15, i >> 8, (i >> 4) & 15);
			indices[i] = palette.computeIfAbsent(state, key -> palette.size());
		}
		class_2487 nbt = new class_2487();
		class_2499 paletteList = new class_2499();
		palette.keySet().forEach(state -> paletteList.add(class_2512.method_10686(state)));
		nbt.method_10566("palette", paletteList);
		if (palette.size() > 256) {
			nbt.method_10566("data", new class_2495(indices));
		} else if (palette.size() > 1) {
			byte[] bytes = new byte[4096];
			for (int i = 0; i < 4096; i++) {
				bytes[i] = (byte) indices[i];
			}
			nbt.method_10566("data", new class_2479(bytes));
		}
		return nbt;
	}

	private static void readSection(class_2487 nbt, class_2826 section) {
		class_2499 paletteList = nbt.method_10554("palette", class_2520.COMPOUND_TYPE);
		List<class_2680> palette = new ArrayList<>();
		for (int i = 0; i < paletteList.size(); i++) {
			palette.add(class_2512.method_10681(class_7923.field_41175.getReadOnlyWrapper(), paletteList.method_10602(i)));
		}
		if (palette.isEmpty()) {
			return;
		}
		int[] indices = new int[4096];
		if (nbt.method_10573("data", class_2520.INT_ARRAY_TYPE)) {
			indices = nbt.method_10561("data");
		} else if (nbt.method_10573("data", class_2520.BYTE_ARRAY_TYPE)) {
			byte[] bytes = nbt.method_10547("data");
			for (int i = 0; i < Math.min(4096, bytes.length); i++) {
				indices[i] = bytes[i] & 0xFF;
			}
		}
		for (int i = 0; i < 4096; i++) {
			int index = i < indices.length ? indices[i] : 0;
			section.method_16675(i & 15, i >> 8, (i >> 4) & 15, palette.get(index < palette.size() ? index : 0));
		}
		section.method_12253();
	}

	/**
	 * Biomes are kept as one flat 16 by 16 column per chunk here, unlike Minecraft, which stores
	 * them per section in cells of 4 by 4 by 4 blocks.
	 */
	private static class_2487 writeBiomes(class_2818 chunk) {
		List<String> palette = new ArrayList<>();
		byte[] indices = new byte[256];
		for (int i = 0; i < 256; i++) {
			class_6880<class_1959> biome = chunk.getBiome(i & 15, i >> 4);
			String id = biome == null ? "" : biome.method_40230().map(key -> key.method_29177().toString()).orElse("");
			int index = palette.indexOf(id);
			if (index < 0) {
				index = palette.size();
				palette.add(id);
			}
			indices[i] = (byte) index;
		}
		class_2487 nbt = new class_2487();
		class_2499 paletteList = new class_2499();
		palette.forEach(id -> paletteList.add(class_2519.method_23256(id)));
		nbt.method_10566("palette", paletteList);
		nbt.method_10566("data", new class_2479(indices));
		return nbt;
	}

	private static void readBiomes(class_3218 world, class_2818 chunk, class_2487 nbt) {
		class_2378<class_1959> registry = world.method_30349().method_30530(class_7924.BIOME);
		class_2499 palette = nbt.method_10554("palette", class_2520.STRING_TYPE);
		byte[] indices = nbt.method_10547("data");
		for (int i = 0; i < Math.min(256, indices.length); i++) {
			int index = indices[i] & 0xFF;
			class_2960 id = index < palette.size() ? class_2960.method_12829(palette.method_10608(index)) : null;
			if (id != null) {
				int localX = i & 15;
				int localZ = i >> 4;
				registry.getEntry(class_5321.method_29179(class_7924.BIOME, id)).ifPresent(entry -> chunk.setBiome(localX, localZ, entry));
			}
		}
	}
}
