/*
 * Decides what a block state becomes in the sanitize pass. Each transform first swaps the listed
 * moss variants for their plain targets through removeMoss, then tests the state against ordered
 * category predicates, and the first match wins. So the order of checks decides the result for a
 * block that several categories list. transformNaturalBlock and transformPlayerModifiedBlock share
 * these predicates but keep different amounts, while isValidFinalState, requiresTransformation and
 * isCoordinateSensitive answer questions about a state without writing anything. No state is
 * stored, and the cobblestone decision depends only on the coordinates.
 */
package com.welnevel.world.future3b;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3481;
import net.minecraft.class_3612;

/**
 * Future3B のサニタイズ用ブロック変換ルールです。
 */
public final class Future3BBlockRules {

    private Future3BBlockRules() {
    }

    /**
     * 未変更の通常地形に適用する変換です。
     *
     * <p>座標は丸石系ブロックを残すかどうかの判定にだけ使います。</p>
     */
    public static class_2680 transformNaturalBlock(class_2680 state, int worldX, int worldY, int worldZ) {
        if (state.method_26215()) {
            return state;
        }

        // Later checks test base, so a mossy variant is judged as its plain target. For example,
        // field_9989 becomes field_10445 and then follows the cobblestone-family rule.
        class_2680 base = removeMoss(state);

        if (base.method_27852(class_2246.field_10194)) {
            return class_2246.field_10253.method_9564();
        }

        if (isNormalTreeLog(base)) {
            return logToPolishedBasalt(base);
        }

        // None of these four blocks is an input of removeMoss, so testing state here gives the
        // same answer as testing base.
        if (state.method_27852(class_2246.field_10479) || state.method_27852(class_2246.field_10214)
                || state.method_27852(class_2246.field_10112) || state.method_27852(class_2246.field_10313)) {
            return class_2246.field_10124.method_9564();
        }

        // Because the checks run in this order, a state carrying one of the two tested fluids is
        // cleared even if a later list would have kept it.
        if (isWater(base)) return class_2246.field_10124.method_9564();
        if (isVegetation(base)) return class_2246.field_10124.method_9564();
        if (isSnowOrIce(base)) return class_2246.field_10124.method_9564();
        if (isArtificialConstructionBlock(base)) return class_2246.field_10124.method_9564();
        // This check comes before the cobblestone and earth checks, so a block with the tag is
        // kept unchanged even if it also appears in one of those lists.
        if (isTerracotta(base)) return base;

        // 丸石系は座標ハッシュで約1割だけ残します。
        if (isCobblestoneFamily(base)) {
            return shouldKeepCobblestone(worldX, worldY, worldZ)
                    ? base
                    : class_2246.field_10124.method_9564();
        }

        // The list includes field_10253 itself, so that block maps to its own default state.
        if (isEarthBlock(base)) {
            return class_2246.field_10253.method_9564();
        }

        if (isPreservedNaturalBlock(base)) {
            return base;
        }

        // Any non-air block that no category matched is removed. Removal is the default, not
        // keeping.
        return class_2246.field_10124.method_9564();
    }

    /**
     * 座標を使わない版です。丸石系の判定は原点の座標で行います。
     */
    public static class_2680 transformNaturalBlock(class_2680 state) {
        // Every call of this form hashes the same coordinates, so all cobblestone-family blocks
        // that reach it get the same keep-or-remove answer.
        return transformNaturalBlock(state, 0, 0, 0);
    }

    /**
     * プレイヤー変更差分の反映用です。
     */
    public static class_2680 transformPlayerModifiedBlock(class_2680 state, int worldX, int worldY, int worldZ) {
        // Keeps much more than transformNaturalBlock: it has no artificial, terracotta,
        // cobblestone, earth or preserved checks. Any non-air block not cleared below comes back
        // as its moss-stripped base.
        if (state.method_26215()) {
            return state;
        }

        class_2680 base = removeMoss(state);

        if (base.method_27852(class_2246.field_10194)) {
            return class_2246.field_10253.method_9564();
        }

        if (isNormalTreeLog(base)) {
            // 原木の軸だけは保存値から再利用できます。
            return logToPolishedBasalt(base);
        }

        if (isWater(base) || isVegetation(base) || isSnowOrIce(base)) {
            return class_2246.field_10124.method_9564();
        }

        return base;
    }

