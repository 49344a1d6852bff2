// Stand-in for Minecraft's TickableSoundInstance (net.minecraft.client.sound.TickableSoundInstance).
package net.minecraft;

public interface class_1117 extends class_1113 {
	boolean isDone();

	void tick();
}
