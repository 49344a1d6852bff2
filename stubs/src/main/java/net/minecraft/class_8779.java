// Stand-in for Minecraft's AdvancementEntry (net.minecraft.advancement.AdvancementEntry).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * An advancement by id, with its criterion names and requirements (each inner list is satisfied by
 * any one of its criteria; all lists must be satisfied). Without explicit requirements every
 * criterion is required, as in vanilla.
 */
public record class_8779(class_2960 id, List<String> criteria, List<List<String>> requirements) {
	public class_8779 {
		criteria = List.copyOf(criteria);
		if (requirements == null || requirements.isEmpty()) {
			List<List<String>> all = new ArrayList<>();
			for (String criterion : criteria) {
				all.add(List.of(criterion));
			}
			requirements = all;
		}
		requirements = requirements.stream().map(List::copyOf).toList();
	}
}
