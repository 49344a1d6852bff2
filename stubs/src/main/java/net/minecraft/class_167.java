// Stand-in for Minecraft's AdvancementProgress (net.minecraft.advancement.AdvancementProgress).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has obtained. */
public class class_167 {
	private final List<List<String>> requirements;
	private final Set<String> obtained = new LinkedHashSet<>();

	public class_167(List<List<String>> requirements) {
		this.requirements = requirements;
	}

	/** Obtains a criterion of the advancement; false when unknown or already obtained. */
	public boolean obtain(String criterion) {
		for (List<String> group : requirements) {
			if (group.contains(criterion)) {
				return obtained.add(criterion);
			}
		}
		return false;
	}

	public Set<String> getObtainedCriteria() {
		return Collections.unmodifiableSet(obtained);
	}

	public boolean method_740() {
		if (requirements.isEmpty()) {
			return false;
		}
		for (List<String> group : requirements) {
			if (group.stream().noneMatch(obtained::contains)) {
				return false;
			}
		}
		return true;
	}
}
