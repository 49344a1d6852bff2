/*
 * A reusable item that returns a server player to the overworld by running the "era present"
 * command as that player. After the command, the item checks the player's dimension again and only
 * then reports the trip to TemporalParadoxManager and cancels the timed visit in
 * TemporalShardManager. The device is spent only in two game modes, and only after a successful
 * jump. TemporalArtifactManager also stamps the item with the world's epoch through the overridden
 * method_7843.
 */
package com.welnevel.item;

import com.welnevel.paradox.TemporalArtifactManager;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.temporalshard.TemporalShardManager;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FastReturnDeviceItem extends class_1792 {

    public FastReturnDeviceItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 world) {
        super.method_7843(stack, world);
        // The superclass runs first, then the stack is stamped with the epoch taken from the given
        // world.
        TemporalArtifactManager.stampCurrentEpoch(stack, world);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // All real work happens on the server and only for a class_3222 player. Any other caller
        // gets the unchanged stack back with the same result call.
        if (!world.method_8608() && user instanceof class_3222 player) {
            if (player.method_51469().method_27983().equals(class_1937.field_25179)) {
                player.method_7353(class_2561.method_43471("message.welnevel.already_present"), true);
            } else {
                MinecraftServer server = player.method_51469().method_8503();
                class_2338 departurePos = player.method_24515().method_10062();
                // The copy is taken before the command and before the count can drop, so the
                // paradox manager receives the device with its count intact.
                class_1799 usedStack = stack.method_7972();

                // The command runs under the player's own command source, so it moves this player.
                // Its effect is then judged only by reading the dimension again afterwards.
                server.method_3734().method_44252(
                        player.method_5671(),
                        "era present"
                );

                // The device is only spent once the jump actually reached the present
                if (player.method_51469().method_27983().equals(class_1937.field_25179)) {
                    TemporalParadoxManager.onTemporalTravelCompleted(
                            player,
                            "present",
                            departurePos,
                            usedStack);
                    TemporalShardManager.cancelTimedPast10Visit(player);

                    class_1934 gameMode = player.field_13974.method_14257();
                    // Only these two game modes spend the device. In any other mode it survives
                    // the jump, and the break status is sent for the slot of the hand that used
                    // it.
                    if (gameMode == class_1934.field_9215 || gameMode == class_1934.field_9216) {
                        class_1304 slot = hand == class_1268.field_5808
                                ? class_1304.field_6173
                                : class_1304.field_6171;
                        player.method_20235(stack.method_7909(), slot);
                        stack.method_7934(1);
                    }
                }
            }
        }

        return class_1271.method_29237(stack, world.method_8608());
    }
}
