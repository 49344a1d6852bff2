// Stand-in for Minecraft's PlayerListEntry (net.minecraft.client.network.PlayerListEntry).
package net.minecraft;

import java.util.UUID;

/** One row of the connection's player list: the player's id, name and skin (the default skin for the id). */
public class class_640 {
	private final UUID uuid;
	private final String name;

	public class_640(UUID uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	public UUID getUuid() {
		return this.uuid;
	}

	public String getName() {
		return this.name;
	}

	public class_8685 method_52810() {
		return class_1068.method_4648(this.uuid);
	}
}
