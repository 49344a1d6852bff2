// Stand-in for Minecraft's ConfirmScreen (net.minecraft.client.gui.screen.ConfirmScreen).
package net.minecraft;

import java.util.function.Consumer;

/**
 * A yes/no dialog: the two buttons answer the callback with true or false; Escape answers false.
 * Vanilla types the callback as fastutil's BooleanConsumer, which is not on this build's classpath.
 */
public class class_410 extends class_437 {
	protected final Consumer<Boolean> callback;
	private final class_2561 message;
	protected final class_2561 yesText;
	protected final class_2561 noText;

	public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) {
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
		int y = Math.min(this.field_22790 / 6 + 96, this.field_22790 - 24);
		this.method_37063(class_4185.method_46430(this.yesText, button -> this.callback.accept(true))
				.method_46434(this.field_22789 / 2 - 155, y, 150, 20).method_46431());
		this.method_37063(class_4185.method_46430(this.noText, button -> this.callback.accept(false))
				.method_46434(this.field_22789 / 2 + 5, y, 150, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 70, 0xFFFFFFFF);
		int y = 90;
		for (String line : this.message.getString().split("\n", -1)) {
			context.method_27534(this.field_22793, class_2561.method_43470(line), this.field_22789 / 2, y, 0xFFFFFFFF);
			y += this.field_22793.fontHeight;
		}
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
