// Stand-in for Minecraft's ClickableWidget (net.minecraft.client.gui.widget.ClickableWidget).
package net.minecraft;

/** A rectangle with a message that reacts to a left click when active and visible. */
public abstract class class_339 implements class_4068, class_364 {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	private class_2561 message;
	public boolean field_22763 = true;
	public boolean field_22764 = true;
	private boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	@Override
	public final void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		if (this.field_22764) {
			this.renderWidget(context, mouseX, mouseY, delta);
		}
	}

	protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public class_2561 getMessage() {
		return this.message;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public void onClick(double mouseX, double mouseY) {
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (this.field_22763 && this.field_22764 && button == 0 && this.isMouseOver(mouseX, mouseY)) {
			// No click sound plays here; vanilla plays the button-press sound before calling
			// onClick.
			this.onClick(mouseX, mouseY);
			return true;
		}
		return false;
	}

	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		return this.field_22763 && this.field_22764
				&& mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
	}

	@Override
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean isFocused() {
		return this.focused;
	}
}
