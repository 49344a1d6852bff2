/*
 * Generates a setter for class_310's field_1689 so client code can swap the framebuffer it holds;
 * @Mutable lets the accessor assign the field even if it is declared final.
 */
package com.welnevel.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    @Mutable
    @Accessor("field_1689")
    void welnevel$setFramebuffer(class_276 framebuffer);
}
