// Stand-in for Minecraft's StructureStart (net.minecraft.structure.StructureStart).
package net.minecraft;

import java.util.List;

/** A placed structure: its kind, the chunk it starts in and its pieces. */
public class class_3449 {
	private final class_3195 structure;
	private final class_1923 pos;
	private final List<class_3443> children;

	public class_3449(class_3195 structure, class_1923 pos, List<class_3443> children) {
		this.structure = structure;
		this.pos = pos;
		this.children = List.copyOf(children);
	}

	public class_3195 getStructure() {
		return structure;
	}

	public class_1923 getPos() {
		return pos;
	}

	public List<class_3443> method_14963() {
		return children;
	}

	public boolean method_16657() {
		return !children.isEmpty();
	}
}