    /**
     * Each of the eight listed blocks is replaced by another block's default state, so properties
     * of the input state are dropped. Any other input is returned as the same instance, which is
     * why callers can detect moss with base.equals(state).
     */
    private static class_2680 removeMoss(class_2680 state) {
        class_2248 block = state.method_26204();

        if (block == class_2246.field_9989) return class_2246.field_10445.method_9564();
        if (block == class_2246.field_10207) return class_2246.field_10596.method_9564();
        if (block == class_2246.field_10405) return class_2246.field_10351.method_9564();
        if (block == class_2246.field_9990) return class_2246.field_10625.method_9564();

        if (block == class_2246.field_10065) return class_2246.field_10056.method_9564();
        if (block == class_2246.field_10173) return class_2246.field_10392.method_9564();
        if (block == class_2246.field_10024) return class_2246.field_10131.method_9564();
        if (block == class_2246.field_10059) return class_2246.field_10252.method_9564();

        return state;
    }

    public static boolean isNormalTreeLog(class_2680 state) {
        class_2248 block = state.method_26204();

        return block == class_2246.field_10431
                || block == class_2246.field_10037
                || block == class_2246.field_10511
                || block == class_2246.field_10306
                || block == class_2246.field_10533
                || block == class_2246.field_10010
                || block == class_2246.field_37545
                || block == class_2246.field_42729;
    }

    /**
     * Only the class_2741.field_12496 property is carried over, and only when both states have it.
     * Otherwise the plain default state of field_23151 is returned.
     */
    private static class_2680 logToPolishedBasalt(class_2680 state) {
        class_2680 basalt = class_2246.field_23151.method_9564();

        // Checking both states first means method_11654 and method_11657 are never asked for a
        // property that the state lacks.
        if (state.method_28498(class_2741.field_12496)
                && basalt.method_28498(class_2741.field_12496)) {
            basalt = basalt.method_11657(
                    class_2741.field_12496,
                    state.method_11654(class_2741.field_12496)
            );
        }

        return basalt;
    }

    private static boolean isWater(class_2680 state) {
        // This tests the fluid side of the state, not the block. A state that holds one of the two
        // fluids matches even when its block appears in no list.
        return state.method_26227().method_39360(class_3612.field_15910)
                || state.method_26227().method_39360(class_3612.field_15909);
    }

    private static boolean isVegetation(class_2680 state) {
        class_2248 block = state.method_26204();

        // A tag match returns at once. The block list after it adds blocks that no tag covers.
        if (state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15503)
                || state.method_26164(class_3481.field_15480)
                || state.method_26164(class_3481.field_20338)
                || state.method_26164(class_3481.field_15462)
                || state.method_26164(class_3481.field_20341)) {
            return true;
        }

        return block == class_2246.field_10479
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

    private static boolean isSnowOrIce(class_2680 state) {
        class_2248 block = state.method_26204();

        return block == class_2246.field_10477
                || block == class_2246.field_10491
                || block == class_2246.field_27879
                || block == class_2246.field_10295
                || block == class_2246.field_10225
                || block == class_2246.field_10384
                || block == class_2246.field_10110;
    }

