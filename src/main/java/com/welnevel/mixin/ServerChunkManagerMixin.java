/*
 * Targets class_3215 but adds no fields, methods or injections.
 */
package com.welnevel.mixin;

import net.minecraft.class_3215;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_3215.class)
public abstract class ServerChunkManagerMixin {
}
