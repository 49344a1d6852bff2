// Stand-in for Minecraft's ServerPlayerInteractionManager (net.minecraft.server.network.ServerPlayerInteractionManager).
package net.minecraft;

/** Holds a server player's game mode. */
public class class_3225 {
	protected final class_3222 player;
	private class_1934 gameMode = class_1934.field_9215;
	private class_1934 previousGameMode;

	public class_3225(class_3222 player) {
		this.player = player;
	}

	public class_1934 method_14257() {
		return this.gameMode;
	}

	public class_1934 getPreviousGameMode() {
		return this.previousGameMode;
	}

	/** Switches the game mode; false if it already was that mode. */
	public boolean changeGameMode(class_1934 gameMode) {
		if (gameMode == this.gameMode) {
			return false;
		}
		this.previousGameMode = this.gameMode;
		this.gameMode = gameMode;
		return true;
	}
}
