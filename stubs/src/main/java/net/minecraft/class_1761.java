// Stand-in for Minecraft's ItemGroup (net.minecraft.item.ItemGroup).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A creative inventory tab: a title and the stacks it shows. */
public class class_1761 {
	private final class_2561 displayName;
	private final List<class_1799> displayStacks = new ArrayList<>();

	public class_1761(class_2561 displayName) {
		this.displayName = displayName;
	}

	public class_2561 getDisplayName() {
		return this.displayName;
	}

	/** Entries collector that appends to this tab. */
	public class_7704 entries() {
		return item -> this.displayStacks.add(new class_1799(item));
	}

	public List<class_1799> getDisplayStacks() {
		return Collections.unmodifiableList(this.displayStacks);
	}

	/** Receives the items a tab shows. */
	@FunctionalInterface
	public interface class_7704 {
		void method_45421(class_1935 item);
	}
}
