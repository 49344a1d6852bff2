// Stand-in for brigadier's CommandContext (com.mojang.brigadier.context.CommandContext).
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/** What a running command sees: who ran it, the whole input, and the parsed arguments by name. */
public class CommandContext<S> {
	private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = Map.of(
		boolean.class, Boolean.class, byte.class, Byte.class, short.class, Short.class, char.class, Character.class,
		int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class);

	private final S source;
	private final String input;
	private final Map<String, Object> arguments;
	private final Command<S> command;
	private final List<CommandNode<S>> nodes;

	public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, List<CommandNode<S>> nodes) {
		this.source = source;
		this.input = input;
		this.arguments = arguments;
		this.command = command;
		this.nodes = nodes;
	}

	public S getSource() {
		return source;
	}

	public String getInput() {
		return input;
	}

	public Command<S> getCommand() {
		return command;
	}

	public List<CommandNode<S>> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	/** @throws IllegalArgumentException when no argument has that name or it is not of that class */
	@SuppressWarnings("unchecked")
	public <V> V getArgument(String name, Class<V> clazz) {
		if (!arguments.containsKey(name)) {
			throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		}
		Object result = arguments.get(name);
		Class<?> wanted = PRIMITIVE_TO_WRAPPER.getOrDefault(clazz, clazz);
		if (wanted.isInstance(result)) {
			return (V) result;
		}
		throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
	}
}
