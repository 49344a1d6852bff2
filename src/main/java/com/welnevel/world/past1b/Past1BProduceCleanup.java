/*
 * Scans every non-empty section of the destination chunk and rewrites two kinds of block through
 * Past1BBlockRules.transformNaturalBlock. Positions where the original chunk holds field_37544 are
 * transformed from that original state. Destination blocks matching isPumpkinOrMelon are
 * transformed from themselves. Each write is counted, each touched section is refreshed once, and
 * the chunk is flagged when the count is above zero.
 */
package com.welnevel.world.past1b;

/**
 * Ritrasforma nel chunk Past1B i blocchi dove l'originale aveva un propagulo di
 * mangrovia e quelli che nel chunk Past1B sono zucche o angurie.
 */
public final class Past1BProduceCleanup {

    private Past1BProduceCleanup() {
    }

    /**
     * Throws IllegalArgumentException when the chunks sit at different positions. Reads the
     * original block by world position through method_8320 and consults no recorded player states.
     * Returns the number of blocks rewritten.
     */
    public static int apply(net.minecraft.class_2818 original, net.minecraft.class_2818 destination) {
        if (!original.method_12004().equals(destination.method_12004())) {
            throw new IllegalArgumentException("I chunk sorgente e Past1B non coincidono: "
                    + original.method_12004() + " / " + destination.method_12004());
        }

        net.minecraft.class_2826[] sections = destination.method_12006();
        int minY = destination.method_31607();
        int chunkStartX = destination.method_12004().method_8326();
        int chunkStartZ = destination.method_12004().method_8328();
        net.minecraft.class_2338.class_2339 mutablePos = new net.minecraft.class_2338.class_2339();
        int changed = 0;

        for (int sectionY = 0; sectionY < sections.length; sectionY++) {
            net.minecraft.class_2826 section = sections[sectionY];
            if (section == null || section.method_38292()) continue;

            int sectionMinY = minY + sectionY * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        net.minecraft.class_2680 currentState = section.method_12254(localX, localY, localZ);
                        mutablePos.method_10103(chunkStartX + localX, worldY, chunkStartZ + localZ);
                        net.minecraft.class_2680 originalState = original.method_8320(mutablePos);
                        boolean sourceWasMangrovePropagule = originalState.method_27852(net.minecraft.class_2246.field_37544);
                        // A block qualifies either through the original (field_37544) or through
                        // the destination state; when both apply, the original state is the one
                        // transformed.
                        if (!sourceWasMangrovePropagule && !isPumpkinOrMelon(currentState)) continue;

                        net.minecraft.class_2680 repairedState = com.welnevel.world.past1b.Past1BBlockRules.transformNaturalBlock(
                                sourceWasMangrovePropagule ? originalState : currentState, worldY);
                        // No write when the rules map the block to what is already there, so an
                        // unaffected block costs nothing.
                        if (currentState.equals(repairedState)) continue;

                        section.method_16675(localX, localY, localZ, repairedState);
                        sectionChanged = true;
                        changed++;
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        if (changed > 0) {
            destination.method_12008(true);
        }

        return changed;
    }

    /**
     * Matches any of four block constants.
     */
    private static boolean isPumpkinOrMelon(net.minecraft.class_2680 state) {
        return state.method_27852(net.minecraft.class_2246.field_46283)
                || state.method_27852(net.minecraft.class_2246.field_46282)
                || state.method_27852(net.minecraft.class_2246.field_10147)
                || state.method_27852(net.minecraft.class_2246.field_10009);
    }
}
