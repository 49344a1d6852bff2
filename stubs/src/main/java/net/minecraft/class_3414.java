// Stand-in for Minecraft's SoundEvent (net.minecraft.sound.SoundEvent).
package net.minecraft;

/** A sound, named by its id. */
public final class class_3414 {
	/**
	 * Holds only the id; vanilla's SoundEvent also carries an optional fixed range.
	 */
	private final class_2960 id;

	private class_3414(class_2960 id) {
		this.id = id;
	}

	public static class_3414 method_47908(class_2960 id) {
		return new class_3414(id);
	}

	public class_2960 getId() {
		return this.id;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_3414 other && other.id.equals(this.id);
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return "SoundEvent[" + this.id + "]";
	}
}
