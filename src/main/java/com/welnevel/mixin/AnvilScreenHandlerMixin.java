/*
 * Takes over the start of the handler's result update whenever slot 0 holds a TIME_JUMPER_DEVICE
 * and slot 1 is not empty; in every other case the normal update runs unchanged. A TEMPORAL_SHARD
 * in slot 1 yields a copy of the device with one more remaining use at a cost of 1, unless the
 * device is already at MAX_USES. Any other second item, or a full device, empties slot 2 with a
 * cost of 0. Each of these paths writes slot 2, sends content updates and cancels the original
 * method.
 */
package com.welnevel.mixin;

import com.welnevel.item.ModItems;
import com.welnevel.item.TimeJumperDeviceItem;

import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_3915;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1706.class)
public abstract class AnvilScreenHandlerMixin {

    @Shadow private int field_7776;
    @Shadow @Final private class_3915 field_7770;

    @Inject(method = "method_24928", at = @At("HEAD"), cancellable = true)
    private void welnevel$rechargeTimeJumper(CallbackInfo ci) {
        class_1706 handler = (class_1706) (Object) this;
        class_1799 first = handler.method_7611(0).method_7677();
        class_1799 second = handler.method_7611(1).method_7677();

        if (!first.method_31574(ModItems.TIME_JUMPER_DEVICE)) {
            return;
        }

        if (second.method_7960()) {
            return;
        }

        // Reset on every path that is taken over, and set to 1 only when a recharge succeeds.
        field_7776 = 0;

        // Cancelling here keeps the normal update from producing any result for the device
        // combined with another item.
        if (!second.method_31574(ModItems.TEMPORAL_SHARD)) {
            handler.method_7611(2).method_53512(class_1799.field_8037);
            field_7770.method_17404(0);
            handler.method_7623();
            ci.cancel();
            return;
        }

        int currentUses = TimeJumperDeviceItem.remainingUses(first);
        if (currentUses >= TimeJumperDeviceItem.MAX_USES) {
            handler.method_7611(2).method_53512(class_1799.field_8037);
            field_7770.method_17404(0);
            handler.method_7623();
            ci.cancel();
            return;
        }

        // The result is a copy, so the input stack is left unmodified, and its count is forced to
        // 1, so a stacked input still yields one device; for example, 2 uses become 3.
        class_1799 result = first.method_7972();
        result.method_7939(1);
        TimeJumperDeviceItem.setRemainingUses(result, currentUses + 1);
        field_7776 = 1;
        field_7770.method_17404(1);
        handler.method_7611(2).method_53512(result);
        handler.method_7623();
        ci.cancel();
    }
}
