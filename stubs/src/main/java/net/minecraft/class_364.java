// Stand-in for Minecraft's Element (net.minecraft.client.gui.Element).
package net.minecraft;

/** Input receiver of the GUI; every handler answers false (not handled) unless overridden. */
public interface class_364 {
	default boolean method_25402(double mouseX, double mouseY, int button) {
		return false;
	}

	default boolean method_25406(double mouseX, double mouseY, int button) {
		return false;
	}

	default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return false;
	}

	default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		return false;
	}

	default boolean charTyped(char chr, int modifiers) {
		return false;
	}

	default boolean isMouseOver(double mouseX, double mouseY) {
		return false;
	}

	default void setFocused(boolean focused) {
	}

	default boolean isFocused() {
		return false;
	}
}
