// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.server.network.ServerPlayerEntity).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * A player on the server: its network handler, game mode, received chat and action-bar messages,
 * and teleports that move the player object between the server's worlds.
 */
public class class_3222 extends class_1657 {
	public final MinecraftServer server;
	public class_3244 field_13987;
	public final class_3225 field_13974;
	private final List<class_2561> chatMessages = new ArrayList<>();
	private final List<class_2561> overlayMessages = new ArrayList<>();
	@Nullable
	private class_1799 lastOpenedBook;
	/** Level 4, as for the host of a world with cheats allowed; the console's `op LEVEL` changes it. */
	public int opLevel = 4;

	public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
		super(world, world.method_43126(), 0.0F, uuid, name);
		this.server = server;
		this.field_13974 = new class_3225(this);
		this.field_13987 = new class_3244(server, this);
	}

	public class_3218 method_51469() {
		return (class_3218) method_37908();
	}

	@Override
	public MinecraftServer method_5682() {
		return this.server;
	}

	public class_2985 method_14236() {
		return this.server.method_3760().getAdvancementTracker(this);
	}

	@Override
	protected int permissionLevel() {
		return this.opLevel;
	}

	@Override
	public boolean method_7337() {
		return this.field_13974.method_14257() == class_1934.CREATIVE;
	}

	@Override
	public boolean method_7325() {
		return this.field_13974.method_14257() == class_1934.SPECTATOR;
	}

	/** Keeps the message and prints it as one console line, "[chat] ..." or "[actionbar] ...". */
	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		(overlay ? this.overlayMessages : this.chatMessages).add(message);
		System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
	}

	/** Chat messages this player received, oldest first. */
	public List<class_2561> getChatMessages() {
		return this.chatMessages;
	}

	/** Action-bar (overlay) messages this player received, oldest first. */
	public List<class_2561> getOverlayMessages() {
		return this.overlayMessages;
	}

	/** Marks the book's content as resolved (as vanilla does before sending it) and remembers it as opened. */
	@Override
	public void method_7315(class_1799 book, class_1268 hand) {
		class_9302 content = book.method_57824(class_9334.field_49606);
		if (content != null && !content.resolved()) {
			book.method_57379(class_9334.field_49606, content.asResolved());
		}
		this.lastOpenedBook = book;
	}

	/** The book opened since the last call, once: each opening is one open-book packet. */
	@Nullable
	public class_1799 takeOpenedBook() {
		class_1799 book = this.lastOpenedBook;
		this.lastOpenedBook = null;
		return book;
	}

	/** Moves to the position; when the world differs, leaves the current world and joins the target one. */
	public void method_14251(class_3218 targetWorld, double x, double y, double z, float yaw, float pitch) {
		if (targetWorld != method_37908()) {
			method_51469().removeEntity(this);
			unsetRemoved();
			setWorld(targetWorld);
			method_5808(x, y, z, yaw, pitch);
			targetWorld.method_8649(this);
		} else {
			method_5808(x, y, z, yaw, pitch);
		}
		method_5847(yaw);
	}

	@Override
	public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
		method_14251(world, x, y, z, yaw, pitch);
		return true;
	}
}
