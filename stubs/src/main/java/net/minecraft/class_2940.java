// Stand-in for Minecraft's TrackedData (net.minecraft.entity.data.TrackedData).
package net.minecraft;

/** A key into an entity's DataTracker: an id unique within the entity class hierarchy and a handler. */
public final class class_2940<T> {
	private final int id;
	private final class_2941<T> dataType;

	public class_2940(int id, class_2941<T> dataType) {
		this.id = id;
		this.dataType = dataType;
	}

	public int getId() {
		return this.id;
	}

	public class_2941<T> getType() {
		return this.dataType;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2940<?> other && other.id == this.id;
	}

	@Override
	public int hashCode() {
		return this.id;
	}

	@Override
	public String toString() {
		return "<entity data: " + this.id + ">";
	}
}
