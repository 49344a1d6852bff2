// Stand-in for Minecraft's ClampedModelPredicateProvider (net.minecraft.client.item.ClampedModelPredicateProvider).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** An item model predicate: a number for the stack, kept within 0..1 by call(). */
@FunctionalInterface
public interface class_6395 {
	float unclampedCall(class_1799 stack, @Nullable class_638 world, @Nullable class_1309 entity, int seed);

	default float call(class_1799 stack, @Nullable class_638 world, @Nullable class_1309 entity, int seed) {
		return Math.max(0.0F, Math.min(1.0F, this.unclampedCall(stack, world, entity, seed)));
	}
}
