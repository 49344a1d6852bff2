// Stand-in for Minecraft's SoundInstance (net.minecraft.client.sound.SoundInstance).
package net.minecraft;

public interface class_1113 {
	class_2960 method_4775();

	float getVolume();

	float getPitch();
}
