// Stand-in for Minecraft's WrittenBookContentComponent (net.minecraft.component.type.WrittenBookContentComponent).
package net.minecraft;

import java.util.List;

/** A written book's title, author, copy generation (0 original), pages, and whether its text was resolved. */
public record class_9302(class_9262<String> title, String author, int generation, List<class_9262<class_2561>> pages, boolean resolved) {
	public class_9302 {
		pages = List.copyOf(pages);
	}

	public class_9302 asResolved() {
		return new class_9302(this.title, this.author, this.generation, this.pages, true);
	}

	/** The raw text of each page. */
	public List<String> pageStrings() {
		return this.pages.stream().map(page -> page.raw().getString()).toList();
	}
}
