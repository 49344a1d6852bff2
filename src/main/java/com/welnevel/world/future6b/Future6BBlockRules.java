/*
 * Decides what each block state at Y 0 or above becomes in the future6b dimension, and which
 * states need no further change. transformBlock runs an ordered chain of checks and returns the
 * result of the first one that matches: the state unchanged, or the default state of field_10124,
 * field_10164 or field_10092. Anything no check matches falls through to field_10092.
 * isValidFinalState accepts field_10092, field_10164, the five kept blocks and any state passing
 * method_26215. The chunk initializer uses it to detect chunks that still hold unconverted blocks.
 * The two private predicates group the tag and block lists that decide which states are cleared to
 * field_10124.
 */
package com.welnevel.world.future6b;

import net.minecraft.class_2185;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2478;
import net.minecraft.class_2577;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

public final class Future6BBlockRules
{
    public static final int SEA_LEVEL = 63;

    private Future6BBlockRules()
    {
    }

    /**
     * The order of the checks matters. The field_10194 mapping and the five kept blocks are tested
     * before the broad removal predicates, so those blocks are never cleared even if they carry
     * one of the listed tags. For example, field_10382 at Y 70 becomes the default state of
     * field_10164, while any block that matches no list at Y 70 becomes field_10092.
     */
    public static class_2680 transformBlock(class_2680 sourceState, int worldY)
    {
        // Below Y 0 every state is returned untouched, and isValidFinalState likewise accepts
        // everything there, so these rows are never rewritten or flagged.
        if (worldY < 0)
        {
            return sourceState;
        }

        // States passing method_26215 are normalised to the default state of field_10124, so any
        // properties they carried are dropped.
        if (sourceState.method_26215())
        {
            return class_2246.field_10124.method_9564();
        }

        if (sourceState.method_27852(class_2246.field_10194))
        {
            return class_2246.field_10092.method_9564();
        }

        // These five blocks are kept exactly as they are. The same five appear in
        // isValidFinalState and in the natural stone restore filter of the chunk initializer, so
        // changing this list without changing both of those makes chunks fail validation or get
        // restored differently.
        if (sourceState.method_27852(class_2246.field_28888)
                || sourceState.method_27852(class_2246.field_27165)
                || sourceState.method_27852(class_2246.field_27114)
                || sourceState.method_27852(class_2246.field_9987)
                || sourceState.method_27852(class_2246.field_29032))
        {
            return sourceState;
        }

        // field_10382 becomes the default state of field_10164. An existing field_10164 state is
        // returned as is with its properties, so running the transform twice gives the same
        // result.
        if (sourceState.method_27852(class_2246.field_10382))
        {
            return class_2246.field_10164.method_9564();
        }

        if (sourceState.method_27852(class_2246.field_10164))
        {
            return sourceState;
        }

        // Vegetation and the artificial block predicate both lead to field_10124, so the order
        // between these two checks does not change the outcome.
        if (isVegetation(sourceState))
        {
            return class_2246.field_10124.method_9564();
        }

        if (isRemovedArtificialBlock(sourceState))
        {
            return class_2246.field_10124.method_9564();
        }

        // Fallback for every state not matched above, including blocks the lists do not cover.
        return class_2246.field_10092.method_9564();
    }

    /**
     * Returns true when transformBlock would leave nothing more to convert. For example, a
     * field_10164 state at Y 64 is valid, while field_10382 at Y 64 is not, because transformBlock
     * would still turn it into field_10164.
     */
    public static boolean isValidFinalState(class_2680 state, int worldY)
    {
        if (worldY < 0)
        {
            return true;
        }

        return state.method_26215()
                || state.method_27852(class_2246.field_10092)
                || state.method_27852(class_2246.field_10164)
                || state.method_27852(class_2246.field_28888)
                || state.method_27852(class_2246.field_27165)
                || state.method_27852(class_2246.field_27114)
                || state.method_27852(class_2246.field_9987)
                || state.method_27852(class_2246.field_29032);
    }

