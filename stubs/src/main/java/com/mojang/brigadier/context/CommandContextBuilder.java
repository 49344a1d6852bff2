// Stand-in for brigadier's CommandContextBuilder (com.mojang.brigadier.context.CommandContextBuilder).
package com.mojang.brigadier.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/** The context being filled while a command line is parsed: nodes passed, arguments read, command reached. */
public class CommandContextBuilder<S> {
	private final S source;
	private final List<CommandNode<S>> nodes = new ArrayList<>();
	private final Map<String, Object> arguments = new LinkedHashMap<>();
	private Command<S> command;

	public CommandContextBuilder(S source) {
		this.source = source;
	}

	public S getSource() {
		return source;
	}

	public CommandContextBuilder<S> withNode(CommandNode<S> node) {
		nodes.add(node);
		return this;
	}

	/**
	 * This takes the bare value, and withNode takes just the node; brigadier's builder takes a
	 * ParsedArgument and a StringRange that record where each was read.
	 */
	public CommandContextBuilder<S> withArgument(String name, Object value) {
		arguments.put(name, value);
		return this;
	}

	public CommandContextBuilder<S> withCommand(Command<S> command) {
		this.command = command;
		return this;
	}

	public List<CommandNode<S>> getNodes() {
		return nodes;
	}

	public Command<S> getCommand() {
		return command;
	}

	public CommandContextBuilder<S> copy() {
		CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
		copy.nodes.addAll(nodes);
		copy.arguments.putAll(arguments);
		copy.command = command;
		return copy;
	}

	public CommandContext<S> build(String input) {
		return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, new ArrayList<>(nodes));
	}
}
