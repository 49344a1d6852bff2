// Stand-in for Minecraft's WorldAccess (net.minecraft.world.WorldAccess).
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/** A world that can be read and written, with its random, server, sounds and world events. */
public interface class_1936 extends class_1924, class_4538, class_1945, class_5424 {
	class_5819 method_8409();

	@Nullable
	MinecraftServer method_8503();

	void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);

	void method_20290(int eventId, class_2338 pos, int data);
}
