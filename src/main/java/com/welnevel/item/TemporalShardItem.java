/*
 * Shard item that starts travel to Past10 by handing the player and hand to
 * TemporalShardManager.queuePast10Travel. This works only while the player is in the
 * class_1937.field_25179 world, which the message calls the Present. Like the other artifacts, it
 * stamps the current epoch onto stacks through TemporalArtifactManager in method_7843.
 */
package com.welnevel.item;

import com.welnevel.paradox.TemporalArtifactManager;
import com.welnevel.temporalshard.TemporalShardManager;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TemporalShardItem extends class_1792 {
    public TemporalShardItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 world) {
        super.method_7843(stack, world);
        TemporalArtifactManager.stampCurrentEpoch(stack, world);
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470("Temporal Shard");
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // When method_8608 is true, return at once with the held stack and true, leaving every
        // check to the other side.
        if (world.method_8608()) {
            return class_1271.method_29237(stack, true);
        }
        if (user instanceof class_3222 player) {
            // A player outside the field_25179 world gets an overlay message, and method_22431 is
            // returned without contacting the manager.
            if (!player.method_51469().method_27983().equals(class_1937.field_25179)) {
                player.method_7353(class_2561.method_43470("The Temporal Shard can only be used in the Present."), true);
                return class_1271.method_22431(stack);
            }
            // The manager decides whether travel is queued and handles the shard itself; this
            // method only maps its boolean to the result type.
            if (!TemporalShardManager.queuePast10Travel(player, hand)) {
                return class_1271.method_22431(stack);
            }
            return class_1271.method_29237(stack, false);
        }
        // Users that are not class_3222 get method_22430.
        return class_1271.method_22430(stack);
    }
}
