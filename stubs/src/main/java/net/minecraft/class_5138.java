// Stand-in for Minecraft's StructureAccessor (net.minecraft.world.gen.StructureAccessor).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The structure starts of a world. A start is referenced by every chunk its pieces touch, and a chunk
 * lists the starts that reference it, as vanilla's structure references do.
 */
public class class_5138 {
	private final Map<Long, Set<class_3449>> referencesByChunk = new HashMap<>();

	/** Host hook: adds a start and references it from each chunk its pieces (and its start chunk) cover. */
	public void addStructureStart(class_3449 start) {
		reference(start.getPos().field_9181, start.getPos().field_9180, start);
		for (class_3443 piece : start.method_14963()) {
			class_3341 box = piece.method_14935();
			for (int x = box.method_35415() >> 4; x <= box.method_35418() >> 4; x++) {
				for (int z = box.method_35417() >> 4; z <= box.method_35420() >> 4; z++) {
					reference(x, z, start);
				}
			}
		}
	}

	private void reference(int chunkX, int chunkZ, class_3449 start) {
		referencesByChunk.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), key -> new LinkedHashSet<>()).add(start);
	}

	/** All starts, each once. */
	public Set<class_3449> getAllStructureStarts() {
		Set<class_3449> all = new LinkedHashSet<>();
		referencesByChunk.values().forEach(all::addAll);
		return all;
	}

	public List<class_3449> method_41035(class_1923 pos, Predicate<class_3195> predicate) {
		List<class_3449> starts = new ArrayList<>();
		for (class_3449 start : referencesByChunk.getOrDefault(pos.method_8324(), Set.of())) {
			if (predicate.test(start.getStructure())) {
				starts.add(start);
			}
		}
		return starts;
	}
}
