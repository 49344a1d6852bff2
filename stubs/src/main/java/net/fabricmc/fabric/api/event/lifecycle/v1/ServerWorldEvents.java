// Stand-in for Fabric API's ServerWorldEvents (net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Fired when the server has created and loaded a world. */
public final class ServerWorldEvents {
	public static final Event<Load> LOAD = EventFactory.createArrayBacked(Load.class, callbacks -> (server, world) -> {
		for (Load callback : callbacks) {
			callback.onWorldLoad(server, world);
		}
	});

	private ServerWorldEvents() {
	}

	@FunctionalInterface
	public interface Load {
		void onWorldLoad(MinecraftServer server, class_3218 world);
	}
}
