// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screen.Screen).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A GUI screen: keeps its title, size and children; dispatches mouse and key input to its children
 * and focuses the child that took a click. Escape closes it.
 */
public abstract class class_437 implements class_364, class_4068 {
	protected final class_2561 field_22785;
	@Nullable
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789;
	public int field_22790;
	private final List<class_364> children = new ArrayList<>();
	private final List<class_4068> drawables = new ArrayList<>();
	@Nullable
	private class_364 focused;
	private boolean dragging;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public class_2561 getTitle() {
		return this.field_22785;
	}

	/** Called by MinecraftClient.setScreen: sets client and size, clears the children and runs init(). */
	public final void init(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.textRenderer;
		this.field_22789 = width;
		this.field_22790 = height;
		this.children.clear();
		this.drawables.clear();
		this.focused = null;
		this.method_25426();
	}

	protected void method_25426() {
	}

	protected <T extends class_364 & class_4068> T method_37063(T child) {
		this.drawables.add(child);
		this.children.add(child);
		return child;
	}

	public List<class_364> children() {
		return Collections.unmodifiableList(this.children);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		this.method_25420(context, mouseX, mouseY, delta);
		for (class_4068 drawable : this.drawables) {
			drawable.method_25394(context, mouseX, mouseY, delta);
		}
	}

	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		// This is a flat translucent fill, where vanilla draws a gradient or a textured
		// background.
		context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
	}

	public boolean method_25421() {
		return true;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void method_25419() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(null);
		}
	}

	public void method_25432() {
	}

	@Nullable
	public class_364 getFocused() {
		return this.focused;
	}

	public void setFocused(@Nullable class_364 element) {
		if (this.focused != null && this.focused != element) {
			this.focused.setFocused(false);
		}
		if (element != null) {
			element.setFocused(true);
		}
		this.focused = element;
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_364 child : List.copyOf(this.children)) {
			if (child.method_25402(mouseX, mouseY, button)) {
				// A child that removes itself during its own click is not focused here, whereas
				// vanilla focuses whichever child took the click.
				if (this.children.contains(child)) {
					this.setFocused(child);
					if (button == 0) {
						this.dragging = true;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		this.dragging = false;
		return this.focused != null && this.focused.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return this.focused != null && this.dragging && button == 0
				&& this.focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 && this.shouldCloseOnEsc()) {
			this.method_25419();
			return true;
		}
		// Vanilla's Tab and arrow-key focus navigation is not here, so every key other than Escape
		// goes straight to the focused child.
		return this.focused != null && this.focused.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char chr, int modifiers) {
		return this.focused != null && this.focused.charTyped(chr, modifiers);
	}
}
