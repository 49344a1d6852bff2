package com.welnevel.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

/**
 * The Temporal Horizons manual. The stack carries its pages as written book content (see
 * TemporalHorizonsManualContent), and right-click opens them like a written book.
 */
public final class TemporalHorizonsManualItem extends class_1792 {
    public TemporalHorizonsManualItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Called on both sides, as for a written book: the server player sends the book screen to its
     * client, which reads the pages from the stack in that hand.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        user.method_7315(stack, hand);
        return class_1271.method_29237(stack, world.method_8608());
    }
}
