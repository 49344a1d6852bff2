// Stand-in for Minecraft's ServerCommandSource (net.minecraft.server.command.ServerCommandSource).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * Who runs a command: the server, a world, maybe an entity, a permission level and a name.
 * Feedback and errors go to the source's output (the player's chat for a player, printed lines for
 * the console).
 */
public class class_2168 {
	private static final SimpleCommandExceptionType REQUIRES_PLAYER_EXCEPTION =
			new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

	private final MinecraftServer server;
	@Nullable
	private final class_3218 world;
	@Nullable
	private final class_1297 entity;
	private final int level;
	private final String name;
	private final Consumer<class_2561> output;

	public class_2168(MinecraftServer server, @Nullable class_3218 world, @Nullable class_1297 entity, int level, String name,
			Consumer<class_2561> output) {
		this.server = server;
		this.world = world;
		this.entity = entity;
		this.level = level;
		this.name = name;
		this.output = output;
	}

	/**
	 * A source whose output is the player's chat for a player, printed lines without an entity, and
	 * nothing for other entities (as vanilla's command outputs).
	 */
	public class_2168(MinecraftServer server, @Nullable class_3218 world, @Nullable class_1297 entity, int level, String name) {
		this(server, world, entity, level, name, defaultOutput(entity));
	}

	private static Consumer<class_2561> defaultOutput(@Nullable class_1297 entity) {
		if (entity instanceof class_3222 player) {
			return text -> player.method_7353(text, false);
		}
		return entity == null ? text -> System.out.println(text.getString()) : text -> { };
	}

	/** The server console's source: overworld, level 4, output printed as lines. */
	public static class_2168 console(MinecraftServer server) {
		return new class_2168(server, server.method_30002(), null, 4, "Server");
	}

	public MinecraftServer method_9211() {
		return server;
	}

	@Nullable
	public class_3218 getWorld() {
		return world;
	}

	@Nullable
	public class_1297 getEntity() {
		return entity;
	}

	@Nullable
	public class_3222 getPlayer() {
		return entity instanceof class_3222 player ? player : null;
	}

	public class_3222 method_9207() throws CommandSyntaxException {
		if (entity instanceof class_3222 player) {
			return player;
		}
		throw REQUIRES_PLAYER_EXCEPTION.create();
	}

	public String getName() {
		return name;
	}

	public boolean method_9259(int required) {
		return level >= required;
	}

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		output.accept(feedback.get());
	}

	public void method_9213(class_2561 message) {
		output.accept(class_2561.method_43470("Error: " + message.getString()));
	}
}
