/*
 * Sends a fresh copy of a chunk to each player in the world whose own chunk lies within the
 * server's view distance plus one on both the X and Z axes. The packet is built once, before the
 * loop, and the same instance goes to every matching player.
 */
package com.welnevel.world.sync;

import net.minecraft.class_1923;
import net.minecraft.class_2672;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class EraChunkUpdateSender {
    private EraChunkUpdateSender() {
    }

    public static void resendToTrackingPlayers(class_3218 world, class_2818 chunk) {
        // With no players there is no one to send to, so the method returns before building the
        // packet.
        if (world.method_18456().isEmpty()) {
            return;
        }

        int viewDistance = world.method_8503().method_3760().method_14568() + 1;
        class_1923 chunkPos = chunk.method_12004();
        class_2672 packet = new class_2672(chunk, world.method_14178().method_17293(), null, null);

        for (class_3222 player : world.method_18456()) {
            class_1923 playerChunk = player.method_31476();

            // The test is a square, not a circle: with a view distance of 10 the limit is 11, so a
            // player in chunk (0,0) receives chunk (11,-11) but not chunk (12,0).
            if (Math.abs(playerChunk.field_9181 - chunkPos.field_9181) <= viewDistance
                    && Math.abs(playerChunk.field_9180 - chunkPos.field_9180) <= viewDistance) {
                player.field_13987.method_14364(packet);
            }
        }
    }
}
