// Stand-in for Minecraft's BundleContentsComponent (net.minecraft.component.type.BundleContentsComponent).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The stacks inside a bundle, in order. */
public final class class_9276 {
	public static final class_9276 DEFAULT = new class_9276(List.of());
	private final List<class_1799> stacks;

	/**
	 * Keeps only the stacks; vanilla also computes the bundle's occupancy from them.
	 */
	public class_9276(List<class_1799> stacks) {
		this.stacks = Collections.unmodifiableList(new ArrayList<>(stacks));
	}

	public boolean method_57429() {
		return this.stacks.isEmpty();
	}

	/** Copies of the stacks. */
	public Iterable<class_1799> method_59708() {
		List<class_1799> copies = new ArrayList<>(this.stacks.size());
		for (class_1799 stack : this.stacks) {
			copies.add(stack.method_7972());
		}
		return copies;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof class_9276 other) || other.stacks.size() != this.stacks.size()) {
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
