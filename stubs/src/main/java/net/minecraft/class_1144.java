// Stand-in for Minecraft's SoundManager (net.minecraft.client.sound.SoundManager).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Nothing is audible: each play is printed and kept in a list of what was played. */
public class class_1144 {
	private final List<String> played = new ArrayList<>();

	public void method_4873(class_1113 sound) {
		this.record("play " + describe(sound));
	}

	public void method_4872(class_1113 sound, int delay) {
		this.record("play " + describe(sound) + " after " + delay + " ticks");
	}

	public void method_22140(class_1117 sound) {
		this.record("play next tick " + describe(sound));
	}

	public void method_4881() {
		this.record("stop all");
	}

	/** Every line recorded so far. */
	public List<String> getPlayed() {
		return Collections.unmodifiableList(this.played);
	}

	private void record(String line) {
		this.played.add(line);
		System.out.println("[client sound] " + line);
	}

	private static String describe(class_1113 sound) {
		return sound.method_4775() + " volume " + sound.getVolume() + " pitch " + sound.getPitch();
	}
}
