// Stand-in for Minecraft's BookScreen (net.minecraft.client.gui.screen.ingame.BookScreen).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a written book one page at a time, laid out as vanilla does: the 192x192 book texture centred
 * at the top, the page indicator, the page text wrapped at 114 pixels, the page-turn arrows (here
 * buttons labelled "Previous Page" / "Next Page", shown only when there is such a page) and Done.
 */
public class class_3872 extends class_437 {
	private static final class_2960 BOOK_TEXTURE = class_2960.method_60655("minecraft", "textures/gui/book.png");
	private static final int TEXT_WIDTH = 114;

	/** Stand-in for BookScreen.Contents: the pages of the book. */
	public record Contents(List<class_2561> pages) {
		/** The pages of a written book stack (filtered text when present), or none. */
		public static Contents create(class_1799 stack) {
			class_9302 content = stack.method_57824(class_9334.field_49606);
			if (content == null) {
				return new Contents(List.of());
			}
			return new Contents(content.pages().stream().map(page -> page.filtered().orElse(page.raw())).toList());
		}
	}

	private final Contents contents;
	private int pageIndex;
	private class_4185 previousButton;
	private class_4185 nextButton;

	public class_3872(Contents contents) {
		super(class_2561.method_43470("Book"));
		this.contents = contents;
	}

	@Override
	protected void method_25426() {
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> this.method_25419())
				.method_46434(this.field_22789 / 2 - 100, 196, 200, 20).method_46431());
		int x = (this.field_22789 - 192) / 2;
		this.nextButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Next Page"), button -> this.turn(1))
				.method_46434(x + 116, 159, 23, 13).method_46431());
		this.previousButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Previous Page"), button -> this.turn(-1))
				.method_46434(x + 43, 159, 23, 13).method_46431());
		this.updateButtons();
	}

	private void turn(int step) {
		this.pageIndex = Math.max(0, Math.min(this.contents.pages().size() - 1, this.pageIndex + step));
		this.updateButtons();
	}

	private void updateButtons() {
		this.previousButton.field_22764 = this.pageIndex > 0;
		this.nextButton.field_22764 = this.pageIndex < this.contents.pages().size() - 1;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25290(BOOK_TEXTURE, (this.field_22789 - 192) / 2, 2, 0.0F, 0.0F, 192, 192, 256, 256);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		int x = (this.field_22789 - 192) / 2;
		int pages = Math.max(1, this.contents.pages().size());
		String indicator = "Page " + (this.pageIndex + 1) + " of " + pages;
		context.method_25303(this.field_22793, indicator, x - this.field_22793.method_1727(indicator) + 192 - 44, 18, 0xFF000000);
		if (this.contents.pages().isEmpty()) {
			return;
		}
		int y = 32;
		for (String line : this.wrap(this.contents.pages().get(this.pageIndex).getString())) {
			context.method_25303(this.field_22793, line, x + 36, y, 0xFF000000);
			y += this.field_22793.fontHeight;
		}
	}

	/** Splits at newlines, then wraps words to the text width. */
	private List<String> wrap(String text) {
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && this.field_22793.method_1727(candidate) > TEXT_WIDTH) {
					lines.add(line.toString());
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(candidate);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 266) {
			this.turn(-1);
			return true;
		}
		if (keyCode == 267) {
			this.turn(1);
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}
}
