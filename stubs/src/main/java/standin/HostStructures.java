// Stand-in for Minecraft's placed structures (net.minecraft.world.gen.structure.Structure, StructureStart, StructurePiece).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Structure starts the console puts into a world: the structure kind is registered in the world's
 * structure registry on first use with its tags (vanilla's village kinds are in #minecraft:village),
 * and the start has one piece covering the given box.
 */
final class HostStructures {
	private HostStructures() {
	}

	/** A structure kind placed by the host; it remembers its tags for printing and saving. */
	static final class Kind extends class_3195 {
		final Set<class_2960> tags = new LinkedHashSet<>();
	}

	static final class Piece extends class_3443 {
		Piece(class_3341 box) {
			super(box);
		}
	}

	/** One placed start: kind id, extra tags and the piece box. */
	record Placed(class_2960 id, List<class_2960> tags, class_3341 box) {
		class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("id", id.toString());
			class_2499 tagList = new class_2499();
			tags.forEach(tag -> tagList.add(class_2519.method_23256(tag.toString())));
			nbt.method_10566("tags", tagList);
			nbt.method_10566("box", new class_2495(new int[] {box.method_35415(), box.method_35416(), box.method_35417(),
					box.method_35418(), box.method_35419(), box.method_35420()}));
			return nbt;
		}

		static Placed fromNbt(class_2487 nbt) {
			List<class_2960> tags = new ArrayList<>();
			class_2499 tagList = nbt.method_10554("tags", class_2520.STRING_TYPE);
			for (int i = 0; i < tagList.size(); i++) {
				tags.add(class_2960.method_12829(tagList.method_10608(i)));
			}
			int[] b = nbt.method_10561("box");
			return new Placed(class_2960.method_12829(nbt.method_10558("id")), tags, new class_3341(b[0], b[1], b[2], b[3], b[4], b[5]));
		}
	}

	/** Adds the start to the world; returns the tags its kind has. */
	static Set<class_2960> place(class_3218 world, Placed placed) {
		class_2378<class_3195> registry = world.method_30349().method_30530(class_7924.field_41246);
		class_3195 structure = registry.method_10223(placed.id());
		if (structure == null) {
			structure = new Kind();
			registry.add(class_5321.method_29179(class_7924.field_41246, placed.id()), structure);
		}
		Set<class_2960> tags = new LinkedHashSet<>(placed.tags());
		if (placed.id().method_12836().equals("minecraft") && placed.id().method_12832().startsWith("village_")) {
			tags.add(class_2960.ofVanilla("village"));
		}
		for (class_2960 tag : tags) {
			registry.bindTag(class_6862.of(class_7924.field_41246, tag), structure);
		}
		if (structure instanceof Kind kind) {
			kind.tags.addAll(tags);
			tags = kind.tags;
		}
		class_3341 box = placed.box();
		class_3449 start = new class_3449(structure, new class_1923(box.method_35415() >> 4, box.method_35417() >> 4), List.of(new Piece(box)));
		world.method_27056().addStructureStart(start);
		return tags;
	}

	/** The starts placed in the world, to save them. */
	static List<Placed> placed(class_3218 world) {
		class_2378<class_3195> registry = world.method_30349().method_30530(class_7924.field_41246);
		List<Placed> list = new ArrayList<>();
		for (class_3449 start : world.method_27056().getAllStructureStarts()) {
			class_2960 id = registry.method_10221(start.getStructure());
			List<class_2960> tags = start.getStructure() instanceof Kind kind ? List.copyOf(kind.tags) : List.of();
			for (class_3443 piece : start.method_14963()) {
				if (id != null) {
					list.add(new Placed(id, tags, piece.method_14935()));
				}
			}
		}
		return list;
	}
}
