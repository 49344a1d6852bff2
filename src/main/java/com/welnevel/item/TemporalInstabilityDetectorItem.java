/*
 * Item whose use asks TemporalParadoxManager to send the using player an instability reading. On
 * method_7843 it also stamps the current epoch onto the stack through TemporalArtifactManager,
 * after the superclass handling. Its display name is a fixed literal.
 */
package com.welnevel.item;

import com.welnevel.paradox.TemporalArtifactManager;
import com.welnevel.paradox.TemporalParadoxManager;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TemporalInstabilityDetectorItem extends class_1792 {
    public TemporalInstabilityDetectorItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 world) {
        super.method_7843(stack, world);
        TemporalArtifactManager.stampCurrentEpoch(stack, world);
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The reading is sent only when method_8608 is false and the user is a class_3222;
        // otherwise the held stack is just returned.
        if (!world.method_8608() && user instanceof class_3222 serverPlayer) {
            TemporalParadoxManager.sendInstabilityReading(serverPlayer);
        }
        // The flag passed along is method_8608's own result, so the two sides differ only in that
        // argument.
        return class_1271.method_29237(stack, world.method_8608());
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470("Temporal Instability Detector");
    }
}
