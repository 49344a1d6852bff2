/*
 * Turns a block's original state and current state into the state to write back. classify sorts
 * the pair into one of four change kinds, and resolve maps each kind to one of three results: the
 * natural-terrain rule in Future3BBlockRules, the field_10124 default state, or the current state.
 */
package com.welnevel.world.future3b;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * 元のブロック状態と現在のブロック状態を比較して、最終状態を決定します。
 */
public final class Future3BBlockResolver {

    private Future3BBlockResolver() {
    }

    /**
     * keepPlayerPlacedBlocks は、設置・置換されたブロックの扱いを決めます。
     *
     * <p>true  : プレイヤーが設置・置換した現在の状態を維持します。</p>
     * <p>false : 設置・置換されたブロックをエアにします。</p>
     */
    public static class_2680 resolve(
            class_2680 originalState,
            class_2680 currentState,
            boolean keepPlayerPlacedBlocks
    ) {
        return switch (classify(originalState, currentState)) {
            case NATURAL -> Future3BBlockRules.transformNaturalBlock(originalState);
            case REMOVED -> class_2246.field_10124.method_9564();
            // When the flag is true, the player's state is returned exactly as found and never
            // passes through Future3BBlockRules.
            case PLACED, REPLACED -> keepPlayerPlacedBlocks
                    ? currentState
                    : class_2246.field_10124.method_9564();
        };
    }

    public static ModificationType classify(class_2680 originalState, class_2680 currentState) {
        // A state that is equal to the original counts as untouched even if it is air. Unequal
        // states where neither or both sides are air fall through to REPLACED, and that includes a
        // block whose properties alone changed.
        if (originalState.equals(currentState)) {
            return ModificationType.NATURAL;
        }

        boolean originalAir = originalState.method_26215();
        boolean currentAir = currentState.method_26215();
        if (!originalAir && currentAir) {
            return ModificationType.REMOVED;
        }

        if (originalAir && !currentAir) {
            return ModificationType.PLACED;
        }

        return ModificationType.REPLACED;
    }

    public enum ModificationType {
        NATURAL,
        REMOVED,
        PLACED,
        REPLACED
    }
}
