// Stand-in for Minecraft's ConfirmScreen (net.minecraft.client.gui.screen.ConfirmScreen).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

/**
 * A yes/no dialog: the two buttons answer the callback with true or false; Escape answers false.
 * Laid out as vanilla: the message wrapped at width - 50, title and message centred vertically around
 * it, the buttons 20 below the message (at least height / 6 + 96, at most height - 24).
 */
public class class_410 extends class_437 {
	protected final BooleanConsumer callback;
	private final class_2561 message;
	protected final class_2561 yesText;
	protected final class_2561 noText;
	private List<String> lines = List.of();

	public class_410(BooleanConsumer callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) {
		super(title);
		this.callback = callback;
		this.message = message;
		this.yesText = yesText;
		this.noText = noText;
	}

	public class_2561 getMessage() {
		return this.message;
	}

	@Override
	protected void method_25426() {
		this.lines = this.wrap(this.message.getString(), this.field_22789 - 50);
		int y = Math.max(this.field_22790 / 6 + 96, Math.min(this.field_22790 - 24, this.messageY() + this.lines.size() * this.field_22793.fontHeight + 20));
		this.method_37063(class_4185.method_46430(this.yesText, button -> this.callback.accept(true))
				.method_46434(this.field_22789 / 2 - 155, y, 150, 20).method_46431());
		this.method_37063(class_4185.method_46430(this.noText, button -> this.callback.accept(false))
				.method_46434(this.field_22789 / 2 + 5, y, 150, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.titleY(), 0xFFFFFFFF);
		int y = this.messageY();
		for (String line : this.lines) {
			context.method_27534(this.field_22793, class_2561.method_43470(line), this.field_22789 / 2, y, 0xFFFFFFFF);
			y += this.field_22793.fontHeight;
		}
	}

	private int titleY() {
		int top = (this.field_22790 - this.lines.size() * this.field_22793.fontHeight) / 2;
		return Math.max(10, Math.min(80, top - 20 - this.field_22793.fontHeight));
	}

	private int messageY() {
		return this.titleY() + 20;
	}

	/** Vanilla's MultilineText: breaks at newlines, then between words so no line is wider than maxWidth. */
	private List<String> wrap(String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && this.field_22793.method_1727(candidate) > maxWidth) {
					lines.add(line);
					line = word;
				} else {
					line = candidate;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			this.callback.accept(false);
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}
}
