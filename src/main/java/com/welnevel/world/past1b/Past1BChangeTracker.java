/*
 * Carries a block change made in the PAST1B_WORLD level forward to the PAST400K_WORLD,
 * PAST10_WORLD and main overworld levels. onBlockChanged turns the modification type into one
 * state to write, or stops when there is none. It writes that state inside
 * PastPropagationContext.runPropagation, bracketed by TemporalParadoxManager's begin and complete
 * calls. An overworld block that actually changed is reported to OverworldChangeTracker after the
 * propagation block ends.
 */
package com.welnevel.world.past1b;

import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.registry.ModDimensions;
import com.welnevel.world.past.NaturalTerrainResolver;
import com.welnevel.world.past.PastPropagationContext;
import com.welnevel.world.past400k.Past400kModifier;
import com.welnevel.world.sync.OverworldChangeTracker;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class Past1BChangeTracker {
    private Past1BChangeTracker() {
    }

    /**
     * Example: a REMOVED modification writes field_10124's default state to every target level
     * that exists. A NATURAL one whose original state is field_10382 yields null, so nothing is
     * written or logged.
     */
    public static void onBlockChanged(
        class_3218 past1BWorld,
        class_2338 pos,
        Past1BModificationState.Modification modification
    ) {
        // Changes from any other level return here without effect.
        if (!past1BWorld.method_27983().equals(ModDimensions.PAST1B_WORLD)) {
            return;
        }

        class_2680 propagatedState = switch (modification.type()) {
            case REMOVED -> class_2246.field_10124.method_9564();
            case NATURAL -> {
                if (modification.originalState().method_26215()
                    || modification.originalState().method_27852(class_2246.field_10382)
                    || modification.originalState().method_27852(class_2246.field_10164)) {
                    yield null;
                }

                yield modification.originalState();
            }
            // PLACED and REPLACED yield null, so those changes stay in this level only.
            case PLACED, REPLACED -> null;
            // The state comes from NaturalTerrainResolver for this position rather than from the
            // modification.
            case NATURAL_REPLACED -> NaturalTerrainResolver.resolve(past1BWorld, pos);
            default -> null;
        };

        if (propagatedState == null) {
            return;
        }

        class_3218 past400kWorld = past1BWorld.method_8503()
            .method_3847(ModDimensions.PAST400K_WORLD);
        class_3218 past10World = past1BWorld.method_8503()
            .method_3847(ModDimensions.PAST10_WORLD);
        class_3218 overworld = past1BWorld.method_8503().method_30002();

        // Stops before beginPropagatedPastChange, so there is no early return between the begin
        // and complete calls.
        if (past400kWorld == null && past10World == null && overworld == null) {
            return;
        }

        // The returned state is passed unchanged to completePropagatedPastChange.
        class_2680 past10StateBefore = TemporalParadoxManager
            .beginPropagatedPastChange(past1BWorld, pos);
        // Single-element array so the lambda can record the overworld result, since a captured
        // local boolean could not be assigned inside it.
        boolean[] presentChanged = new boolean[]{false};

        // Writes go to the 400k level, then the past-10 level, then the overworld, each skipped
        // when its level is null.
        PastPropagationContext.runPropagation(() -> {
            if (past400kWorld != null) {
                Past400kModifier.applyPropagatedChange(past400kWorld, pos, propagatedState);
            }

            if (past10World != null) {
                setBlockIfDifferent(past10World, pos, propagatedState);
            }

            if (overworld != null) {
                presentChanged[0] = setBlockIfDifferent(overworld, pos, propagatedState);
            }
        });

        // Reported after runPropagation returns, so OverworldChangeTracker runs outside the
        // propagation context. There is no report when the overworld already held the state.
        if (presentChanged[0]) {
            OverworldChangeTracker.onBlockChanged(overworld, pos, propagatedState);
        }

        TemporalParadoxManager
            .completePropagatedPastChange(past1BWorld, pos, past10StateBefore);

        System.out.println(
            "[WelneVel Past1B] Modifica propagata: "
                + pos.method_23854()
                + " | Tipo: "
                + modification.type()
                + " | Stato: "
                + propagatedState.method_26204()
        );
    }

    /**
     * Skips the write when the current state equals the new one; otherwise returns method_8652's
     * result, which onBlockChanged uses as the overworld changed flag.
     */
    private static boolean setBlockIfDifferent(
        class_3218 world,
        class_2338 pos,
        class_2680 newState
    ) {
        class_2680 currentState = world.method_8320(pos);

        if (currentState.equals(newState)) {
            return false;
        }

        return world.method_8652(pos, newState, 3);
    }
}
