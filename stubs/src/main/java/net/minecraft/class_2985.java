// Stand-in for Minecraft's PlayerAdvancementTracker (net.minecraft.advancement.PlayerAdvancementTracker).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One player's advancement progress, by advancement id. */
public class class_2985 {
	private final class_3222 owner;
	private final Map<class_2960, class_167> progress = new LinkedHashMap<>();

	public class_2985(class_3222 owner) {
		this.owner = owner;
	}

	public class_3222 getOwner() {
		return owner;
	}

	public class_167 method_12882(class_8779 advancement) {
		return progress.computeIfAbsent(advancement.id(), id -> new class_167(advancement.requirements()));
	}

	/** Grants a criterion; true when it was newly obtained. Completing the advancement prints a line, as the game's chat announcement. */
	public boolean method_12878(class_8779 advancement, String criterion) {
		class_167 advancementProgress = method_12882(advancement);
		boolean wasDone = advancementProgress.method_740();
		boolean obtained = advancementProgress.obtain(criterion);
		if (obtained && !wasDone && advancementProgress.method_740()) {
			System.out.println("[advancement] " + owner.method_5477().getString() + " has made the advancement " + advancement.id());
		}
		return obtained;
	}

	public Map<class_2960, class_167> getProgressMap() {
		return Collections.unmodifiableMap(progress);
	}
}
