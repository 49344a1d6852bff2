// Stand-in for Minecraft's InGameHud (net.minecraft.client.gui.hud.InGameHud).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The HUD: hotbar, the action-bar (overlay) message and the last chat lines, drawn in vanilla order.
 * It prints nothing: whoever shows a message (server player, client player) prints it.
 */
public class class_329 {
	private static final int OVERLAY_TICKS = 60;
	private static final int CHAT_LINES = 10;

	private final class_310 client;
	@Nullable
	private class_2561 overlayMessage;
	private int overlayRemaining;
	private final List<class_2561> chat = new ArrayList<>();

	public class_329(class_310 client) {
		this.client = client;
	}

	public void method_1753(class_332 context, class_9779 tickCounter) {
		if (this.client.field_1724 != null) {
			this.method_1759(context, tickCounter);
		}
		this.renderOverlayMessage(context);
		this.method_55802(context, tickCounter);
	}

	private void method_1759(class_332 context, class_9779 tickCounter) {
		int left = context.method_51421() / 2 - 91;
		int top = context.method_51443() - 22;
		// A flat gray bar stands in for vanilla's hotbar sprites and items.
		context.method_25294(left, top, left + 182, top + 22, 0xFF3A3A3A);
	}

	private void renderOverlayMessage(class_332 context) {
		if (this.overlayMessage == null || this.overlayRemaining <= 0) {
			return;
		}
		String text = this.overlayMessage.getString();
		int width = this.client.textRenderer.method_1727(text);
		// Drawn fully opaque the whole time; vanilla fades the message out as it expires.
		context.method_25303(this.client.textRenderer, text, context.method_51421() / 2 - width / 2, context.method_51443() - 68, 0xFFFFFFFF);
	}

	private void method_55802(class_332 context, class_9779 tickCounter) {
		int y = context.method_51443() - 48;
		for (int i = this.chat.size() - 1; i >= 0 && i >= this.chat.size() - CHAT_LINES; i--) {
			context.method_27535(this.client.textRenderer, this.chat.get(i), 4, y, 0xFFFFFFFF);
			y -= this.client.textRenderer.fontHeight;
		}
	}

	/** Shows the message above the hotbar for three seconds (vanilla setOverlayMessage). */
	public void setOverlayMessage(class_2561 message, boolean tinted) {
		// tinted is ignored here; vanilla uses it to cycle the text's color.
		this.overlayMessage = message;
		this.overlayRemaining = OVERLAY_TICKS;
	}

	public void addChatMessage(class_2561 message) {
		this.chat.add(message);
	}

	@Nullable
	public class_2561 getOverlayMessage() {
		return this.overlayRemaining > 0 ? this.overlayMessage : null;
	}

	public List<class_2561> getChatMessages() {
		return Collections.unmodifiableList(this.chat);
	}

	public void tick() {
		if (this.overlayRemaining > 0) {
			this.overlayRemaining--;
		}
	}
}
