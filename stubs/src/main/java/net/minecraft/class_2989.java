// Stand-in for Minecraft's ServerAdvancementLoader (net.minecraft.server.ServerAdvancementLoader).
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** The server's advancements by id (the host loads them from data/<ns>/advancement). */
public class class_2989 {
	private final Map<class_2960, class_8779> advancements = new LinkedHashMap<>();

	public void add(class_8779 advancement) {
		advancements.put(advancement.id(), advancement);
	}

	@Nullable
	public class_8779 method_12896(class_2960 id) {
		return advancements.get(id);
	}

	public Collection<class_8779> getAdvancements() {
		return Collections.unmodifiableCollection(advancements.values());
	}
}
