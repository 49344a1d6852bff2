// Stand-in for Minecraft's StatusEffectInstance (net.minecraft.entity.effect.StatusEffectInstance).
package net.minecraft;

/** An applied status effect: the effect id (e.g. minecraft:speed), duration in ticks and amplifier. */
public class class_1293 {
	private final class_2960 effectId;
	private int duration;
	private final int amplifier;

	public class_1293(class_2960 effectId, int duration, int amplifier) {
		this.effectId = effectId;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public class_2960 getEffectId() {
		return this.effectId;
	}

	public int getDuration() {
		return this.duration;
	}

	public int getAmplifier() {
		return this.amplifier;
	}

	/** Counts the duration down by one tick; returns true while the effect is still active. */
	public boolean update() {
		if (this.duration > 0) {
			this.duration--;
		}
		return this.duration > 0;
	}

	@Override
	public String toString() {
		return this.effectId + " x " + (this.amplifier + 1) + ", Duration: " + this.duration;
	}
}