    /**
     * Matches first on six block tags, then on identity with the listed blocks. The identity
     * checks compare the block, not the state, so every state of a listed block matches whatever
     * its properties.
     */
    private static boolean isVegetation(class_2680 state)
    {
        class_2248 block = state.method_26204();

        return state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15503)
                || state.method_26164(class_3481.field_15480)
                || state.method_26164(class_3481.field_20338)
                || state.method_26164(class_3481.field_15462)
                || state.method_26164(class_3481.field_20341)
                || block == class_2246.field_10479
                || block == class_2246.field_10214
                || block == class_2246.field_10112
                || block == class_2246.field_10313
                || block == class_2246.field_10428
                || block == class_2246.field_10597
                || block == class_2246.field_28411
                || block == class_2246.field_10588
                || block == class_2246.field_10029
                || block == class_2246.field_10424
                || block == class_2246.field_10211
                || block == class_2246.field_10108
                || block == class_2246.field_9993
                || block == class_2246.field_10463
                || block == class_2246.field_10376
                || block == class_2246.field_10238
                || block == class_2246.field_10476
                || block == class_2246.field_10251
                || block == class_2246.field_10559
                || block == class_2246.field_10580
                || block == class_2246.field_10240
                || block == class_2246.field_10556
                || block == class_2246.field_28681
                || block == class_2246.field_28680
                || block == class_2246.field_28686
                || block == class_2246.field_28685
                || block == class_2246.field_28677
                || block == class_2246.field_28678
                || block == class_2246.field_28679
                || block == class_2246.field_28682
                || block == class_2246.field_28683
                || block == class_2246.field_28684
                || block == class_2246.field_28675
                || block == class_2246.field_28676
                || block == class_2246.field_23078
                || block == class_2246.field_23079
                || block == class_2246.field_22123
                || block == class_2246.field_22124
                || block == class_2246.field_22117
                || block == class_2246.field_22125
                || block == class_2246.field_22116;
    }

    /**
     * Returns true at the first check that matches, in this order: a short explicit block list,
     * several tags, instances of three block classes, any state for which method_31709 is true,
     * and finally a longer block list.
     */
    private static boolean isRemovedArtificialBlock(class_2680 state)
    {
        class_2248 block = state.method_26204();

        if (block == class_2246.field_10171
                || block == class_2246.field_10258
                || block == class_2246.field_10560
                || block == class_2246.field_10615
                || block == class_2246.field_10379
                || block == class_2246.field_10008)
        {
            return true;
        }

        if (state.method_26164(class_3481.field_36265))
        {
            return true;
        }

        // Either the tag or the block being an instance of class_2577 is enough for a match.
        if (state.method_26164(class_3481.field_15481)
                || block instanceof class_2577)
        {
            return true;
        }

        if (state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15494)
                || state.method_26164(class_3481.field_15491)
                || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15468)
                || state.method_26164(class_3481.field_17619)
                || state.method_26164(class_3481.field_15499)
                || state.method_26164(class_3481.field_15477))
        {
            return true;
        }

        // instanceof also matches subclasses of class_2244, class_2478 and class_2185, so blocks
        // derived from those classes are removed without being listed.
        if (block instanceof class_2244
                || block instanceof class_2478
                || block instanceof class_2185)
        {
            return true;
        }

        // This is a check on the state itself, so any block passing method_31709 is removed even
        // when none of the lists here name it.
        if (state.method_31709())
        {
            return true;
        }

        return block == class_2246.field_16332
                || block == class_2246.field_10336
                || block == class_2246.field_10099
                || block == class_2246.field_22092
                || block == class_2246.field_22093
                || block == class_2246.field_10523
                || block == class_2246.field_10301
                || block == class_2246.field_16541
                || block == class_2246.field_22110
                || block == class_2246.field_9983
                || block == class_2246.field_17350
                || block == class_2246.field_23860
                || block == class_2246.field_23985
                || block == class_2246.field_10576
                || block == class_2246.field_10033
                || block == class_2246.field_10285;
    }
}
