/*
 * Targets class_2806 but adds no fields, methods or injections.
 */
package com.welnevel.mixin;

import net.minecraft.class_2806;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2806.class)
public class ChunkStatusMixin {
}
