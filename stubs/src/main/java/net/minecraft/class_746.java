// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.client.network.ClientPlayerEntity).
package net.minecraft;

import java.util.UUID;

/** The client's own player; its messages go to the HUD (action bar or chat) of the client. */
public class class_746 extends class_1657 {
	private final class_310 client;

	public class_746(class_310 client, class_638 world, class_2338 pos, float yaw, UUID uuid, String name) {
		super(world, pos, yaw, uuid, name);
		this.client = client;
	}

	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		if (overlay) {
			this.client.inGameHud.setOverlayMessage(message, false);
		} else {
			this.client.inGameHud.addChatMessage(message);
		}
	}
}
