// Stand-in for Minecraft's Chunk (net.minecraft.world.chunk.Chunk).
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

/** A 16-wide column of sections with its block entities, heightmaps and per-column biomes. */
public abstract class class_2791 implements class_1922 {
	protected final class_1923 pos;
	protected final class_5539 heightLimitView;
	protected final class_2826[] sectionArray;
	protected final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
	protected final Map<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);
	@SuppressWarnings("unchecked")
	private final class_6880<class_1959>[] biomes = new class_6880[256];
	private boolean needsSaving;
	private boolean lightOn;

	protected class_2791(class_1923 pos, class_5539 heightLimitView) {
		this.pos = pos;
		this.heightLimitView = heightLimitView;
		this.sectionArray = new class_2826[heightLimitView.countVerticalSections()];
		for (int i = 0; i < sectionArray.length; i++) {
			sectionArray[i] = new class_2826();
		}
	}

	public class_1923 method_12004() {
		return pos;
	}

	public class_2826[] method_12006() {
		return sectionArray;
	}

	public class_2826 getSection(int index) {
		return sectionArray[index];
	}

	@Override
	public int getHeight() {
		return heightLimitView.getHeight();
	}

	@Override
	public int method_31607() {
		return heightLimitView.method_31607();
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		int y = pos.method_10264();
		if (isOutOfHeightLimit(y)) {
			return class_2246.field_10124.method_9564();
		}
		return sectionArray[method_31602(y)].method_12254(pos.method_10263() & 15, y & 15, pos.method_10260() & 15);
	}

	/** Writes a state; returns the previous state, or null when nothing changed. */
	@Nullable
	public abstract class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved);

	@Nullable
	@Override
	public class_2586 getBlockEntity(class_2338 pos) {
		return blockEntities.get(pos);
	}

	public void method_12007(class_2586 blockEntity) {
		blockEntities.put(blockEntity.getPos().method_10062(), blockEntity);
		needsSaving = true;
	}

	public void method_12041(class_2338 pos) {
		if (blockEntities.remove(pos) != null) {
			needsSaving = true;
		}
	}

	public Set<class_2338> method_12021() {
		return new LinkedHashSet<>(blockEntities.keySet());
	}

	/** The block entity at pos as NBT with its id, or null when there is none. */
	@Nullable
	public class_2487 method_20598(class_2338 pos, class_7225.class_7874 registries) {
		class_2586 blockEntity = getBlockEntity(pos);
		return blockEntity == null ? null : blockEntity.createNbtWithIdentifyingData(registries);
	}

	public void method_51525(Predicate<class_2680> predicate, BiConsumer<class_2338, class_2680> consumer) {
		for (int i = 0; i < sectionArray.length; i++) {
			class_2826 section = sectionArray[i];
			if (!section.method_19523(predicate)) {
				continue;
			}
			int baseY = method_31604(i) << 4;
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) {
						class_2680 state = section.method_12254(x, y, z);
						if (predicate.test(state)) {
							// A new position object is passed for each match, while vanilla reuses
							// one mutable position, so a consumer there must copy it to keep it.
							consumer.accept(new class_2338(pos.method_8326() + x, baseY + y, pos.method_8328() + z), state);
						}
					}
				}
			}
		}
	}

	public boolean method_39295(class_2902.class_2903 type) {
		return heightmaps.containsKey(type);
	}

	/** The heightmap of a type, computed from the blocks when first asked for. */
	public class_2902 getHeightmap(class_2902.class_2903 type) {
		class_2902 heightmap = heightmaps.get(type);
		if (heightmap == null) {
			heightmap = new class_2902(this, type);
			heightmap.recompute();
			heightmaps.put(type, heightmap);
		}
		return heightmap;
	}

	/** Y of the highest block matching the heightmap in local column x/z (bottom - 1 when empty). */
	public int method_12005(class_2902.class_2903 type, int x, int z) {
		return getHeightmap(type).get(x & 15, z & 15) - 1;
	}

	/** Recomputes the surface (all heightmaps, which the stand-in's sky light reads). */
	public void method_51522() {
		// Every heightmap is rebuilt here, whereas vanilla's refresh only updates the chunk's
		// sky-light surface data.
		for (class_2902.class_2903 type : class_2902.class_2903.values()) {
			getHeightmap(type).recompute();
		}
	}

	@Nullable
	public class_6880<class_1959> getBiome(int localX, int localZ) {
		// Biomes are kept per column here; vanilla stores them per 4x4x4 cell inside each section,
		// so they can vary with height.
		return biomes[(localX & 15) + (localZ & 15) * 16];
	}

	public void setBiome(int localX, int localZ, class_6880<class_1959> biome) {
		biomes[(localX & 15) + (localZ & 15) * 16] = biome;
	}

	public void method_12020(boolean lightOn) {
		this.lightOn = lightOn;
	}

	public void method_12008(boolean needsSaving) {
		this.needsSaving = needsSaving;
	}

	public boolean needsSaving() {
		return needsSaving;
	}
}
