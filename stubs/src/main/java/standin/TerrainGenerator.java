// Stand-in for Minecraft's overworld chunk generator (net.minecraft.world.gen.chunk.NoiseChunkGenerator).
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2397;
import net.minecraft.class_2493;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_5321;

/**
 * A plain, seeded, deterministic overworld: bedrock at the bottom, deepslate below y 0, stone, a
 * surface of dirt and grass (sand in deserts and on beaches, snow on snowy plains), sea water up to
 * y 62, and a few oak trees. A column's height and biome depend only on the seed and its x/z.
 */
final class TerrainGenerator {
	static final int SEA_TOP = 62;

	private final long seed;
	private final class_2378<class_1959> biomes;

	TerrainGenerator(long seed, class_2378<class_1959> biomes) {
		this.seed = seed;
		this.biomes = biomes;
	}

	/** Surface height (the y of the top solid block) of a column. */
	int height(int x, int z) {
		double h = 64 + 14 * noise(0, x, z, 96) + 6 * noise(1, x, z, 32) + 2 * noise(2, x, z, 12) - 3;
		return (int) Math.floor(h);
	}

	/**
	 * Biomes here come only from the column height and one temperature noise, unlike Minecraft's
	 * overworld, which picks biomes from its multi-noise climate parameters (temperature,
	 * humidity, continentalness, erosion, weirdness and depth).
	 */
	class_5321<class_1959> biome(int x, int z) {
		int h = height(x, z);
		double temperature = noise(3, x, z, 256);
		if (h < 60) {
			return class_1972.field_9423;
		}
		if (temperature > 0.3) {
			return class_1972.field_9424;
		}
		if (h <= 63) {
			return class_1972.field_9434;
		}
		if (temperature < -0.3) {
			return class_1972.field_35117;
		}
		return noise(4, x, z, 128) > 0.1 ? class_1972.field_9409 : class_1972.field_9451;
	}

	/** Fills a fresh (all air) chunk. */
	void fill(class_2818 chunk) {
		int baseX = chunk.method_12004().method_8326();
		int baseZ = chunk.method_12004().method_8328();
		int minY = chunk.method_31607();
		int topY = minY + chunk.getHeight() - 1;
		class_2680 bedrock = class_2246.field_9987.method_9564();
		class_2680 deepslate = class_2246.field_28888.method_9564();
		class_2680 stone = class_2246.field_10340.method_9564();
		class_2680 dirt = class_2246.field_10566.method_9564();
		class_2680 sand = class_2246.field_10102.method_9564();
		class_2680 sandstone = class_2246.field_9979.method_9564();
		class_2680 gravel = class_2246.field_10255.method_9564();
		class_2680 water = class_2246.field_10382.method_9564();
		class_2680 grass = class_2246.field_10219.method_9564();
		class_2680 snowyGrass = grass.method_11657(class_2493.field_11522, true);
		class_2680 snow = class_2246.field_10477.method_9564();
		List<int[]> trees = new ArrayList<>();
		for (int lx = 0; lx < 16; lx++) {
			for (int lz = 0; lz < 16; lz++) {
				int x = baseX + lx;
				int z = baseZ + lz;
				int h = Math.min(height(x, z), topY - 10);
				class_5321<class_1959> biomeKey = biome(x, z);
				int localX = lx;
				int localZ = lz;
				biomes.getEntry(biomeKey).ifPresent(entry -> chunk.setBiome(localX, localZ, entry));
				boolean ocean = biomeKey == class_1972.field_9423;
				boolean desert = biomeKey == class_1972.field_9424;
				boolean beach = biomeKey == class_1972.field_9434;
				boolean snowy = biomeKey == class_1972.field_35117;
				for (int y = minY; y <= Math.max(h, SEA_TOP); y++) {
					class_2680 state;
					if (y == minY) {
						state = bedrock;
					} else if (y > h) {
						state = water;
					} else if (y < 0) {
						state = deepslate;
					} else if (ocean) {
						state = y > h - 3 ? (h < 52 ? gravel : sand) : stone;
					} else if (desert) {
						state = y > h - 4 ? sand : y > h - 7 ? sandstone : stone;
					} else if (beach) {
						state = y > h - 3 ? sand : stone;
					} else {
						state = y == h ? (snowy ? snowyGrass : grass) : y > h - 4 ? dirt : stone;
					}
					set(chunk, lx, y, lz, state);
				}
				if (snowy && h >= SEA_TOP) {
					set(chunk, lx, h + 1, lz, snow);
				}
				boolean wooded = biomeKey == class_1972.field_9409 || biomeKey == class_1972.field_9451;
				int roll = (int) Math.floorMod(hash(5, x, z), 1000L);
				int chance = biomeKey == class_1972.field_9409 ? 30 : 3;
				if (wooded && h > SEA_TOP && roll < chance && lx >= 2 && lx <= 13 && lz >= 2 && lz <= 13 && farFrom(trees, lx, lz)) {
					trees.add(new int[] {lx, h, lz, 4 + (roll % 3)});
				}
			}
		}
		for (int[] tree : trees) {
			placeTree(chunk, tree[0], tree[1] + 1, tree[2], tree[3]);
		}
		for (class_2826 section : chunk.method_12006()) {
			section.method_12253();
		}
	}

