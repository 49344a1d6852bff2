// Stand-in for brigadier's Message (com.mojang.brigadier.Message).
package com.mojang.brigadier;

/** A text that can be shown to a command user (Minecraft's Text is one). */
public interface Message {
	String getString();
}
