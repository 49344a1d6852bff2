/*
 * Registers a model predicate for the mob cage item. The predicate reads 1.0 when
 * MobCageItem.isFilled reports the stack as filled and 0.0 otherwise, so the item model can switch
 * on its "welnevel:filled" property.
 */
package com.welnevel.client.mobcage;

import com.welnevel.item.MobCageItem;
import com.welnevel.item.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.object.builder.v1.client.model.FabricModelPredicateProviderRegistry;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class MobCageClient {
    private static boolean registered;

    private MobCageClient() {}

    public static void register() {
        // Repeated calls return here, so the predicate is registered only by the first call.
        if (registered) {
            return;
        }
        registered = true;

        FabricModelPredicateProviderRegistry.register(
                ModItems.MOB_CAGE,
                class_2960.method_60655("welnevel", "filled"),
                (stack, world, entity, seed) -> MobCageItem.isFilled(stack) ? 1.0F : 0.0F
        );
    }
}
