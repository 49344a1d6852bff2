// Stand-in for Minecraft's PositionedSoundInstance (net.minecraft.client.sound.PositionedSoundInstance).
package net.minecraft;

/** A sound with its id, volume and pitch. */
public class class_1109 implements class_1113 {
	private final class_2960 id;
	private final float volume;
	private final float pitch;

	public class_1109(class_2960 id, float volume, float pitch) {
		this.id = id;
		this.volume = volume;
		this.pitch = pitch;
	}

	/**
	 * Pitch comes before volume here, as in vanilla's master-category factory, but the category,
	 * attenuation and position that vanilla sets are not kept.
	 */
	public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
		return new class_1109(sound.getId(), volume, pitch);
	}

	@Override
	public class_2960 method_4775() {
		return this.id;
	}

	@Override
	public float getVolume() {
		return this.volume;
	}

	@Override
	public float getPitch() {
		return this.pitch;
	}
}
