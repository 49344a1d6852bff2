// Stand-in for Minecraft's ContainerComponent (net.minecraft.component.type.ContainerComponent).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The slots of a container item (shulker box...), up to 256, without trailing empty slots. */
public final class class_9288 {
	public static final class_9288 DEFAULT = new class_9288(List.of());
	private final List<class_1799> stacks;

	private class_9288(List<class_1799> stacks) {
		if (stacks.size() > 256) {
			throw new IllegalArgumentException("Got " + stacks.size() + " items, but maximum is 256");
		}
		this.stacks = Collections.unmodifiableList(stacks);
	}

	/** Copies the stacks, dropping trailing empty ones. */
	public static class_9288 method_57493(List<class_1799> stacks) {
		int last = stacks.size() - 1;
		while (last >= 0 && stacks.get(last).method_7960()) {
			last--;
		}
		List<class_1799> copies = new ArrayList<>();
		for (int i = 0; i <= last; i++) {
			copies.add(stacks.get(i).method_7972());
		}
		return copies.isEmpty() ? DEFAULT : new class_9288(copies);
	}

	/** Fills the list with copies of the slots, empty stacks past the end. */
	public void method_57492(class_2371<class_1799> target) {
		for (int i = 0; i < target.size(); i++) {
			target.set(i, i < this.stacks.size() ? this.stacks.get(i).method_7972() : class_1799.field_8037);
		}
	}

	/** The stored slots, as saved (not copies). */
	public List<class_1799> getStacks() {
		return this.stacks;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof class_9288 other) || other.stacks.size() != this.stacks.size()) {
			return false;
		}
		for (int i = 0; i < this.stacks.size(); i++) {
			if (!class_1799.areEqual(this.stacks.get(i), other.stacks.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return class_1799.listHashCode(this.stacks);
	}
}
