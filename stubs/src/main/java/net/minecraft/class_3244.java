// Stand-in for Minecraft's ServerPlayNetworkHandler (net.minecraft.server.network.ServerPlayNetworkHandler).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The play-phase connection of one player. */
public class class_3244 extends class_8609 implements class_5629 {
	public class_3222 field_14140;

	public class_3244(MinecraftServer server, class_3222 player) {
		super(server);
		this.field_14140 = player;
	}

	@Override
	public class_3222 getPlayer() {
		return this.field_14140;
	}
}
