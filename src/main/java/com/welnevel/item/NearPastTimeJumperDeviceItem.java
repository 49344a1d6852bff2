package com.welnevel.item;

import com.welnevel.nearpast.NearPastNetworking;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Near-past device: right-click opens the list of saved tracks, and sneak + right-click saves a
 * checkpoint at the latest recorded moment (a 10-minute track around it).
 */
public final class NearPastTimeJumperDeviceItem extends class_1792 {
    public NearPastTimeJumperDeviceItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Both actions run on the server for a server player only. The hand is passed on, so the
     * screens and payloads can check that the device is still held there.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.method_8608() && user instanceof class_3222 serverPlayer) {
            if (serverPlayer.method_5715()) {
                NearPastNetworking.createCheckpoint(serverPlayer, hand);
            } else {
                NearPastNetworking.openTimeline(serverPlayer, hand);
            }
        }
        return class_1271.method_29237(stack, world.method_8608());
    }
}