    private static boolean isArtificialConstructionBlock(class_2680 state) {
        class_2248 block = state.method_26204();

        // Three stages are tried in turn: six single blocks, then eight tags, then a longer block
        // list. Any hit means removal in transformNaturalBlock.
        if (block == class_2246.field_10171
                || block == class_2246.field_10258
                || block == class_2246.field_10560
                || block == class_2246.field_10615
                || block == class_2246.field_10379
                || block == class_2246.field_10008) {
            return true;
        }

        if (state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15494)
                || state.method_26164(class_3481.field_15491)
                || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15468)
                || state.method_26164(class_3481.field_17619)
                || state.method_26164(class_3481.field_15499)
                || state.method_26164(class_3481.field_15477)) {
            return true;
        }

        return block == class_2246.field_10336
                || block == class_2246.field_10099
                || block == class_2246.field_22092
                || block == class_2246.field_22093
                || block == class_2246.field_10523
                || block == class_2246.field_10301
                || block == class_2246.field_16541
                || block == class_2246.field_22110
                || block == class_2246.field_9980
                || block == class_2246.field_10034
                || block == class_2246.field_10380
                || block == class_2246.field_16328
                || block == class_2246.field_9983
                || block == class_2246.field_10504
                || block == class_2246.field_40276
                || block == class_2246.field_10033
                || block == class_2246.field_10285
                || block == class_2246.field_10181
                || block == class_2246.field_16333
                || block == class_2246.field_16334
                || block == class_2246.field_17350
                || block == class_2246.field_23860
                || block == class_2246.field_16332
                || block == class_2246.field_17563
                || block == class_2246.field_10359;
    }

    private static boolean isTerracotta(class_2680 state) {
        return state.method_26164(class_3481.field_36265);
    }

    private static boolean isCobblestoneFamily(class_2680 state) {
        class_2248 block = state.method_26204();

        // These four blocks are exactly the targets of the first four removeMoss mappings. Their
        // mossy forms therefore join this family after stripping.
        return block == class_2246.field_10445
                || block == class_2246.field_10596
                || block == class_2246.field_10351
                || block == class_2246.field_10625;
    }

    private static boolean shouldKeepCobblestone(int blockX, int blockY, int blockZ) {
        // The three xor-shift and multiply rounds spread the packed coordinate bits across the
        // whole long. Neighbouring positions therefore give unrelated remainders, and the same
        // position always gives the same answer.
        long hash = class_2338.method_10064(blockX, blockY, blockZ);
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;
        // floorMod keeps the result in 0 to 9 even for a negative hash. For example, a hash of -7
        // gives 3, where -7 % 10 would give -7. Keeping one remainder out of ten keeps roughly one
        // block in ten.
        return Math.floorMod(hash, 10L) == 0L;
    }

    private static boolean isEarthBlock(class_2680 state) {
        class_2248 block = state.method_26204();

        return block == class_2246.field_10566
                || block == class_2246.field_10219
                || block == class_2246.field_10520
                || block == class_2246.field_10402
                || block == class_2246.field_10194
                || block == class_2246.field_10362
                || block == class_2246.field_10253
                || block == class_2246.field_37576
                || block == class_2246.field_37547;
    }

    private static boolean isPreservedNaturalBlock(class_2680 state) {
        class_2248 block = state.method_26204();

        if (state.method_26164(class_3481.field_29193)
                || state.method_26164(class_3481.field_28988)
                || state.method_26164(class_3481.field_29195)
                || state.method_26164(class_3481.field_23062)
                || state.method_26164(class_3481.field_28990)
                || state.method_26164(class_3481.field_29194)
                || state.method_26164(class_3481.field_28991)
                || state.method_26164(class_3481.field_28989)) {
            return true;
        }

        return block == class_2246.field_10340
                || block == class_2246.field_28888
                || block == class_2246.field_10474
                || block == class_2246.field_10508
                || block == class_2246.field_10115
                || block == class_2246.field_27165
                || block == class_2246.field_27114
                || block == class_2246.field_28049
                || block == class_2246.field_28048
                || block == class_2246.field_9987
                || block == class_2246.field_10540
                || block == class_2246.field_10460
                || block == class_2246.field_10102
                || block == class_2246.field_10534
                || block == class_2246.field_10255
                || block == class_2246.field_9979
                || block == class_2246.field_10344;
    }

    /**
     * Returns true when the state could be a result of the sanitize pass. Otherwise the state must
     * be a fixed point of transformNaturalBlock.
     */
    public static boolean isValidFinalState(class_2680 state) {
        if (state.method_26215()) return true;
        // Logs turn into this block, so it counts as valid whatever the later rules would do to
        // it.
        if (state.method_27852(class_2246.field_23151)) return true;
        // Either result of the hash is valid, so this check keeps the origin coordinates used on
        // the last line from deciding it.
        if (isCobblestoneFamily(state)) return true;

        class_2680 base = removeMoss(state);
        if (!base.equals(state)) return false;

        // Example: field_10194 is transformed into field_10253, which is not equal, so the result
        // is false. The comparison is on the full state, so a matching block whose properties are
        // not default also fails.
        return transformNaturalBlock(state).equals(state);
    }

    public static boolean requiresImmediateSanitization(class_2680 state) {
        // These two blocks are exempt from immediate sanitizing even though requiresTransformation
        // may still report them.
        if (state.method_27852(class_2246.field_23151) || state.method_27852(class_2246.field_22091)) return false;
        return requiresTransformation(state);
    }

    public static boolean requiresTransformation(class_2680 state) {
        if (state.method_26215()) return false;

        class_2680 base = removeMoss(state);
        // Any moss variant needs changing, whatever its stripped form would do.
        if (!base.equals(state)) return true;

        if (isWater(base)) return true;
        if (isVegetation(base)) return true;
        if (isSnowOrIce(base)) return true;
        if (isArtificialConstructionBlock(base)) return true;
        // This returns true even though about one in ten such blocks would be kept, because the
        // answer cannot depend on coordinates here.
        if (isCobblestoneFamily(base)) return true;
        if (isEarthBlock(base)) return true;
        if (isTerracotta(base)) return false;

        // The log check of transformNaturalBlock is not repeated here. A log counts as needing
        // change only if it is not in the preserved lists.
        return !isPreservedNaturalBlock(base);
    }

    public static boolean isCoordinateSensitive(class_2680 state) {
        // 丸石系は座標ハッシュで残すかどうかが決まるため、座標依存として扱う。
        return isCobblestoneFamily(removeMoss(state));
    }
}
