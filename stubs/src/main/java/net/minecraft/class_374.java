// Stand-in for Minecraft's ToastManager (net.minecraft.client.toast.ToastManager).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Keeps the visible toasts (as text) and draws each as a box in the top-right corner. */
public class class_374 {
	private final List<class_2561> toasts = new ArrayList<>();

	public void add(class_2561 toast) {
		this.toasts.add(toast);
	}

	public void clear() {
		this.toasts.clear();
	}

	public void method_1996(class_332 context) {
		int y = 0;
		for (class_2561 toast : this.toasts) {
			int left = context.method_51421() - 160;
			context.method_25294(left, y, left + 160, y + 32, 0xFF202020);
			context.method_27535(new class_327(), toast, left + 8, y + 12, 0xFFFFFFFF);
			y += 32;
		}
	}
}
