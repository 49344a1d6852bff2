/*
 * Assembles the pages of a written book from fixed guide text. It wraps each paragraph to at most
 * 18 characters per line and flushes a page once it holds 12 lines. create calls addSection or
 * addListSection once per topic, in order. Each section fills a working line list that starts with
 * the wrapped title and a blank line, adds text through addLines, and hands full pages to
 * flushPage, which trims trailing blanks and adds the newline-joined text to one shared page list.
 * create finally copies that list into the book component.
 */
package com.welnevel.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_9262;
import net.minecraft.class_9302;

/**
 * Builds the pages of the Temporal Horizons written book.
 */
public final class TemporalHorizonsManualContent {
    /**
     * Line budget per page: addLines flushes before a 13th line is added, and the section methods
     * flush early when a whole paragraph or entry would not fit.
     */
    private static final int MAX_LINES_PER_PAGE = 12;
    /**
     * Maximum characters per wrapped line, counted in Java chars; wrap cuts longer words into
     * chunks of this size.
     */
    private static final int MAX_LINE_LENGTH = 18;

    private TemporalHorizonsManualContent() {
    }

    /**
     * Each section lands on pages of its own, because every section method ends with flushPage and
     * starts a new working list. List.copyOf hands the component an unmodifiable snapshot of the
     * pages.
     */
    public static class_9302 create() {
        List<class_9262<class_2561>> pages = new ArrayList<>();

        addSection(pages, "TEMPORAL HORIZONS",
                "The essential guide to shards, time travel, replay instability and collapse.");
        addListSection(pages, "GETTING SHARDS",
                "Mine Coal Ore or Deepslate Coal Ore. Each block has a 1/500 chance to drop your first Temporal Shard.",
                "Use a shard in the Present to enter Past10 for 5 minutes. The shard is consumed.",
                "Near or interfere with your own replay. Each eligible instability increase has a 25% chance to drop another shard.",
                "Nine shards craft a Shard Block. It can be crafted back into nine shards.");
        addListSection(pages, "YOUR REPLAY",
                "Recording starts at your first spawn and ends forever after your first successful time travel.",
                "Past10 replays your recorded movement, held items and important actions.",
                "The replay disappears when it reaches your first journey.",
                "Other players' replays only cause a light HUD shake and cannot collapse you.");
        addListSection(pages, "INSTABILITY",
                "Time travel and contact with your own replay increase Temporal Instability.",
                "The replay danger radius grows from 25 to 50 blocks as instability rises.",
                "Changing a block or action needed by your replay can create a paradox.",
                "Coming within 5 blocks of your own replay causes an immediate collapse.",
                "At instability 1.0, a Temporal Collapse begins.");
        addListSection(pages, "DEVICES",
                "Time Jumper: right click to choose an era. Sneak and right click to travel.",
                "It starts with 16 charges in Survival, Hardcore and Adventure.",
                "Recharge one charge in an anvil with one Temporal Shard.",
                "Fast Return Device: immediately returns you to the Present.",
                "Instability Detector: shows the current instability value.");
        addListSection(pages, "TEMPORAL COLLAPSE",
                "Only the player who causes it is returned to the Present. Other players stay in their eras.",
                "Instability returns to zero.",
                "Shards, Shard Blocks, Time Jumpers, Fast Return Devices and Detectors are removed from players and loaded storage.",
                "Eras and existing world changes are not reset.");
        addSection(pages, "SHARED TIMELINE",
                "All players share the same eras. World changes propagate toward later eras in real time, while every player keeps a separate personal replay.");

        return new class_9302(class_9262.method_57137("Temporal Horizons"),
                "Temporal Horizons", 0, List.copyOf(pages), true);
    }

