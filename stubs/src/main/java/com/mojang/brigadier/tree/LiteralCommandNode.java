// Stand-in for brigadier's LiteralCommandNode (com.mojang.brigadier.tree.LiteralCommandNode).
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** A fixed word of a command, such as "era" or "past1b". */
public class LiteralCommandNode<S> extends CommandNode<S> {
	private static final SimpleCommandExceptionType LITERAL_INCORRECT = new SimpleCommandExceptionType(new LiteralMessage("Expected literal"));

	private final String literal;

	public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
		super(command, requirement);
		this.literal = literal;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
		int start = reader.getCursor();
		if (reader.canRead(literal.length())) {
			int end = start + literal.length();
			if (reader.getString().substring(start, end).equals(literal)) {
				reader.setCursor(end);
				if (!reader.canRead() || reader.peek() == ' ') {
					contextBuilder.withNode(this);
					return;
				}
				reader.setCursor(start);
			}
		}
		// The error uses a local LITERAL_INCORRECT type, while brigadier uses its built-in
		// literalIncorrect type; the message and position are the same.
		throw new CommandSyntaxException(LITERAL_INCORRECT, new LiteralMessage("Expected literal " + literal), reader.getString(), start);
	}

	@Override
	public String toString() {
		return "<literal " + literal + ">";
	}
}
