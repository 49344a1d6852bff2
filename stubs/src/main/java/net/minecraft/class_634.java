// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.client.network.ClientPlayNetworkHandler).
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** The client side of a play connection; holds the player list. */
public class class_634 {
	private final class_310 client;
	private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

	public class_634(class_310 client) {
		this.client = client;
	}

	public class_310 getClient() {
		return this.client;
	}

	@Nullable
	public class_640 method_2871(UUID uuid) {
		return this.playerList.get(uuid);
	}

	/**
	 * Filled directly here; Minecraft's handler fills its player list from the server's
	 * player-list packets.
	 */
	public void addPlayerListEntry(class_640 entry) {
		this.playerList.put(entry.getUuid(), entry);
	}

	public void removePlayerListEntry(UUID uuid) {
		this.playerList.remove(uuid);
	}

	public Collection<class_640> getPlayerList() {
		return this.playerList.values();
	}
}
