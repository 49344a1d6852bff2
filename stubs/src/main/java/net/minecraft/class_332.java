// Stand-in for Minecraft's DrawContext (net.minecraft.client.gui.DrawContext).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Records what would be drawn (fills, texts, textures and matrix moves) in call order, so a host can
 * print what a screen or the HUD shows. Textures are looked up on the classpath (assets/NS/PATH) or in
 * the client's TextureManager; a missing one is reported once on stdout.
 */
public class class_332 {
	/** One recorded call; kind is fill, text, texture, matrix or pass (text names the pass). Unused parts are 0 or null. */
	public record Call(String kind, int x1, int y1, int x2, int y2, int color, @Nullable String text, @Nullable class_2960 texture) {
		@Override
		public String toString() {
			return switch (this.kind) {
				case "fill" -> String.format("fill %d,%d..%d,%d #%08X", this.x1, this.y1, this.x2, this.y2, this.color);
				case "text" -> String.format("text \"%s\" at %d,%d #%08X", this.text, this.x1, this.y1, this.color);
				case "texture" -> String.format("texture %s at %d,%d size %dx%d", this.texture, this.x1, this.y1, this.x2 - this.x1, this.y2 - this.y1);
				default -> this.kind + " " + this.text;
			};
		}
	}

	private static final Set<class_2960> REPORTED_MISSING = Collections.synchronizedSet(new HashSet<>());

	@Nullable
	private final class_310 client;
	private final int scaledWidth;
	private final int scaledHeight;
	private final class_4587 matrices = new class_4587();
	private final List<Call> calls = new ArrayList<>();

	public class_332(@Nullable class_310 client, int scaledWidth, int scaledHeight) {
		this.client = client;
		this.scaledWidth = scaledWidth;
		this.scaledHeight = scaledHeight;
		this.matrices.observe(move -> this.calls.add(new Call("matrix", 0, 0, 0, 0, 0, move, null)));
	}

	public int method_51421() {
		return this.scaledWidth;
	}

	public int method_51443() {
		return this.scaledHeight;
	}

	public class_4587 method_51448() {
		return this.matrices;
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		if (x1 > x2) {
			int swap = x1;
			x1 = x2;
			x2 = swap;
		}
		if (y1 > y2) {
			int swap = y1;
			y1 = y2;
			y2 = swap;
		}
		this.calls.add(new Call("fill", x1, y1, x2, y2, color, null, null));
	}

	public void method_49601(int x, int y, int width, int height, int color) {
		this.method_25294(x, y, x + width, y + 1, color);
		this.method_25294(x, y + height - 1, x + width, y + height, color);
		this.method_25294(x, y + 1, x + 1, y + height - 1, color);
		this.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
		this.calls.add(new Call("text", x, y, x + textRenderer.method_1727(text), y + textRenderer.fontHeight, color, text, null));
		return x + textRenderer.method_1727(text) + 1;
	}

	public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		return this.method_25303(textRenderer, text.getString(), x, y, color);
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		String string = text.getString();
		this.method_25303(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color);
	}

	public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		this.method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
	}

	public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
		this.checkTexture(texture);
		this.calls.add(new Call("texture", x, y, x + width, y + height, 0xFFFFFFFF, null, texture));
	}

	private void checkTexture(class_2960 texture) {
		if (this.client != null && this.client.method_1531().getTexture(texture) != null) {
			return;
		}
		String resource = "assets/" + texture.method_12836() + "/" + texture.method_12832();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = class_332.class.getClassLoader();
		}
		if (loader.getResource(resource) == null && REPORTED_MISSING.add(texture)) {
			System.out.println("[client] missing texture " + texture + " (" + resource + ")");
		}
	}

	/** Host hook: marks where a pass of the frame (hud, screen, toasts) starts, so a reader can tell the layers apart. */
	public void beginPass(String name) {
		this.calls.add(new Call("pass", 0, 0, 0, 0, 0, name, null));
	}

	/** Everything recorded so far, in call order. */
	public List<Call> getCalls() {
		return Collections.unmodifiableList(this.calls);
	}
}
