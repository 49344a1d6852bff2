/*
 * Mirrors one recorded Past10 block modification into the overworld of the same server. An update
 * that only changes properties of a field_15503 block is handed to Past10LeafCleanup and is not
 * written. Every other modification maps to a target state by its type, queues leaf checks, and is
 * written to the overworld inside PastPropagationContext.runPropagation. A write that reports a
 * change is then passed on to OverworldChangeTracker, while calls from any other dimension return
 * at once.
 */
package com.welnevel.world.past;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.sync.OverworldChangeTracker;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

public final class Past10ChangeTracker {
    private Past10ChangeTracker() {
    }

    public static void onBlockChanged(
            class_3218 past10World,
            class_2338 pos,
            Past10ModificationState.Modification modification
    ) {

        // Only the PAST10_WORLD dimension propagates, so calling this from any other world does
        // nothing.
        if (!past10World.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            return;
        }

        // A field_15503 block that stays the same block with different properties is not mirrored;
        // only the leaves around it are queued for the later flush.
        if (isLeafPropertyOnlyUpdate(modification)) {
            Past10LeafCleanup.queueAroundChange(past10World, pos, modification);
            return;
        }

        class_3218 overworld = past10World.method_8503().method_30002();

        if (overworld == null) {
            return;
        }

        class_2680 presentState;

        // NATURAL is what recordChange returns when the block is back at its first-seen state, so
        // the overworld gets that original state restored.
        switch (modification.type()) {
            case NATURAL -> {
                // Modifica annullata in Past10:
                // Present torna allo stato originale.
                presentState = modification.originalState();
            }
            case REMOVED -> {
                // Past10 distrugge/rimuove un blocco.
                // In Present deve diventare aria.
                presentState = class_2246.field_10124.method_9564();
            }
            case PLACED, REPLACED -> {
                // Past10 lascia un blocco in quella posizione.
                // In Present appare lo stesso blocco.
                presentState = modification.currentState();
            }
            default -> {
                return;
            }
        }

        // Leaves are queued before the equality check, so they are queued even when the overworld
        // already holds the target state.
        Past10LeafCleanup.queueAroundChange(past10World, pos, modification);
        class_2680 currentPresentState = overworld.method_8320(pos);

        // When the overworld already matches, nothing is written and OverworldChangeTracker is not
        // told.
        if (currentPresentState.equals(presentState)) {
            return;
        }

        // A one-element array lets the lambda hand out the boolean from method_8652, since
        // captured locals must be effectively final.
        boolean[] presentChanged = {false};
        PastPropagationContext.runPropagation(() ->
            presentChanged[0] = overworld.method_8652(pos, presentState, 3)
        );
        // Only a write that method_8652 reports as a change reaches OverworldChangeTracker.
        if (presentChanged[0]) {
            OverworldChangeTracker.onBlockChanged(overworld, pos, presentState);
        }

        System.out.println(
                "[WelneVel Past10] Propagazione verso Present: "
                        + pos.method_23854()
                        + " | Tipo: "
                        + modification.type()
                        + " | Risultato: "
                        + presentState.method_26204()
        );
    }

    /**
     * Example: an original and current state that are the same field_15503 block with different
     * properties give true, and a field_15503 block replaced by a different field_15503 block
     * gives false.
     */
    private static boolean isLeafPropertyOnlyUpdate(Past10ModificationState.Modification modification) {
        class_2680 originalState = modification.originalState();
        class_2680 currentState = modification.currentState();

        return originalState.method_26164(class_3481.field_15503)
                && currentState.method_26164(class_3481.field_15503)
                && originalState.method_26204() == currentState.method_26204();
    }
}
