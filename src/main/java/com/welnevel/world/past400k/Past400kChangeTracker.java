/*
 * Pushes a change made in the past400k dimension forward to the same position in the past10
 * dimension and the overworld. resolvePropagatedState picks the state to copy from the
 * modification type, and both writes run inside PastPropagationContext.runPropagation. Only an
 * actual overworld change is reported to OverworldChangeTracker.
 * TemporalParadoxManager.beginPropagatedPastChange must run before the writes, and its result goes
 * back into completePropagatedPastChange afterwards.
 */
package com.welnevel.world.past400k;

import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.registry.ModDimensions;
import com.welnevel.world.past.NaturalTerrainResolver;
import com.welnevel.world.past.PastPropagationContext;
import com.welnevel.world.sync.OverworldChangeTracker;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class Past400kChangeTracker {
    private Past400kChangeTracker() {}

    public static void onBlockChanged(
            class_3218 past400kWorld,
            class_2338 pos,
            Past400kModificationState.Modification modification
    ) {
        // Calls for any other dimension are ignored.
        if (!past400kWorld.method_27983().equals(ModDimensions.PAST400K_WORLD)) {
            return;
        }

        class_2680 propagatedState = resolvePropagatedState(past400kWorld, pos, modification);
        // Null means this change is not propagated, so the paradox calls are skipped as well.
        if (propagatedState == null) {
            return;
        }

        class_3218 past10World = past400kWorld.method_8503().method_3847(ModDimensions.PAST10_WORLD);
        class_3218 overworld = past400kWorld.method_8503().method_30002();
        // Stops only when both targets are missing; if either one exists, it is still written.
        if (past10World == null && overworld == null) {
            return;
        }

        class_2680 past10StateBefore = TemporalParadoxManager.beginPropagatedPastChange(
                past400kWorld,
                pos
        );

        // A one-element array so the lambda can set it. It stays false when overworld is null,
        // which keeps the report below from receiving a null world.
        boolean[] presentChanged = {false};

        PastPropagationContext.runPropagation(() -> {
            if (past10World != null) {
                setBlockIfDifferent(past10World, pos, propagatedState);
            }

            if (overworld != null) {
                presentChanged[0] = setBlockIfDifferent(overworld, pos, propagatedState);
            }
        });

        if (presentChanged[0]) {
            OverworldChangeTracker.onBlockChanged(overworld, pos, propagatedState);
        }

        TemporalParadoxManager.completePropagatedPastChange(
                past400kWorld,
                pos,
                past10StateBefore
        );
    }

    private static class_2680 resolvePropagatedState(
            class_3218 past400kWorld,
            class_2338 pos,
            Past400kModificationState.Modification modification
    ) {
        return switch (modification.type()) {
            case NATURAL_REPLACED -> NaturalTerrainResolver.resolve(past400kWorld, pos);
            // A removal propagates as the default state of field_10124 unless the removed block
            // was climate-specific. For example, a block counted by isSnow yields null, and the
            // later eras keep their own block.
            case REMOVED -> isClimateSpecific(modification.originalState())
                    ? null
                    : class_2246.field_10124.method_9564();
            case NATURAL -> modification.originalState().method_26215()
                    || isClimateSpecific(modification.originalState())
                    ? null
                    : modification.originalState();

            // Placements and replacements made in this era are not pushed forward.
            case PLACED, REPLACED -> null;
            default -> null;
        };
    }

    private static boolean isClimateSpecific(class_2680 state) {
        return state.method_27852(class_2246.field_10382)
                || state.method_27852(class_2246.field_10164)
                || Past400kBlockRules.isSnow(state)
                || Past400kBlockRules.isIce(state);
    }

    /**
     * Returns false without writing when the current state is already equal. Otherwise it returns
     * what method_8652 reports, called with flag value 3.
     */
    private static boolean setBlockIfDifferent(
            class_3218 world,
            class_2338 pos,
            class_2680 newState
    ) {
        if (world.method_8320(pos).equals(newState)) {
            return false;
        }

        return world.method_8652(
                pos,
                newState,
                3
        );
    }
}
