/*
 * Carries a change made in the 3BYA world forward into the 1BYA, 400k and PAST10 worlds and the
 * overworld. onBlockChanged reduces the modification to one block state and writes it into each
 * available world inside PastPropagationContext.runPropagation. That write is bracketed by
 * TemporalParadoxManager begin and complete calls, which share the state captured before it.
 * OverworldChangeTracker is told only after propagation finishes, and only when the overworld
 * block really changed.
 */
package com.welnevel.world.past3b;

import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.registry.ModDimensions;
import com.welnevel.world.past.NaturalTerrainResolver;
import com.welnevel.world.past.PastPropagationContext;
import com.welnevel.world.past1b.Past1BModifier;
import com.welnevel.world.past400k.Past400kModifier;
import com.welnevel.world.sync.OverworldChangeTracker;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class Past3BChangeTracker {
  private Past3BChangeTracker() {}

  public static void onBlockChanged(class_3218 past3BWorld, class_2338 pos, Past3BModificationState.Modification modification) {
    if (!past3BWorld.method_27983().equals(ModDimensions.PAST3B_WORLD)) {
      return;
    }

    class_2680 propagatedState = resolvePropagatedState(past3BWorld, pos, modification);
    if (propagatedState == null) {
      return;
    }

    class_3218 past1B = past3BWorld.method_8503().method_3847(ModDimensions.PAST1B_WORLD);
    class_3218 past400k = past3BWorld.method_8503().method_3847(ModDimensions.PAST400K_WORLD);
    class_3218 past10 = past3BWorld.method_8503().method_3847(ModDimensions.PAST10_WORLD);
    class_3218 overworld = past3BWorld.method_8503().method_30002();
    // Each absent world is skipped on its own; the call returns before the paradox bookkeeping
    // only when all four are absent.
    if (past1B == null && past400k == null && past10 == null && overworld == null) {
      return;
    }

    final class_2680 past10StateBefore = TemporalParadoxManager.beginPropagatedPastChange(past3BWorld, pos);
    // Single-element array, so the lambda can pass the overworld result back out.
    final boolean[] presentChanged = {false};
    PastPropagationContext.runPropagation(() -> {
      if (past1B != null) {
        Past1BModifier.applyPropagatedChange(past1B, pos, propagatedState);
      }
      if (past400k != null) {
        Past400kModifier.applyPropagatedChange(past400k, pos, propagatedState);
      }
      if (past10 != null) {
        setBlockIfDifferent(past10, pos, propagatedState);
      }
      if (overworld != null) {
        presentChanged[0] = setBlockIfDifferent(overworld, pos, propagatedState);
      }
    });

    if (presentChanged[0]) {
      OverworldChangeTracker.onBlockChanged(overworld, pos, propagatedState);
    }
    TemporalParadoxManager.completePropagatedPastChange(past3BWorld, pos, past10StateBefore);
  }

  private static class_2680 resolvePropagatedState(class_3218 past3BWorld, class_2338 pos, Past3BModificationState.Modification modification) {
    // Null means nothing propagates. This covers PLACED and REPLACED, a NATURAL change whose
    // original state passes method_26215 or fails the method_15769 check, and a null from the
    // resolver.
    return switch (modification.type()) {
      case REMOVED -> class_2246.field_10124.method_9564();
      case NATURAL -> {
        class_2680 original = modification.originalState();
        yield original.method_26215() || !original.method_26227().method_15769() ? null : original;
      }
      case NATURAL_REPLACED -> NaturalTerrainResolver.resolve(past3BWorld, pos);
      case PLACED, REPLACED -> null;
    };
  }

  private static boolean setBlockIfDifferent(class_3218 world, class_2338 pos, class_2680 state) {
    if (world.method_8320(pos).equals(state)) {
      return false;
    }
    // Writes with flags 3 only when the state differs and returns what the world reports, so an
    // unchanged block never triggers the overworld tracker.
    return world.method_8652(pos, state, 3);
  }
}
