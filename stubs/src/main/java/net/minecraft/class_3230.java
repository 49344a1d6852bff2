// Stand-in for Minecraft's ChunkTicketType (net.minecraft.server.world.ChunkTicketType).
package net.minecraft;

import java.util.Comparator;

/** A named kind of chunk ticket whose argument type is T. */
public class class_3230<T> {
	private final String name;
	private final Comparator<T> argumentComparator;

	protected class_3230(String name, Comparator<T> argumentComparator) {
		this.name = name;
		this.argumentComparator = argumentComparator;
	}

	public static <T> class_3230<T> method_14291(String name, Comparator<T> argumentComparator) {
		return new class_3230<>(name, argumentComparator);
	}

	@Override
	public String toString() {
		return name;
	}
}
