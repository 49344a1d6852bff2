// Stand-in for Minecraft's CommandManager (net.minecraft.server.command.CommandManager).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Holds the server's brigadier dispatcher and runs command lines against it. */
public class class_2170 {
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

	public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
		return LiteralArgumentBuilder.literal(literal);
	}

	public CommandDispatcher<class_2168> getDispatcher() {
		return dispatcher;
	}

	/** Runs a command, with or without its leading slash; errors go to the source. */
	public void method_44252(class_2168 source, String command) {
		execute(source, command.startsWith("/") ? command.substring(1) : command);
	}

	/** Runs a command line (no slash); returns the command's result, or 0 after reporting an error. */
	public int execute(class_2168 source, String command) {
		try {
			return dispatcher.execute(command, source);
		} catch (CommandSyntaxException exception) {
			source.method_9213(class_2561.method_43470(exception.getMessage()));
		} catch (RuntimeException exception) {
			source.method_9213(class_2561.method_43470("Command failed: " + exception));
		}
		return 0;
	}

	/** Which kind of server the commands are registered for. */
	public enum class_5364 {
		ALL,
		DEDICATED,
		INTEGRATED;
	}
}
