// Stand-in for Minecraft's BlockEntity (net.minecraft.block.entity.BlockEntity).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Per-position block data. The base keeps whatever NBT it was loaded with, so data it does not
 * model survives a save/load or a copy between worlds.
 */
public class class_2586 {
	private final class_2591<?> type;
	protected final class_2338 pos;
	private class_2680 cachedState;
	private boolean removed;
	@Nullable
	protected class_1937 world;
	private class_2487 data = new class_2487();

	public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
		this.type = type;
		this.pos = pos.method_10062();
		this.cachedState = state;
	}

	public class_2591<?> method_11017() {
		return type;
	}

	public class_2338 getPos() {
		return pos;
	}

	public class_2680 getCachedState() {
		return cachedState;
	}

	public void setCachedState(class_2680 state) {
		this.cachedState = state;
	}

	/** The host sets the world when it stores the block entity in a loaded chunk. */
	public void setWorld(class_1937 world) {
		this.world = world;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void markRemoved() {
		this.removed = true;
	}

	/** Marks the chunk holding this block entity as needing a save. */
	public void method_5431() {
		if (world != null) {
			world.method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_12008(true);
		}
	}

	protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
		class_2487 copy = nbt.method_10553();
		copy.method_10551("id");
		copy.method_10551("x");
		copy.method_10551("y");
		copy.method_10551("z");
		this.data = copy;
	}

	protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
		for (String key : data.getKeys()) {
			nbt.method_10566(key, data.get(key).copy());
		}
	}

	public final void read(class_2487 nbt, class_7225.class_7874 registries) {
		readNbt(nbt, registries);
	}

	/** The block entity's data without id and position. */
	public final class_2487 createNbt(class_7225.class_7874 registries) {
		class_2487 nbt = new class_2487();
		writeNbt(nbt, registries);
		return nbt;
	}

	/** The data plus "id", "x", "y", "z", as stored in a chunk. */
	public final class_2487 createNbtWithIdentifyingData(class_7225.class_7874 registries) {
		class_2487 nbt = createNbt(registries);
		nbt.method_10582("id", type.getId().toString());
		nbt.method_10569("x", pos.method_10263());
		nbt.method_10569("y", pos.method_10264());
		nbt.method_10569("z", pos.method_10260());
		return nbt;
	}

	/** Builds the block entity named by the "id" in nbt and loads it; null for an unknown id. */
	@Nullable
	public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
		class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
		class_2591<?> type = id == null ? null : class_2591.get(id);
		if (type == null) return null;
		class_2586 blockEntity = type.instantiate(pos, state);
		blockEntity.read(nbt, registries);
		return blockEntity;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + type.getId() + " at " + pos + "}";
	}
}
