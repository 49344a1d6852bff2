// Stand-in for Minecraft's WorldChunk (net.minecraft.world.chunk.WorldChunk).
package net.minecraft;

import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** A loaded chunk of a world. Block writes keep heightmaps and block entities in step, as in vanilla. */
public class class_2818 extends class_2791 {
	private final class_1937 world;

	public class_2818(class_1937 world, class_1923 pos) {
		super(pos, world);
		this.world = world;
	}

	public class_1937 method_12200() {
		return world;
	}

	public Map<class_2338, class_2586> method_12214() {
		return blockEntities;
	}

	@Nullable
	@Override
	public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
		int y = pos.method_10264();
		if (isOutOfHeightLimit(y)) {
			return null;
		}
		class_2826 section = getSection(method_31602(y));
		if (section.method_38292() && state.method_26215()) {
			return null;
		}
		int x = pos.method_10263() & 15;
		int z = pos.method_10260() & 15;
		class_2680 old = section.method_16675(x, y & 15, z, state);
		if (old == state) {
			return null;
		}
		for (class_2902 heightmap : heightmaps.values()) {
			heightmap.trackUpdate(x, y, z, state);
		}
		class_2248 block = state.method_26204();
		boolean hadBlockEntity = old.method_31709();
		if (!world.method_8608()) {
			old.method_26204().method_9536(old, world, pos, state, moved);
		}
		if (hadBlockEntity && (!old.method_27852(block) || !state.method_31709())) {
			method_12041(pos);
		}
		// Unlike vanilla, this write never calls onBlockAdded for the new state on the server, and
		// the light engine is not told when the section turns empty or non-empty.
		if (!section.method_12254(x, y & 15, z).method_27852(block)) {
			method_12008(true);
			return null;
		}
		if (state.method_31709()) {
			class_2586 blockEntity = getBlockEntity(pos);
			if (blockEntity != null) {
				blockEntity.setCachedState(state);
			} else if (block instanceof class_2343 provider) {
				blockEntity = provider.createBlockEntity(pos.method_10062(), state);
				if (blockEntity != null) {
					method_12007(blockEntity);
				}
			}
		}
		method_12008(true);
		return old;
	}

	/** Adds a block entity bound to this chunk's world; the one it replaces is marked removed. */
	@Override
	public void method_12007(class_2586 blockEntity) {
		blockEntity.setWorld(world);
		class_2586 previous = blockEntities.get(blockEntity.getPos());
		if (previous != null && previous != blockEntity) {
			previous.markRemoved();
		}
		super.method_12007(blockEntity);
	}

	@Override
	public void method_12041(class_2338 pos) {
		class_2586 removed = blockEntities.get(pos);
		if (removed != null) {
			removed.markRemoved();
		}
		super.method_12041(pos);
	}
}
