// Stand-in for Minecraft's PlayerManager (net.minecraft.server.PlayerManager).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** The players on the server, their advancement trackers and the view distance. */
public class class_3324 {
	private final List<class_3222> players = new ArrayList<>();
	private final Map<UUID, class_2985> advancementTrackers = new HashMap<>();
	private final int viewDistance = 10;

	public void addPlayer(class_3222 player) {
		if (!players.contains(player)) {
			players.add(player);
		}
	}

	public void removePlayer(class_3222 player) {
		players.remove(player);
	}

	public List<class_3222> method_14571() {
		return Collections.unmodifiableList(players);
	}

	@Nullable
	public class_3222 method_14602(UUID uuid) {
		for (class_3222 player : players) {
			if (player.method_5667().equals(uuid)) {
				return player;
			}
		}
		return null;
	}

	/** The player's advancement tracker, created on first use. */
	public class_2985 getAdvancementTracker(class_3222 player) {
		return advancementTrackers.computeIfAbsent(player.method_5667(), uuid -> new class_2985(player));
	}

	public int method_14568() {
		return viewDistance;
	}
}