	private static boolean farFrom(List<int[]> trees, int lx, int lz) {
		for (int[] tree : trees) {
			if (Math.abs(tree[0] - lx) < 4 && Math.abs(tree[2] - lz) < 4) {
				return false;
			}
		}
		return true;
	}

	private static void placeTree(class_2818 chunk, int lx, int baseY, int lz, int trunk) {
		int top = baseY + trunk - 1;
		for (int y = top - 2; y <= top + 1; y++) {
			int radius = y >= top ? 1 : 2;
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (radius == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2) {
						continue;
					}
					if (y == top + 1 && Math.abs(dx) + Math.abs(dz) > 1) {
						continue;
					}
					int distance = Math.max(1, Math.abs(dx) + Math.abs(dz) + Math.max(0, y - top));
					class_2680 leaves = class_2246.field_10503.method_9564().method_11657(class_2397.DISTANCE, Math.min(7, distance));
					if (get(chunk, lx + dx, y, lz + dz).method_26215()) {
						set(chunk, lx + dx, y, lz + dz, leaves);
					}
				}
			}
		}
		class_2680 log = class_2246.field_10431.method_9564();
		for (int y = baseY; y <= top; y++) {
			set(chunk, lx, y, lz, log);
		}
		set(chunk, lx, baseY - 1, lz, class_2246.field_10566.method_9564());
	}

	private static class_2680 get(class_2791 chunk, int lx, int y, int lz) {
		return chunk.getSection(chunk.method_31602(y)).method_12254(lx, y & 15, lz);
	}

	private static void set(class_2791 chunk, int lx, int y, int lz, class_2680 state) {
		if (y < chunk.method_31607() || y >= chunk.method_31607() + chunk.getHeight()) {
			return;
		}
		chunk.getSection(chunk.method_31602(y)).method_16675(lx, y & 15, lz, state);
	}

	/** Smooth value noise in [-1, 1] over a lattice of the given cell size. */
	private double noise(int salt, int x, int z, int scale) {
		int cx = Math.floorDiv(x, scale);
		int cz = Math.floorDiv(z, scale);
		double fx = smooth((x - cx * (double) scale) / scale);
		double fz = smooth((z - cz * (double) scale) / scale);
		double a = lattice(salt, cx, cz);
		double b = lattice(salt, cx + 1, cz);
		double c = lattice(salt, cx, cz + 1);
		double d = lattice(salt, cx + 1, cz + 1);
		return (a + (b - a) * fx) + ((c + (d - c) * fx) - (a + (b - a) * fx)) * fz;
	}

	private static double smooth(double t) {
		return t * t * (3 - 2 * t);
	}

	private double lattice(int salt, int x, int z) {
		return ((hash(salt, x, z) >>> 11) * 0x1.0p-53) * 2 - 1;
	}

	private long hash(int salt, int x, int z) {
		long h = seed ^ (salt * 0x9E3779B97F4A7C15L) ^ (x * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
		h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
		h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
		return h ^ (h >>> 31);
	}
}
