/*
 * Runs after method_7667 on class_1734 finishes and passes the player and the stack to
 * TemporalAdvancements.onCrafted. This happens only when the player is a class_3222, so any other
 * player instance is ignored.
 */
package com.welnevel.mixin;

import com.welnevel.advancement.TemporalAdvancements;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1734.class)
public abstract class CraftingResultSlotMixin {

    @Inject(method = "method_7667", at = @At("TAIL"))
    private void welnevel$grantTemporalCraftingAdvancement(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (player instanceof class_3222 serverPlayer) {
            TemporalAdvancements.onCrafted(serverPlayer, stack);
        }
    }
}