    /**
     * Lays out a prose section with a blank line between paragraphs. Example: the title "TEMPORAL
     * HORIZONS" (17 chars, one line) plus its blank gives 2 lines; the following paragraph wraps
     * to 5 lines, 2+5+1=8 is within 12, and size 2 is not above 2, so the paragraph follows the
     * blank directly.
     */
    private static void addSection(List<class_9262<class_2561>> pages, String title, String... paragraphs) {
        List<String> currentLines = new ArrayList<>();
        addWrappedLines(currentLines, title);
        // Blank line under the title; flushPage drops it if it ends up last on a page.
        currentLines.add("");

        for (String paragraph : paragraphs) {
            List<String> paragraphLines = wrap(paragraph);
            // The +1 reserves room for the separating blank line; a paragraph that would overflow
            // starts a fresh page without one.
            if (!currentLines.isEmpty() && currentLines.size() + paragraphLines.size() + 1 > MAX_LINES_PER_PAGE) {
                flushPage(pages, currentLines);
            } else if (currentLines.size() > 2) {
                currentLines.add("");
            }
            // addLines still splits a paragraph of more than 12 lines across pages.
            addLines(pages, currentLines, paragraphLines);
        }

        flushPage(pages, currentLines);
    }

    /**
     * Lays out bulleted entries with no blank lines between them, moving an entry to a new page
     * when it would not fit whole. Example: a 1-line title and blank (2) plus entries of 5 and 4
     * lines reach 11; a 3-line entry would make 14 > 12, so the page is flushed first.
     */
    private static void addListSection(List<class_9262<class_2561>> pages, String title, String... entries) {
        List<String> currentLines = new ArrayList<>();
        addWrappedLines(currentLines, title);
        currentLines.add("");

        for (String entry : entries) {
            // The bullet is wrapped together with the text, so "- " counts toward the first line's
            // 18 characters and continuation lines carry no indent.
            List<String> entryLines = wrap("- " + entry);
            if (!currentLines.isEmpty() && currentLines.size() + entryLines.size() > MAX_LINES_PER_PAGE) {
                flushPage(pages, currentLines);
            }
            addLines(pages, currentLines, entryLines);
        }

        flushPage(pages, currentLines);
    }

    /**
     * Flushes before adding whenever the page already holds 12 lines; this is where a long
     * paragraph or entry is split across pages.
     */
    private static void addLines(List<class_9262<class_2561>> pages, List<String> currentLines, List<String> linesToAdd) {
        for (String line : linesToAdd) {
            if (currentLines.size() >= MAX_LINES_PER_PAGE) {
                flushPage(pages, currentLines);
            }
            currentLines.add(line);
        }
    }

    private static void addWrappedLines(List<String> destination, String text) {
        destination.addAll(wrap(text));
    }

    /**
     * Greedy word wrap: words split on any whitespace run are rejoined with single spaces. Blank
     * text yields an empty list, because its single empty token never makes the builder non-empty.
     */
    private static List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();

        for (String word : text.trim().split("\\s+")) {
            if (word.length() > MAX_LINE_LENGTH) {
                // Close the partial line so the chunks start on lines of their own.
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }

                // Words longer than a line are split into fixed-size chunks.
                for (int start = 0; start < word.length(); start += MAX_LINE_LENGTH) {
                    // Example: a 40-character word yields chunks of 18, 18 and 4 characters.
                    int end = Math.min(start + MAX_LINE_LENGTH, word.length());
                    lines.add(word.substring(start, end));
                }
                continue;
            }

            // Length the line would reach with this word after one space; the first word on a line
            // needs no space.
            int candidateLength = line.isEmpty() ? word.length() : line.length() + 1 + word.length();
            // Example: "time travel," (12) plus "replay" gives 12+1+6=19 > 18, so "time travel,"
            // is emitted and "replay" starts the next line.
            if (candidateLength > MAX_LINE_LENGTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }

        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Trims trailing blank lines only, leaving leading ones, then clears the working list so the
     * caller can keep filling it for the next page. A list that is empty or holds only blanks adds
     * no page.
     */
    private static void flushPage(List<class_9262<class_2561>> pages, List<String> lines) {
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        if (lines.isEmpty()) {
            return;
        }

        pages.add(class_9262.method_57137(class_2561.method_43470(String.join("\n", lines))));
        lines.clear();
    }
}
