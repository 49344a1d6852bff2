// Stand-in for Minecraft's Direction (net.minecraft.util.math.Direction).
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** The six block faces, in vanilla order (down, up, north, south, west, east). */
public enum class_2350 {
	field_11033(1, 0, -1, 0, class_2351.Y),
	/** UP (not referenced by name by the mod; reached through values()). */
	UP(0, 0, 1, 0, class_2351.Y),
	field_11043(3, 0, 0, -1, class_2351.Z),
	field_11035(2, 0, 0, 1, class_2351.Z),
	field_11039(5, -1, 0, 0, class_2351.X),
	field_11034(4, 1, 0, 0, class_2351.X);

	private static final String[] NAMES = {"down", "up", "north", "south", "west", "east"};
	private final int oppositeIndex;
	private final int offsetX;
	private final int offsetY;
	private final int offsetZ;
	private final class_2351 axis;

	class_2350(int oppositeIndex, int offsetX, int offsetY, int offsetZ, class_2351 axis) {
		this.oppositeIndex = oppositeIndex;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.axis = axis;
	}

	public class_2350 method_10153() {
		return values()[this.oppositeIndex];
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public int getOffsetZ() {
		return this.offsetZ;
	}

	public class_2351 getAxis() {
		return this.axis;
	}

	public String asString() {
		return NAMES[ordinal()];
	}

	@Override
	public String toString() {
		return asString();
	}

	/** Stand-in for Direction.Type (net.minecraft.util.math.Direction.Type). */
	public enum class_2353 implements Iterable<class_2350> {
		field_11062(List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039));

		private final List<class_2350> directions;

		class_2353(List<class_2350> directions) {
			this.directions = directions;
		}

		@Override
		public Iterator<class_2350> iterator() {
			return this.directions.iterator();
		}
	}

	/** Stand-in for Direction.Axis (net.minecraft.util.math.Direction.Axis); the AXIS block property holds it. */
	public enum class_2351 {
		X,
		Y,
		Z;

		public String asString() {
			return name().toLowerCase(Locale.ROOT);
		}

		@Override
		public String toString() {
			return asString();
		}
	}
}
