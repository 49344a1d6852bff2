// Stand-in for brigadier's ArgumentCommandNode (com.mojang.brigadier.tree.ArgumentCommandNode).
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A named value of a command, parsed by its ArgumentType and read back with CommandContext.getArgument. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
	private final String name;
	private final ArgumentType<T> type;

	public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.name = name;
		this.type = type;
	}

	public ArgumentType<T> getType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
		T result = type.parse(reader);
		// The bare value is stored with no range; brigadier wraps it in a ParsedArgument from the
		// start cursor to the cursor after parsing.
		contextBuilder.withArgument(name, result);
		contextBuilder.withNode(this);
	}

	@Override
	public String toString() {
		return "<argument " + name + ":" + type + ">";
	}
}
