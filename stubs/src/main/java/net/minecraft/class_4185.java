// Stand-in for Minecraft's ButtonWidget (net.minecraft.client.gui.widget.ButtonWidget).
package net.minecraft;

/** A clickable button; pressing it (click, Enter or Space while focused) runs its PressAction. */
public class class_4185 extends class_339 {
	/** Stand-in for ButtonWidget.PressAction. */
	@FunctionalInterface
	public interface class_4241 {
		void onPress(class_4185 button);
	}

	/** Stand-in for ButtonWidget.Builder. */
	public static class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		public class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_4185 method_46431() {
			return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
		}
	}

	protected final class_4241 onPress;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	public void onPress() {
		this.onPress.onPress(this);
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		this.onPress();
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (this.field_22763 && this.field_22764 && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
			// Unlike vanilla, no click sound is played before the press.
			this.onPress();
			return true;
		}
		return false;
	}

	@Override
	protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
		// Draws a flat filled rectangle with a centred label, where vanilla draws the button's
		// texture.
		context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, this.field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
		context.method_27534(new class_327(), this.getMessage(), this.x + this.width / 2, this.y + (this.height - 8) / 2,
				this.field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
	}
}
