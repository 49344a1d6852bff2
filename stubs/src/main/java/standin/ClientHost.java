// Stand-in for the Minecraft client in the integrated-server process: networking, frames, screens.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3872;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;

/**
 * The client of the host's one player, as in singleplayer: a MinecraftClient whose ClientWorld follows
 * the player's current server world (registry key, time, and its blocks and entities) and whose client
 * player follows the server player. The server's chat and action-bar messages and opened books reach the
 * HUD and a book screen as their packets would. Each host tick runs one client tick (END_CLIENT_TICK)
 * and one frame.
 */
public final class ClientHost {
	/** Window size in pixels; at GUI scale 2 screens lay out against 427x240. */
	static final int WINDOW_WIDTH = 854;
	static final int WINDOW_HEIGHT = 480;
	/** The partial tick of the frame drawn right after each tick. */
	static final float FRAME_TICK_DELTA = 0.0F;

	private final Host host;
	private final class_310 client;
	private final PayloadWire wire;
	private int chatSeen;
	private int overlaySeen;
	private class_437 screenSeen;
	private boolean framed;
	private boolean stopped;

	private ClientHost(Host host) {
		this.host = host;
		this.client = new class_310(host.worldDir().resolve("client").toFile(), WINDOW_WIDTH, WINDOW_HEIGHT);
		this.wire = new PayloadWire(host, this.client);
	}

	/** Creates the client for the host's player, registers the client verbs, connects the payload transport. */
	static ClientHost start(Host host) {
		ClientHost clientHost = new ClientHost(host);
		clientHost.join();
		ClientVerbs.register(host, clientHost);
		return clientHost;
	}

	private void join() {
		class_3222 player = this.host.player();
		class_634 handler = new class_634(this.client);
		handler.addPlayerListEntry(new class_640(player.method_5667(), player.method_5477().getString()));
		class_638 world = this.newWorld(handler, player.method_37908());
		class_746 clientPlayer = new class_746(this.client, world, player.method_24515(), player.method_36454(),
				player.method_5667(), player.method_5477().getString());
		clientPlayer.follow(player);
		this.client.joinWorld(handler, world, clientPlayer);
		this.chatSeen = player.getChatMessages().size();
		this.overlaySeen = player.getOverlayMessages().size();
		this.wire.connect();
		System.out.println("[client] joined " + world.method_27983().method_29177() + " as " + player.method_5477().getString());
		List<String> receivers = new ArrayList<>();
		ClientPlayNetworking.getGlobalReceivers().forEach(type -> receivers.add(type.id().toString()));
		receivers.sort(null);
		System.out.println("[client] payload receivers: " + String.join(", ", receivers));
	}

	private class_638 newWorld(class_634 handler, class_1937 serverWorld) {
		class_638 world = new class_638(handler, serverWorld.method_27983(), serverWorld.getDimension(), this.host.server().getRegistryManager());
		world.follow(serverWorld);
		return world;
	}

	/** One client tick after each server tick: END_CLIENT_TICK, then one frame. */
	void tick() {
		if (this.stopped) {
			return;
		}
		this.sync();
		this.client.tick();
		this.client.render(FRAME_TICK_DELTA);
		this.framed = true;
		this.sync();
	}

	/**
	 * What the network would have done by now: payloads both ways, the player's world change, position
	 * and time, the server's messages and opened book; then prints a line when the open screen changed.
	 */
	void sync() {
		if (this.stopped) {
			return;
		}
		this.wire.flush();
		class_3222 player = this.host.player();
		class_638 world = this.client.field_1687;
		class_746 clientPlayer = this.client.field_1724;
		if (world != null && clientPlayer != null) {
			if (world.getSource() != player.method_37908()) {
				world = this.newWorld(world.getNetworkHandler(), player.method_37908());
				clientPlayer.setWorld(world);
				this.client.setWorld(world, clientPlayer);
				System.out.println("[client] world " + world.method_27983().method_29177());
			}
			world.follow(player.method_37908());
			clientPlayer.follow(player);
		}
		this.forwardMessages(player);
		this.forwardBook(player);
		this.client.runTasks();
		this.wire.flush();
		this.noteScreen();
	}

	/** Chat and action-bar messages the server sent the player since the last look go to the HUD (the server side printed them). */
	private void forwardMessages(class_3222 player) {
		List<class_2561> chat = player.getChatMessages();
		for (; this.chatSeen < chat.size(); this.chatSeen++) {
			this.client.inGameHud.addChatMessage(chat.get(this.chatSeen));
		}
		List<class_2561> overlay = player.getOverlayMessages();
		for (; this.overlaySeen < overlay.size(); this.overlaySeen++) {
			this.client.inGameHud.setOverlayMessage(overlay.get(this.overlaySeen), false);
		}
	}

	/** A book the server opened for the player opens the book screen (vanilla's open-written-book packet). */
	private void forwardBook(class_3222 player) {
		class_1799 book = player.takeOpenedBook();
		if (book != null) {
			this.client.method_1507(new class_3872(class_3872.Contents.create(book)));
		}
	}

	private void noteScreen() {
		class_437 screen = this.client.field_1755;
		if (screen != this.screenSeen) {
			this.screenSeen = screen;
			System.out.println(screen == null ? "[client] screen closed" : "[client] screen " + ClientVerbs.describe(screen));
		}
	}

	/** Leaves the world (ClientPlayConnectionEvents.DISCONNECT fires) and disconnects the payload transport. */
	void stop() {
		if (this.stopped) {
			return;
		}
		this.wire.flush();
		this.client.disconnect();
		this.wire.disconnect();
		this.stopped = true;
		System.out.println("[client] disconnected");
	}

	class_310 client() {
		return this.client;
	}

	/** Draws a frame now when no tick has drawn one yet. */
	void ensureFrame() {
		if (!this.framed) {
			this.client.render(FRAME_TICK_DELTA);
			this.framed = true;
		}
	}

	boolean stopped() {
		return this.stopped;
	}
}
