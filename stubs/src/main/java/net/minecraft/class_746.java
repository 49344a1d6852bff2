// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.client.network.ClientPlayerEntity).
package net.minecraft;

import java.util.UUID;

/**
 * The client's own player; its messages go to the HUD (action bar or chat) of the client. In the
 * integrated-server process it follows the server player ({@link #follow}) each client tick.
 */
public class class_746 extends class_1657 {
	private final class_310 client;

	public class_746(class_310 client, class_638 world, class_2338 pos, float yaw, UUID uuid, String name) {
		super(world, pos, yaw, uuid, name);
		this.client = client;
	}

	/** A message shown by client code (not sent by the server): printed, then shown on the HUD. */
	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
		if (overlay) {
			this.client.inGameHud.setOverlayMessage(message, false);
		} else {
			this.client.inGameHud.addChatMessage(message);
		}
	}

	/** Host hook: takes the server player's position, rotation, sneaking and hurt timers (as the server's updates would). */
	public void follow(class_1657 player) {
		this.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
		this.prevX = player.prevX;
		this.prevY = player.prevY;
		this.prevZ = player.prevZ;
		this.method_5847(player.method_5791());
		this.method_5660(player.method_5715());
		this.field_6235 = player.field_6235;
		this.field_6254 = player.field_6254;
	}
}
