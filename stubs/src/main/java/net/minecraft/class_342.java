// Stand-in for Minecraft's TextFieldWidget (net.minecraft.client.gui.widget.TextFieldWidget).
package net.minecraft;

/** A one-line text box: typing appends at the end while it is visible, focused and editable. */
public class class_342 extends class_339 {
	private final class_327 textRenderer;
	private String text = "";
	private int maxLength = 32;
	private boolean editable = true;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
		this.textRenderer = textRenderer;
	}

	public String method_1882() {
		return this.text;
	}

	public void method_1852(String text) {
		this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (this.text.length() > maxLength) {
			this.text = this.text.substring(0, maxLength);
		}
	}

	public void method_1888(boolean editable) {
		this.editable = editable;
	}

	public void method_1862(boolean visible) {
		this.field_22764 = visible;
	}

	public boolean isEditable() {
		return this.editable;
	}

	private boolean isActive() {
		return this.field_22764 && this.isFocused() && this.editable;
	}

	@Override
	public boolean charTyped(char chr, int modifiers) {
		if (!this.isActive() || chr < ' ' || chr == 127 || chr == '\u00a7') {
			return false;
		}
		if (this.text.length() < this.maxLength) {
			// Appends at the end; vanilla inserts at the cursor and replaces any selection.
			this.text = this.text + chr;
		}
		return true;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (this.isActive() && keyCode == 259 && !this.text.isEmpty()) {
			// Drops the last character; vanilla deletes before the cursor or removes the
			// selection.
			this.text = this.text.substring(0, this.text.length() - 1);
			return true;
		}
		return false;
	}

	@Override
	protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(this.x - 1, this.y - 1, this.x + this.width + 1, this.y + this.height + 1, this.isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF000000);
		context.method_25303(this.textRenderer, this.text, this.x + 4, this.y + (this.height - 8) / 2, this.editable ? 0xFFE0E0E0 : 0xFF707070);
	}
}
