// Stand-in for brigadier's CommandExceptionType (com.mojang.brigadier.exceptions.CommandExceptionType).
package com.mojang.brigadier.exceptions;

/** The kind of a command syntax error. */
public interface CommandExceptionType {
}
