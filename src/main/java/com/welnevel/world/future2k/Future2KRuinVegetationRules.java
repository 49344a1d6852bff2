/*
 * Decides, for each block state, whether a ruined block may receive moss and vines. A state
 * qualifies by tag, by exact block, or by the path of its registry id. Prismarine and dead coral
 * blocks also need the position above to satisfy method_26215.
 */
package com.welnevel.world.future2k;

import com.welnevel.world.future.FutureDeepslateDecayRules;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * Block rules for Future 2K ruin moss/vine additions: decides which ruined blocks
 * are allowed to receive moss and vines.
 */
public final class Future2KRuinVegetationRules {
    public static final float MOSS_AND_VINE_CHANCE = 0.80F;

    private Future2KRuinVegetationRules() {
    }

    public static boolean canReceiveMossAndVines(class_2818 chunk, class_2338 pos, class_2680 state) {
        if (!isMossAndVineSource(state)) {
            return false;
        }

        // Every other source qualifies without looking at its neighbours.
        if (!requiresAirAbove(state)) {
            return true;
        }

        return chunk.method_8320(pos.method_10084()).method_26215();
    }

    public static boolean isMossAndVineSource(class_2680 state) {
        if (isWoodVegetationSource(state)) {
            return true;
        }

        class_2248 block = state.method_26204();
        // Only the path of the id is compared, so a block from any namespace with a matching path
        // counts.
        String path = class_7923.field_41175.method_10221(block).method_12832();

        return isBrickFamily(block)
                || block == class_2246.field_10552
                || block == class_2246.field_10093
                || block == class_2246.field_10360
                || isPrismarine(path)
                || isWorkedTuff(path)
                || isQuartzFamily(path)
                || path.endsWith("_glazed_terracotta")
                || isDeadCoralBlock(path)
                || FutureDeepslateDecayRules.isWorkedDeepslate(state);
    }

    private static boolean isWoodVegetationSource(class_2680 state) {
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();

        return state.method_26164(class_3481.field_15471)
                || path.endsWith("_planks")
                || state.method_27852(class_2246.field_40295)
                || path.startsWith("stripped_");
    }

    private static boolean isBrickFamily(class_2248 block) {
        return block == class_2246.field_10104
                || block == class_2246.field_10089
                || block == class_2246.field_10191
                || block == class_2246.field_10269;
    }

    private static boolean isPrismarine(String path) {
        return path.contains("prismarine");
    }

    private static boolean isWorkedTuff(String path) {
        // Excludes plain tuff but accepts any other path containing it, such as tuff_bricks or
        // polished_tuff.
        return path.contains("tuff") && !path.equals("tuff");
    }

    private static boolean isQuartzFamily(String path) {
        // nether_quartz_ore contains quartz but is dropped by the _ore suffix; quartz_pillar
        // passes.
        return path.contains("quartz")
                && !path.endsWith("_ore");
    }

    private static boolean isDeadCoralBlock(String path) {
        // Matches dead_brain_coral_block, but not dead_brain_coral or the live brain_coral_block.
        return path.startsWith("dead_") && path.endsWith("_coral_block");
    }

    private static boolean requiresAirAbove(class_2680 state) {
        // Reuses the predicates of isMossAndVineSource, so it only matters for states that already
        // passed that check.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return isPrismarine(path) || isDeadCoralBlock(path);
    }
}
