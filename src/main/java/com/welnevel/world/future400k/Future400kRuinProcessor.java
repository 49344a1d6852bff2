/*
 * Ages a chunk into a ruin through a fixed sequence of block passes: lava removal near forge
 * markers, block conversions, material removal, gravel decay of concrete and masonry, then moss
 * carpet and vine growth on masonry. Every random choice comes from a hash of a per-chunk seed,
 * the block position and a per-rule salt, so a pass run again on the same chunk and world makes
 * the same choices. apply runs the full sequence on one chunk. applyLatestRuleMigration,
 * applyConcreteDecayMigration, applyMasonryVegetationPercentageMigration and
 * applyMasonryRuinVegetationAt re-run parts of it with the same salts, so their rolls line up with
 * a full run. When the world key equals ModDimensions.FUTURE_2K_WORLD, several rules change: water
 * from FutureWaterDecayRules blocks vegetation, fewer gravel blocks grow plants, and vines get a
 * capped length.
 */
package com.welnevel.world.future400k;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.future.FutureCopperAgingRules;
import com.welnevel.world.future.FutureDeepslateDecayRules;
import com.welnevel.world.future.FutureWaterDecayRules;
import com.welnevel.world.future2k.Future2KRuinVegetationRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2389;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/**
 * Holds only static methods and constants, and the private constructor prevents instances. Each
 * pass reads and writes only the chunk and worlds it is given.
 */
public final class Future400kRuinProcessor {
    /**
     * Mixed into every chunk seed by createChunkSeed, so these rolls differ from a plain XOR of
     * the world value and the chunk position.
     */
    private static final long RUIN_SALT = 0x4F7A9C31D8B25E6AL;

    /**
     * Cluster extents for getClusteredRoll: 3 blocks along X and Z and 2 along Y, so one cluster
     * covers 3 × 2 × 3 = 18 positions that share most of their roll.
     */
    private static final int HORIZONTAL_CLUSTER_SIZE = 3;
    private static final int VERTICAL_CLUSTER_SIZE = 2;

    /**
     * Compared with getIndividualRoll values in [0, 1). A block of the matching type turns to
     * gravel when its roll is below 0.20 or 0.15.
     */
    private static final float COBBLESTONE_GRAVEL_DECAY_CHANCE = 0.20F;
    private static final float STONE_BRICKS_GRAVEL_DECAY_CHANCE = 0.15F;

    /**
     * Separate salts keep the gravel rolls independent of other rolls taken at the same position,
     * such as salt 101 in getConvertedState.
     */
    private static final int COBBLESTONE_GRAVEL_DECAY_SALT = 701;
    private static final int STONE_BRICKS_GRAVEL_DECAY_SALT = 702;
    /**
     * Salt for the roll that picks a one-block or two-block vine hang in the Future 2K world.
     */
    private static final int FUTURE_2K_VINE_LENGTH_SALT = 410;

    /**
     * This order sets the rotation that addVineForMasonryBlock walks: a rolled start index, then
     * the following entries with wrap-around. Reordering moves where vines land for existing
     * seeds.
     */
    private static final class_2350[] HORIZONTAL_DIRECTIONS = new class_2350[]{
            class_2350.field_11043,
            class_2350.field_11034,
            class_2350.field_11035,
            class_2350.field_11039
    };

    private Future400kRuinProcessor() {
    }

    /**
     * Callback for scanChunk. It receives each position together with the chunk state read at that
     * moment.
     */
    @FunctionalInterface
    private interface BlockVisitor {
        void visit(class_2338 pos, class_2680 state);
    }

    /**
     * Blocks that material decay removes on a clustered 30% roll with salt 306, but only when no
     * earlier test in shouldRemoveMaterial has matched. Set.of rejects repeated elements, so
     * adding an entry that is already listed makes class initialization fail.
     */
    private static final Set<class_2248> OTHER_DEGRADABLE_BLOCKS = Set.of(
            class_2246.field_22091,
            class_2246.field_29032,

            class_2246.field_23151,
            class_2246.field_23869,
            class_2246.field_23873,
            class_2246.field_23876,
            class_2246.field_23874,
            class_2246.field_23875,
            class_2246.field_23880,
            class_2246.field_23861,
            class_2246.field_23862,
            class_2246.field_23865,
            class_2246.field_23878,
            class_2246.field_23877,
            class_2246.field_23879,

            class_2246.field_28892,
            class_2246.field_28893,
            class_2246.field_28894,
            class_2246.field_28895,
            class_2246.field_28900,
            class_2246.field_29222,
            class_2246.field_28901,
            class_2246.field_28902,
            class_2246.field_28903,
            class_2246.field_28896,
            class_2246.field_29223,
            class_2246.field_28897,
            class_2246.field_28898,
            class_2246.field_28899,
            class_2246.field_28904,

            class_2246.field_47030,
            class_2246.field_47032,
            class_2246.field_47031,
            class_2246.field_47033,
            class_2246.field_47035,
            class_2246.field_47037,
            class_2246.field_47036,
            class_2246.field_47038,
            class_2246.field_47034,
            class_2246.field_47039,

            class_2246.field_10462,
            class_2246.field_10012,
            class_2246.field_10064,
            class_2246.field_10001,
            class_2246.field_10286,
            class_2246.field_10505,
            class_2246.field_9992,
            class_2246.field_10175,
            class_2246.field_10266,
            class_2246.field_9986,
            class_2246.field_23867,
            class_2246.field_23866,

            class_2246.field_10159,
            class_2246.field_10390,
            class_2246.field_10127,
            class_2246.field_10497,
            class_2246.field_10478,
            class_2246.field_10311,
            class_2246.field_10153,
            class_2246.field_23868,

            class_2246.field_10437,
            class_2246.field_10044,
            class_2246.field_9978,
            class_2246.field_10451,
            class_2246.field_10237,

            class_2246.field_10245,
            class_2246.field_10601,
            class_2246.field_10135,
            class_2246.field_10006,

            class_2246.field_10297,
            class_2246.field_10350,
            class_2246.field_10389,
            class_2246.field_10530,
            class_2246.field_10190,
            class_2246.field_10236,
            class_2246.field_10130,
            class_2246.field_10623,

            class_2246.field_10089,
            class_2246.field_10191,
            class_2246.field_10269,
            class_2246.field_37557,
            class_2246.field_37558,
            class_2246.field_37562,
            class_2246.field_37567,

            class_2246.field_10361,
            class_2246.field_10292,
            class_2246.field_10467,
            class_2246.field_10142,
            class_2246.field_10007,

            class_2246.field_18890,
            class_2246.field_10549,
            class_2246.field_10518,
            class_2246.field_10117,
            class_2246.field_10483,
            class_2246.field_10420,
            class_2246.field_10624,

            class_2246.field_18891,
            class_2246.field_10039
    );

    /**
     * Runs the passes in order and returns the number of changes they report. Conversions leave
     * gravel-bound masonry untouched so that applyConcreteDecay still finds it. Removal then sees
     * the converted states, and vegetation comes last so it attaches to the final masonry and
     * gravel. All passes share one seed, so a given salt gives the same roll wherever it is used.
     */
    public static int apply(class_3218 world, class_2818 chunk) {
        long seed = createChunkSeed(world, chunk);

        int changedBlocks = 0;

        changedBlocks += removeVillageForgeLava(world, chunk);
        changedBlocks += applyConversions(world, chunk, seed);
        changedBlocks += applyMaterialDecay(world, chunk, seed);
        changedBlocks += applyConcreteDecay(world, chunk, seed);
        changedBlocks += applyMasonryRuinVegetation(world, chunk, seed);

        applyStructuralCollapse(chunk);
        applyRuinVegetation(chunk);

        return changedBlocks;
    }

    /**
     * Brings a chunk up to the current rules. The main loop revisits only states that
     * isLatestRuleCandidate accepts. Copper, deepslate, concrete-decay, vegetation, vine-extension
     * and dirt/grass passes follow, and each adds its count. The seed comes from seedWorld, so
     * rolls match what apply would produce for the same world and chunk.
     */
    public static int applyLatestRuleMigration(class_3218 seedWorld, class_2818 chunk) {
        long seed = createChunkSeed(seedWorld, chunk);
        class_2826[] sections = chunk.method_12006();
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        int changedBlocks = removeVillageForgeLava(seedWorld, chunk);

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // Skips null sections, sections for which method_38292 is true, and sections where
            // method_19523 finds no candidate. The 4096-position loop therefore runs only in
            // sections that can change.
            if (section == null || section.method_38292()
                    || !section.method_19523(Future400kRuinProcessor::isLatestRuleCandidate)) {
                continue;
            }

            // Section height advances in steps of 16 from the chunk bottom. For example, with
            // bottomY -64, index 5 starts at y 16.
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        if (!isLatestRuleCandidate(state)) {
                            continue;
                        }

                        int worldZ = chunkStartZ + localZ;
                        mutablePos.method_10103(worldX, worldY, worldZ);
                        class_2680 targetState = state;
                        class_2248 block = state.method_26204();

                        // Moss carpet and vines are either kept or cleared to field_10124 by the
                        // support rules. They never take the water replacement.
                        if (isRuinVegetationBlock(block)) {
                            if (!shouldKeepMasonryRuinVegetation(seedWorld, mutablePos, state)) {
                                targetState = class_2246.field_10124.method_9564();
                            }
                        } else if (isNewAlwaysRemovedBlock(block)
                                || isWoodenSlab(block)
                                || state.method_27852(class_2246.field_10104)) {
                            // These blocks are always removed. They leave the water block when
                            // enough still water borders the position, and field_10124 otherwise.
                            targetState = getRemovedArtificialReplacement(seedWorld, mutablePos, state);
                        } else {
                            // Other candidates take the normal conversion. A conversion to a
                            // method_26215 state goes through the same water-or-field_10124 choice
                            // used in applyConversions.
                            targetState = getConvertedState(state, mutablePos, seed);
                            if (targetState.method_26215()) {
                                targetState = getRemovedArtificialReplacement(seedWorld, mutablePos, state);
                            }
                        }

                        // An equal state means the position already matches the current rules, so
                        // nothing is written or counted.
                        if (targetState.equals(state)) {
                            continue;
                        }

                        // States matching field_10034 or field_10380 are written through the
                        // chunk's method_12010 instead of the section. Every other state is
                        // written straight into the section below.
                        boolean disappearingChest = state.method_27852(class_2246.field_10034)
                                || state.method_27852(class_2246.field_10380);
                        if (disappearingChest) {
                            chunk.method_12010(mutablePos, targetState, false);
                        } else if (state.method_31709()) {
                            chunk.method_12041(mutablePos);
                        }

                        if (!disappearingChest) {
                            section.method_16675(localX, localY, localZ, targetState);
                        }

                        changedBlocks++;
                        sectionChanged = true;
                    }
                }
            }

            // Called once per changed section, after all of that section's writes, rather than
            // once per block.
            if (sectionChanged) {
                section.method_12253();
            }
        }

        // These passes run after the loop so they see its results. ChunkCopier's dirt and grass
        // normalization runs last.
        changedBlocks += FutureCopperAgingRules.applyMigrationFromPresent(seedWorld, chunk);
        changedBlocks += FutureDeepslateDecayRules.applyFuture400kMigrationFromPresent(seedWorld, chunk);
        changedBlocks += applyConcreteDecayMigration(seedWorld, chunk);
        changedBlocks += applyMasonryRuinVegetation(seedWorld, chunk, seed);
        changedBlocks += extendExistingMasonryRuinVines(seedWorld, chunk);
        changedBlocks += ChunkCopier.normalizeDirtAndGrass(seedWorld, chunk);

        // The chunk is flagged only when some pass reported a change.
        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * Serves as both the section prefilter and the per-block test in applyLatestRuleMigration, so
     * the two always agree. It accepts vegetation, the always-removed set, wooden slabs,
     * field_10104, field_10392, copper-family states and worked deepslate.
     */
    private static boolean isLatestRuleCandidate(class_2680 state) {
        class_2248 block = state.method_26204();
        return isRuinVegetationBlock(block)
                || isNewAlwaysRemovedBlock(block)
                || isWoodenSlab(block)
                || state.method_27852(class_2246.field_10104)
                || state.method_27852(class_2246.field_10392)
                || FutureCopperAgingRules.isCopperFamily(state)
                || FutureDeepslateDecayRules.isWorkedDeepslate(state);
    }

    /**
     * Writes getConvertedState's result wherever it differs. The counter is a one-element array
     * because the lambda cannot assign a captured local.
     */
    private static int applyConversions(class_3218 world, class_2818 chunk, long seed) {
        int[] changedBlocks = new int[]{0};

        scanChunk(chunk, (pos, state) -> {
            class_2680 convertedState = getConvertedState(state, pos, seed);
            // A conversion to a method_26215 state counts as a removal, so it may become water
            // instead. A state that already reported method_26215 keeps the plain result.
            if (convertedState.method_26215() && !state.method_26215()) {
                convertedState = getRemovedArtificialReplacement(world, pos, state);
            }

            // Compared by identity: getConvertedState returns the very same object on every
            // unchanged branch.
            if (convertedState == state) {
                return;
            }

            chunk.method_12010(pos, convertedState, false);
            world.method_14178().method_14128(pos);
            changedBlocks[0]++;
        });

        return changedBlocks[0];
    }

    /**
     * The first rule that changes the state wins, in this order: copper aging, worked deepslate to
     * cobbled, field_10056 variants, field_10392, then mossy variants. When no rule applies, the
     * input object itself is returned, which is what applyConversions checks for.
     */
    private static class_2680 getConvertedState(class_2680 state, class_2338 pos, long seed) {
        class_2680 agedCopperState = FutureCopperAgingRules.transform(state);
        if (!agedCopperState.equals(state)) {
            return agedCopperState;
        }

        class_2680 cobbledDeepslateState = FutureDeepslateDecayRules.convertWorkedDeepslateToCobbled(state);
        if (!cobbledDeepslateState.equals(state)) {
            return cobbledDeepslateState;
        }

        // Blocks chosen for gravel decay stay untouched here. applyConcreteDecay reruns the same
        // salted roll and must still find them as decay sources.
        if (state.method_27852(class_2246.field_10056)) {
            if (shouldDecayMasonryToGravel(state, pos, seed)) {
                return state;
            }

            // Salt 101 splits the outcomes: a roll below 0.15 gives field_10065, 0.15 up to 0.30
            // gives field_10416, and the remaining 70% stay. For example, a roll of 0.22 yields
            // field_10416. The gravel roll uses another salt, so these splits apply only to blocks
            // not chosen for gravel.
            float roll = getIndividualRoll(pos, seed, 101);

            if (roll < 0.15F) {
                return class_2246.field_10065.method_9564();
            }

            if (roll < 0.30F) {
                return class_2246.field_10416.method_9564();
            }

            return state;
        }

        // field_10392 becomes field_10173 with shared properties copied for rolls below 0.40,
        // becomes field_10124 for 0.40 up to 0.55, and otherwise stays: 40%, 15% and 45%.
        if (state.method_27852(class_2246.field_10392)) {
            float roll = getIndividualRoll(pos, seed, 101);

            if (roll < 0.40F) {
                return copySharedProperties(state, class_2246.field_10173.method_9564());
            }

            if (roll < 0.55F) {
                return class_2246.field_10124.method_9564();
            }

            return state;
        }

        // As in the field_10056 branch, gravel-bound blocks skip the mossy conversion.
        if (state.method_27852(class_2246.field_10445)
                && shouldDecayMasonryToGravel(state, pos, seed)) {
            return state;
        }

        // null means this state has no mossy variant.
        class_2680 mossyState = getMossyCobblestoneVariant(state);
        if (mossyState != null) {
            // With clustered salt 202 below 0.75, a cluster whose shared roll is at most 0.6875
            // always turns, since 0.6875 × 0.8 + 0.2 = 0.75. A cluster at 0.9375 or above never
            // turns, which gives whole patches rather than single blocks.
            float roll = getClusteredRoll(pos, seed, 202);
            if (roll < 0.75F) {
                return mossyState;
            }
        }

        return state;
    }

    /**
     * Removes each position that shouldRemoveMaterial selects. Vegetation and field_20421 become
     * field_10124. Everything else becomes water when getRemovedArtificialReplacement finds enough
     * still water beside it.
     */
    private static int applyMaterialDecay(class_3218 world, class_2818 chunk, long seed) {
        int[] changedBlocks = new int[]{0};

        scanChunk(chunk, (pos, state) -> {
            if (!shouldRemoveMaterial(world, state, pos, seed)) {
                return;
            }

            class_2680 removedState = shouldUseWaterReplacement(state)
                    ? getRemovedArtificialReplacement(world, pos, state)
                    : class_2246.field_10124.method_9564();

            chunk.method_12010(pos, removedState, false);
            world.method_14178().method_14128(pos);
            changedBlocks[0]++;
        });

        return changedBlocks[0];
    }

    /**
     * Tests run in a fixed order and the first match decides. method_26215 states and
     * copper-family states are never removed here, whatever later test they would pass, which
     * leaves copper to FutureCopperAgingRules. Most categories are removed outright. class_2354
     * and class_2349 instances go on a clustered 80% roll, and OTHER_DEGRADABLE_BLOCKS on a
     * clustered 30% roll.
     */
    private static boolean shouldRemoveMaterial(class_3218 world, class_2680 state, class_2338 pos, long seed) {
        if (state.method_26215()) {
            return false;
        }

        if (FutureCopperAgingRules.isCopperFamily(state)) {
            return false;
        }

        class_2248 block = state.method_26204();

        // field_20421 and field_20422 are removed before any support or category check.
        if (state.method_27852(class_2246.field_20421) || state.method_27852(class_2246.field_20422)) {
            return true;
        }

        // Vegetation is removed only when no support keeps it, and it never reaches the category
        // tests below.
        if (isRuinVegetationBlock(block)) {
            return !shouldKeepMasonryRuinVegetation(world, pos, state);
        }

        if (isNewAlwaysRemovedBlock(block) || state.method_27852(class_2246.field_10104)) {
            return true;
        }

        if (isCompletelyRemovedArtificialBlock(block)) {
            return true;
        }

        if (block instanceof class_2323) {
            return true;
        }

        if (block instanceof class_2533) {
            return true;
        }

        if (isGlass(block)) {
            return true;
        }

        if (state.method_26164(class_3481.field_15481)) {
            return true;
        }

        if (state.method_26164(class_3481.field_15479)) {
            return true;
        }

        if (state.method_27852(class_2246.field_10359)) {
            return true;
        }

        if (isStrippedWood(block) || isCraftedWoodBlock(block)) {
            return true;
        }

        if (isWoodenPlank(block)) {
            return true;
        }

        if (isWoodenSlab(block)) {
            return true;
        }

        if (isWoodenFenceOrGate(block)) {
            return true;
        }

        // Both the class check and the name list must match. A class_2510 block whose path is not
        // in the list survives this test.
        if (block instanceof class_2510 && isWoodenStair(block)) {
            return true;
        }

        // Salt 303 at 0.80: every cluster with a shared roll below 0.75 is removed, since 0.75 ×
        // 0.8 + 0.2 = 0.8.
        if (block instanceof class_2354 || block instanceof class_2349) {
            return rollClusteredChance(pos, seed, 303, 0.80F);
        }

        if (OTHER_DEGRADABLE_BLOCKS.contains(block)) {
            return rollClusteredChance(pos, seed, 306, 0.30F);
        }

        return false;
    }

    /**
     * Every removed state may become water except field_20421 and the two vegetation blocks.
     */
    private static boolean shouldUseWaterReplacement(class_2680 state) {
        return !state.method_27852(class_2246.field_20421)
                && !isRuinVegetationBlock(state.method_26204());
    }

    /**
     * Returns the water block (field_10382) when enough neighbors are field_10382 with a fluid
     * that reports method_15771, and field_10124 otherwise. Two such neighbors are needed. In the
     * Future 2K world, one is enough if FutureWaterDecayRules counts the removed state as a wooden
     * water path. All six directions are read through the world, so neighbors can lie in other
     * chunks.
     */
    private static class_2680 getRemovedArtificialReplacement(class_3218 world, class_2338 pos,
                                                              class_2680 removedState) {
        int requiredSources = world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)
                && FutureWaterDecayRules.isWoodenWaterPath(removedState)
                ? 1
                : 2;
        int waterSources = 0;

        for (class_2350 direction : class_2350.values()) {
            class_2680 adjacentState = world.method_8320(pos.method_10093(direction));

            if (!adjacentState.method_27852(class_2246.field_10382)
                    || !adjacentState.method_26227().method_15771()) {
                continue;
            }

            // Returns on reaching the required count. With requiredSources 2, the second match
            // returns without reading the remaining directions.
            if (++waterSources >= requiredSources) {
                return class_2246.field_10382.method_9564();
            }
        }

        return class_2246.field_10124.method_9564();
    }

    /**
     * Turns concrete, and the masonry chosen for gravel, into gravel where the block below gives
     * stable support, and into field_10124 where it does not. It then clears vegetation that lost
     * its support and grows vegetation on the resulting gravel.
     */
    private static int applyConcreteDecay(class_3218 world, class_2818 chunk, long seed) {
        List<class_2338> gravelPositions = new ArrayList<>();
        int[] changedBlocks = new int[]{0};

        // scanChunk climbs each column from the bottom, and this lambda writes as it goes. The
        // result written for one block is therefore the support state read for the block above it.
        scanChunk(chunk, (pos, state) -> {
            if (!isSupportedGravelDecaySource(state, pos, seed)) {
                return;
            }

            class_2680 targetState = getSupportedGravelDecayState(world, chunk, pos);
            // A gravel position is recorded even when it already held gravel, so vegetation can
            // still grow on it afterwards.
            if (targetState.method_27852(class_2246.field_10255)) {
                gravelPositions.add(pos);
            }

            if (state.equals(targetState)) {
                return;
            }

            // The old block entity is dropped before the new state is written.
            if (state.method_31709()) {
                chunk.method_12041(pos);
            }

            chunk.method_12010(pos, targetState, false);
            world.method_14178().method_14128(pos);

            changedBlocks[0]++;
        });

        // Cleanup runs after all decay so it sees support lost in this pass. Growth on gravel
        // comes last so the cleanup cannot undo it.
        changedBlocks[0] += removeUnsupportedMasonryRuinVegetation(world, chunk);
        changedBlocks[0] += applySupportedGravelRuinVegetation(world, chunk, gravelPositions, seed);
        return changedBlocks[0];
    }

    /**
     * Applies the concrete-decay rule to an existing target chunk. The present world's chunk at
     * the same coordinates decides which positions held concrete or masonry. A position changes
     * only while its current state is one the source block could have turned into, so other states
     * stay untouched. Returns 0 when method_30002 yields no world.
     */
    public static int applyConcreteDecayMigration(class_3218 targetWorld, class_2818 targetChunk) {
        class_3218 presentWorld = targetWorld.method_8503().method_30002();
        if (presentWorld == null) {
            return 0;
        }

        // Coordinates come from the target chunk, so source and target cover the same columns.
        class_2818 sourceChunk = presentWorld.method_8497(
                targetChunk.method_12004().field_9181,
                targetChunk.method_12004().field_9180
        );

        class_2826[] sourceSections = sourceChunk.method_12006();
        class_2826[] targetSections = targetChunk.method_12006();
        // Uses the smaller section count so a height difference between the two worlds cannot
        // index past either array.
        int sectionCount = Math.min(sourceSections.length, targetSections.length);
        int bottomY = targetChunk.method_31607();
        int startX = targetChunk.method_12004().method_8326();
        int startZ = targetChunk.method_12004().method_8328();
        // The seed comes from the target world, so masonry gravel rolls match the ones apply takes
        // there.
        long seed = createChunkSeed(targetWorld, targetChunk);
        List<class_2338> gravelPositions = new ArrayList<>();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 sourceSection = sourceSections[sectionIndex];
            if (sourceSection == null || sourceSection.method_38292()
                    || !sourceSection.method_19523(Future400kRuinProcessor::isSupportedGravelDecaySourceType)) {
                continue;
            }

            int sectionStartY = bottomY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = startX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 sourceState = sourceSection.method_12254(localX, localY, localZ);
                        class_2338 pos = new class_2338(worldX, worldY, startZ + localZ);

                        if (!isSupportedGravelDecaySource(sourceState, pos, seed)) {
                            continue;
                        }

                        class_2680 currentState = targetChunk.method_8320(pos);
                        // For example, a field_10056 source only updates a target that still holds
                        // field_10056, field_10065, field_10416 or gravel.
                        if (!isAllowedSupportedDecayMigrationState(sourceState, currentState)) {
                            continue;
                        }

                        // The support is read from the target chunk, so the result depends on what
                        // is below in the target, not in the source.
                        class_2680 targetState = getSupportedGravelDecayState(targetWorld, targetChunk, pos);
                        if (targetState.method_27852(class_2246.field_10255)) {
                            gravelPositions.add(pos);
                        }

                        if (currentState.equals(targetState)) {
                            continue;
                        }

                        if (currentState.method_31709()) {
                            targetChunk.method_12041(pos);
                        }

                        targetChunk.method_12010(pos, targetState, false);
                        targetWorld.method_14178().method_14128(pos);

                        changedBlocks++;
                    }
                }
            }
        }

        changedBlocks += removeUnsupportedMasonryRuinVegetation(targetWorld, targetChunk);
        changedBlocks += applySupportedGravelRuinVegetation(targetWorld, targetChunk, gravelPositions, seed);
        if (changedBlocks > 0) {
            targetChunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * Concrete always qualifies. field_10445 and field_10056 qualify only when their salted roll
     * falls below their chance.
     */
    private static boolean isSupportedGravelDecaySource(class_2680 state, class_2338 pos, long seed) {
        if (isConcrete(state.method_26204())) {
            return true;
        }

        return shouldDecayMasonryToGravel(state, pos, seed);
    }

    /**
     * Position-free form used to prefilter source sections. Both masonry types pass because their
     * roll needs a position.
     */
    private static boolean isSupportedGravelDecaySourceType(class_2680 state) {
        return isConcrete(state.method_26204())
                || state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_10056);
    }

    /**
     * For example, a field_10445 block whose salt-701 roll is 0.12 goes to gravel, since 0.12 <
     * 0.20. At 0.25 it stays.
     */
    private static boolean shouldDecayMasonryToGravel(class_2680 state, class_2338 pos, long seed) {
        if (state.method_27852(class_2246.field_10445)) {
            return getIndividualRoll(pos, seed, COBBLESTONE_GRAVEL_DECAY_SALT) < COBBLESTONE_GRAVEL_DECAY_CHANCE;
        }

        if (state.method_27852(class_2246.field_10056)) {
            return getIndividualRoll(pos, seed, STONE_BRICKS_GRAVEL_DECAY_SALT) < STONE_BRICKS_GRAVEL_DECAY_CHANCE;
        }

        return false;
    }

    /**
     * Lists, for each source type, the current target states it may have become under the other
     * rules. Any other current state returns false and is left unchanged.
     */
    private static boolean isAllowedSupportedDecayMigrationState(class_2680 sourceState, class_2680 currentState) {
        if (isConcrete(sourceState.method_26204())) {
            return currentState.method_26215()
                    || currentState.method_27852(class_2246.field_10382)
                    || currentState.method_27852(class_2246.field_10255)
                    || isConcrete(currentState.method_26204());
        }

        if (sourceState.method_27852(class_2246.field_10445)) {
            return currentState.method_27852(class_2246.field_10255)
                    || currentState.method_27852(class_2246.field_10445)
                    || currentState.method_27852(class_2246.field_9989);
        }

        if (sourceState.method_27852(class_2246.field_10056)) {
            return currentState.method_27852(class_2246.field_10255)
                    || currentState.method_27852(class_2246.field_10056)
                    || currentState.method_27852(class_2246.field_10065)
                    || currentState.method_27852(class_2246.field_10416);
        }

        return false;
    }

    /**
     * Returns gravel when the block directly below is stable support, and field_10124 otherwise. A
     * position at the world bottom has no support. In the Future 2K world the support is first
     * passed through FutureWaterDecayRules.transform, so support that will turn into water counts
     * by its transformed state.
     */
    private static class_2680 getSupportedGravelDecayState(class_3218 world, class_2818 chunk, class_2338 pos) {
        class_2338 supportPos = pos.method_10074();
        if (supportPos.method_10264() < world.method_31607()) {
            return class_2246.field_10124.method_9564();
        }

        class_2680 supportState = chunk.method_8320(supportPos);
        if (world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            supportState = FutureWaterDecayRules.transform(chunk, supportPos, supportState);
        }

        return isStableGravelSupportState(supportState)
                ? class_2246.field_10255.method_9564()
                : class_2246.field_10124.method_9564();
    }

    /**
     * Stable means not method_26215, an empty fluid state (method_15769), and method_45474 false.
     */
    private static boolean isStableGravelSupportState(class_2680 state) {
        return !state.method_26215()
                && state.method_26227().method_15769()
                && !state.method_45474();
    }

    /**
     * Clears, across the whole chunk, every moss carpet or vine that
     * shouldKeepMasonryRuinVegetation rejects.
     */
    private static int removeUnsupportedMasonryRuinVegetation(class_3218 world, class_2818 chunk) {
        int[] removedBlocks = new int[]{0};

        scanChunk(chunk, (pos, state) -> {
            if (!isRuinVegetationBlock(state.method_26204())
                    || shouldKeepMasonryRuinVegetation(world, pos, state)) {
                return;
            }

            chunk.method_12010(pos, class_2246.field_10124.method_9564(), false);
            world.method_14178().method_14128(pos);
            removedBlocks[0]++;
        });

        return removedBlocks[0];
    }

    /**
     * Grows vegetation on each position that still holds gravel when its salt-407 roll is below
     * 0.35 in the Future 2K world, or below 0.65 elsewhere. A salt-408 coin flip decides whether
     * moss carpet on top or a vine at the side is tried first; the other is tried only if the
     * first fails. At most one kind is placed per gravel block, and the count includes vine
     * extensions.
     */
    private static int applySupportedGravelRuinVegetation(
            class_3218 world,
            class_2818 chunk,
            List<class_2338> gravelPositions,
            long seed
    ) {
        float vegetationChance = world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)
                ? 0.35F
                : 0.65F;
        int addedBlocks = 0;

        for (class_2338 gravelPos : gravelPositions) {
            // Positions are re-read from the chunk, so only those holding gravel at this point can
            // grow anything.
            if (!chunk.method_8320(gravelPos).method_27852(class_2246.field_10255)
                    || getIndividualRoll(gravelPos, seed, 407) >= vegetationChance) {
                continue;
            }

            boolean mossFirst = getIndividualRoll(gravelPos, seed, 408) < 0.5F;
            if (mossFirst) {
                if (setMasonryRuinVegetationBlock(world, chunk, gravelPos.method_10084(),
                        class_2246.field_28680.method_9564())) {
                    addedBlocks++;
                } else {
                    addedBlocks += addVineForMasonryBlock(world, chunk, gravelPos, seed, 409);
                }
                continue;
            }

            int vineAdded = addVineForMasonryBlock(world, chunk, gravelPos, seed, 409);
            if (vineAdded > 0) {
                addedBlocks += vineAdded;
            } else if (setMasonryRuinVegetationBlock(world, chunk, gravelPos.method_10084(),
                    class_2246.field_28680.method_9564())) {
                addedBlocks++;
            }
        }

        return addedBlocks;
    }

    private static void applyStructuralCollapse(class_2818 chunk) {
    }

    private static void applyRuinVegetation(class_2818 chunk) {
    }

    /**
     * Walks sections that contain field_10445, field_9989 or field_10065. field_10445 gets a vine
     * on a salt-403 roll below 0.25. The other two get moss carpet on top plus a vine on a
     * salt-405 roll below 0.60. Returns the number of blocks written, including vine extensions.
     */
    private static int applyMasonryRuinVegetation(class_3218 world, class_2818 chunk, long seed) {
        class_2826[] sections = chunk.method_12006();
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        int addedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292()
                    || !section.method_19523(Future400kRuinProcessor::isMasonryVegetationSource)) {
                continue;
            }

            int sectionStartY = bottomY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        if (!isMasonryVegetationSource(state)) {
                            continue;
                        }

                        int worldZ = chunkStartZ + localZ;
                        mutablePos.method_10103(worldX, worldY, worldZ);

                        if (state.method_27852(class_2246.field_10445)) {
                            if (getIndividualRoll(mutablePos, seed, 403) < 0.25F) {
                                addedBlocks += addVineForMasonryBlock(world, chunk, mutablePos.method_10062(),
                                        seed, 404);
                            }
                        } else {
                            if (getIndividualRoll(mutablePos, seed, 405) < 0.60F) {
                                addedBlocks += addMossAndVineForMasonryBlock(world, chunk, mutablePos.method_10062(),
                                        seed, 406);
                            }
                        }
                    }
                }
            }
        }

        return addedBlocks;
    }

    /**
     * Re-runs the masonry vegetation pass with the chunk's own seed, and flags the chunk only when
     * something was added.
     */
    public static int applyMasonryVegetationPercentageMigration(class_3218 world, class_2818 chunk) {
        int changedBlocks = applyMasonryRuinVegetation(world, chunk, createChunkSeed(world, chunk));
        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }
        return changedBlocks;
    }

    /**
     * Single-position form of the masonry vegetation rules. It uses the same salts and chances as
     * the chunk-wide passes, so the rolls match. The chunk is found by shifting block x and z
     * right by 4: x = -1 gives chunk -1, and x = 17 gives chunk 1. Gravel goes through
     * applySupportedGravelRuinVegetation with a one-element list.
     */
    public static int applyMasonryRuinVegetationAt(class_3218 world, class_2338 sourcePos) {
        class_2818 chunk = world.method_8497(sourcePos.method_10263() >> 4, sourcePos.method_10260() >> 4);
        class_2680 sourceState = chunk.method_8320(sourcePos);
        long seed = createChunkSeed(world, chunk);

        if (sourceState.method_27852(class_2246.field_10445)) {
            if (getIndividualRoll(sourcePos, seed, 403) >= 0.25F) {
                return 0;
            }
            return addVineForMasonryBlock(world, chunk, sourcePos, seed, 404);
        }

        if ((sourceState.method_27852(class_2246.field_9989)
                || sourceState.method_27852(class_2246.field_10065))
                && getIndividualRoll(sourcePos, seed, 405) < 0.60F) {
            return addMossAndVineForMasonryBlock(world, chunk, sourcePos, seed, 406);
        }

        if (sourceState.method_27852(class_2246.field_10255)) {
            return applySupportedGravelRuinVegetation(world, chunk, List.of(sourcePos), seed);
        }

        return 0;
    }

    private static boolean isMasonryVegetationSource(class_2680 state) {
        return state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_10065);
    }

    /**
     * Places moss carpet on top, then a vine at one side. Both are skipped when the source block
     * will turn into water in the Future 2K world. The vine is tried whether or not the carpet
     * went down.
     */
    private static int addMossAndVineForMasonryBlock(class_3218 world, class_2818 chunk, class_2338 sourcePos, long seed, int vineDirectionSalt) {
        if (willBecomeWaterInFuture2K(world, sourcePos)) {
            return 0;
        }

        int addedBlocks = 0;
        class_2338 mossPos = sourcePos.method_10084();
        if (setMasonryRuinVegetationBlock(world, chunk, mossPos, class_2246.field_28680.method_9564())) {
            addedBlocks++;
        }

        addedBlocks += addVineForMasonryBlock(world, chunk, sourcePos, seed, vineDirectionSalt);
        return addedBlocks;
    }

    /**
     * Tries the four horizontal neighbors, starting from a rolled index. A neighbor that already
     * holds a vine with the same faces is only extended, and the extension count is returned.
     * Otherwise, the first neighbor where placement succeeds returns 1 plus its extension. Returns
     * 0 when all four fail.
     */
    private static int addVineForMasonryBlock(class_3218 world, class_2818 chunk, class_2338 sourcePos, long seed, int directionSalt) {
        // The roll lies in [0, 1), so roll × 4 stays below 4, and Math.min caps the index at 3.
        // For example, a roll of 0.6 gives 2.4, which becomes index 2, so the order is entries 2,
        // 3, 0, 1.
        int firstDirection = Math.min(3, (int) (getIndividualRoll(sourcePos, seed, directionSalt) * 4.0F));

        for (int offset = 0; offset < HORIZONTAL_DIRECTIONS.length; offset++) {
            class_2350 direction = HORIZONTAL_DIRECTIONS[(firstDirection + offset) % HORIZONTAL_DIRECTIONS.length];
            class_2338 vinePos = sourcePos.method_10093(direction);
            // The vine is attached on the face pointing back toward the source block.
            class_2680 vineState = class_2246.field_10597.method_9564()
                    .method_11657(class_2541.method_10828(direction.method_10153()), true);
            class_2680 currentState = chunk.method_8320(vinePos);

            // An existing matching vine is extended, but the vine itself is not counted.
            if (hasSameVineFaces(currentState, vineState)) {
                return extendVineForCurrentEra(world, chunk, vinePos, vineState, seed);
            }

            // Placement fails outside the chunk or on a spot that is occupied or holds fluid.
            if (setMasonryRuinVegetationBlock(world, chunk, vinePos, vineState)) {
                return 1 + extendVineForCurrentEra(world, chunk, vinePos, vineState, seed);
            }
        }

        return 0;
    }

    /**
     * Picks the growth rule by world: a capped hang in the Future 2K world, and a drop to the
     * first obstacle elsewhere.
     */
    private static int extendVineForCurrentEra(
            class_3218 world,
            class_2818 chunk,
            class_2338 vinePos,
            class_2680 vineState,
            long seed
    ) {
        if (world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return synchronizeFuture2KVineLength(world, chunk, vinePos, vineState, seed);
        }

        return extendVineDownUntilBlocked(world, chunk, vinePos, vineState);
    }

    /**
     * Aims for a hang of one or two blocks below vinePos. Positions whose salt-410 roll is below
     * 0.70 get depth 1, and the rest get depth 2. Within the depth it fills empty spots and stops
     * at the first blocked one. Below the depth, a matching vine without direct support is
     * removed. The returned count includes removals.
     */
    private static int synchronizeFuture2KVineLength(
            class_3218 world,
            class_2818 chunk,
            class_2338 vinePos,
            class_2680 vineState,
            long seed
    ) {
        int changedBlocks = 0;
        int maximumDepth = getIndividualRoll(vinePos, seed, FUTURE_2K_VINE_LENGTH_SALT) < 0.70F ? 1 : 2;

        for (int depth = 1; depth <= 2; depth++) {
            class_2338 lowerPos = vinePos.method_10087(depth);
            // Stops at the chunk's columns and height limits.
            if (lowerPos.method_10263() >> 4 != chunk.method_12004().field_9181
                    || lowerPos.method_10260() >> 4 != chunk.method_12004().field_9180
                    || lowerPos.method_10264() < chunk.method_31607()
                    || lowerPos.method_10264() >= chunk.method_31600()) {
                break;
            }

            class_2680 currentState = chunk.method_8320(lowerPos);
            // Below the chosen depth, writes only trim. A matching unsupported vine is cleared to
            // field_10124, and setMasonryRuinVegetationBlock skips the placement check for that
            // state.
            if (depth > maximumDepth) {
                if (hasSameVineFaces(currentState, vineState)
                        && !hasDirectFuture2KVineSupport(world, lowerPos, currentState)
                        && setMasonryRuinVegetationBlock(
                                world,
                                chunk,
                                lowerPos,
                                class_2246.field_10124.method_9564()
                        )) {
                    changedBlocks++;
                }
                continue;
            }

            if (hasSameVineFaces(currentState, vineState)) {
                continue;
            }

            // An occupied spot, a spot with fluid, or a rejected placement ends the drop, so a
            // hang never skips over a gap.
            if (!currentState.method_26215()
                    || !currentState.method_26227().method_15769()
                    || !setMasonryRuinVegetationBlock(world, chunk, lowerPos, vineState)) {
                break;
            }
            changedBlocks++;
        }

        return changedBlocks;
    }

    /**
     * True when any face the vine has set points at a block that isStableMasonryVegetationSupport
     * accepts.
     */
    private static boolean hasDirectFuture2KVineSupport(
            class_3218 world,
            class_2338 vinePos,
            class_2680 vineState
    ) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (!vineState.method_28498(property) || !vineState.method_11654(property)) {
                continue;
            }
            if (isStableMasonryVegetationSupport(world, vinePos.method_10093(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extends the vine straight down toward the chunk bottom. It passes over existing matching
     * vines and stops at the first position that is occupied, holds fluid, or refuses placement.
     */
    private static int extendVineDownUntilBlocked(class_3218 world, class_2818 chunk, class_2338 vinePos, class_2680 vineState) {
        int addedBlocks = 0;

        for (int y = vinePos.method_10264() - 1; y >= chunk.method_31607(); y--) {
            class_2338 lowerPos = new class_2338(vinePos.method_10263(), y, vinePos.method_10260());
            class_2680 currentState = chunk.method_8320(lowerPos);

            if (hasSameVineFaces(currentState, vineState)) {
                continue;
            }

            if (!currentState.method_26215()
                    || !currentState.method_26227().method_15769()
                    || !setMasonryRuinVegetationBlock(world, chunk, lowerPos, vineState)) {
                break;
            }
            addedBlocks++;
        }

        return addedBlocks;
    }

    /**
     * Grows every vine already attached to masonry to the current era's length. Anchors are
     * gathered in a full scan before any extension, so vines added by the extension are never
     * treated as anchors.
     */
    private static int extendExistingMasonryRuinVines(class_3218 world, class_2818 chunk) {
        List<class_2338> anchoredVines = new ArrayList<>();

        // Collect vines directly attached to masonry, then extend each of them downward.
        scanChunk(chunk, (pos, state) -> {
            if (state.method_27852(class_2246.field_10597)
                    && hasDirectMasonryVineSupport(world, pos, state)) {
                anchoredVines.add(pos);
            }
        });

        int addedBlocks = 0;
        long seed = createChunkSeed(world, chunk);
        for (class_2338 vinePos : anchoredVines) {
            class_2680 vineState = chunk.method_8320(vinePos);
            // Skips any anchor that no longer holds a vine when its turn comes.
            if (!vineState.method_27852(class_2246.field_10597)) {
                continue;
            }

            addedBlocks += extendVineForCurrentEra(world, chunk, vinePos, vineState, seed);
        }

        return addedBlocks;
    }

    /**
     * True only when both states are vines and each direction in class_2353.field_11062 has the
     * same face value in both.
     */
    private static boolean hasSameVineFaces(class_2680 first, class_2680 second) {
        if (!first.method_27852(class_2246.field_10597) || !second.method_27852(class_2246.field_10597)) {
            return false;
        }

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (first.method_11654(property) != second.method_11654(property)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shared write path for vegetation. It rejects positions outside this chunk's columns or
     * height range. It checks placement for any state that is not method_26215, so removals bypass
     * that check. It reports success only when method_12010 returned a previous state that differs
     * from the new one; then it notifies the world and flags the chunk.
     */
    private static boolean setMasonryRuinVegetationBlock(class_3218 world, class_2818 chunk, class_2338 pos, class_2680 state) {
        // x >> 4 rounds down, so x = -1 is chunk -1 and x = 15 is chunk 0. Height must lie in
        // [method_31607, method_31600).
        boolean insideChunk = pos.method_10263() >> 4 == chunk.method_12004().field_9181
                && pos.method_10260() >> 4 == chunk.method_12004().field_9180
                && pos.method_10264() >= chunk.method_31607()
                && pos.method_10264() < chunk.method_31600();
        if (!insideChunk) {
            return false;
        }

        if (!state.method_26215() && !canPlaceMasonryRuinVegetation(world, chunk, pos)) {
            return false;
        }

        // A null or equal previous state counts as no change, so nothing is counted or flagged.
        class_2680 previousState = chunk.method_12010(pos, state, false);
        if (previousState == null || previousState.equals(state)) {
            return false;
        }

        world.method_14178().method_14128(pos);
        chunk.method_12008(true);
        return true;
    }

    /**
     * Allows placement only into a method_26215 spot with an empty fluid state that is not beside
     * still water in the Future 2K world.
     */
    private static boolean canPlaceMasonryRuinVegetation(class_3218 world, class_2818 chunk, class_2338 pos) {
        if (pos.method_10263() >> 4 != chunk.method_12004().field_9181
                || pos.method_10260() >> 4 != chunk.method_12004().field_9180
                || pos.method_10264() < chunk.method_31607()
                || pos.method_10264() >= chunk.method_31600()) {
            return false;
        }

        class_2680 targetState = chunk.method_8320(pos);
        return targetState.method_26215()
                && targetState.method_26227().method_15769()
                && !isFuture2KWaterCandidate(world, pos);
    }

    /**
     * Visits every position of the chunk, column by column, from the bottom up. The visitor
     * receives the state current at that moment, so writes made by earlier visits in the same
     * scan, including lower blocks in the same column, are already visible.
     */
    private static void scanChunk(class_2818 chunk, BlockVisitor visitor) {
        class_1923 chunkPos = chunk.method_12004();
        int startX = chunkPos.method_8326();
        int startZ = chunkPos.method_8328();
        int bottomY = chunk.method_31607();
        // method_31600 is exclusive, hence the minus one and the inclusive loop bound.
        int topY = chunk.method_31600() - 1;

        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = startX + localX;
                int worldZ = startZ + localZ;

                for (int y = bottomY; y <= topY; y++) {
                    mutablePos.method_10103(worldX, y, worldZ);
                    class_2680 state = chunk.method_8320(mutablePos);
                    visitor.visit(mutablePos.method_10062(), state);
                }
            }
        }
    }

    /**
     * Removes lava from this chunk wherever a forge marker lies near it, in this world or in the
     * present world, writing field_10124 straight into the sections. Sections containing no lava
     * fluid are skipped. The chunk is flagged when anything was removed.
     */
    private static int removeVillageForgeLava(class_3218 futureWorld, class_2818 chunk) {
        class_3218 presentWorld = futureWorld.method_8503().method_30002();
        class_2826[] sections = chunk.method_12006();
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        int removedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292()
                    || !section.method_19523(blockState -> blockState.method_26227()
                    .method_39360(class_3612.field_15908))) {
                continue;
            }

            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        if (!state.method_26227().method_39360(class_3612.field_15908)) {
                            continue;
                        }

                        mutablePos.method_10103(worldX, worldY, chunkStartZ + localZ);
                        // Each lava block can cost up to 11 × 11 × 7 = 847 state reads per
                        // searched world.
                        if (!isVillageForgeLava(futureWorld, presentWorld, mutablePos)) {
                            continue;
                        }

                        section.method_16675(localX, localY, localZ, class_2246.field_10124.method_9564());
                        futureWorld.method_14178().method_14128(mutablePos.method_10062());
                        removedBlocks++;
                        sectionChanged = true;
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        if (removedBlocks > 0) {
            chunk.method_12008(true);
        }
        return removedBlocks;
    }

    /**
     * A null present world means only the future world is searched. && binds tighter than ||, so
     * the null check guards only the second search.
     */
    private static boolean isVillageForgeLava(class_3218 futureWorld, class_3218 presentWorld, class_2338 pos) {
        return hasVillageForgeMarkerNear(futureWorld, pos)
                || presentWorld != null && hasVillageForgeMarkerNear(presentWorld, pos);
    }

    /**
     * Searches a box of ±5 blocks in x and z and ±3 in y around the lava, returning on the first
     * marker found. Reads go through the world, so the box can reach into neighboring chunks.
     */
    private static boolean hasVillageForgeMarkerNear(class_3218 world, class_2338 lavaPos) {
        class_2338.class_2339 markerPos = new class_2338.class_2339();
        for (int offsetY = -3; offsetY <= 3; offsetY++) {
            for (int offsetX = -5; offsetX <= 5; offsetX++) {
                for (int offsetZ = -5; offsetZ <= 5; offsetZ++) {
                    markerPos.method_10103(
                            lavaPos.method_10263() + offsetX,
                            lavaPos.method_10264() + offsetY,
                            lavaPos.method_10260() + offsetZ
                    );
                    if (isVillageForgeMarker(world.method_8320(markerPos))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Six blocks count as markers, and any one of them within range makes the lava removable.
     */
    private static boolean isVillageForgeMarker(class_2680 state) {
        return state.method_27852(class_2246.field_10181)
                || state.method_27852(class_2246.field_16333)
                || state.method_27852(class_2246.field_16337)
                || state.method_27852(class_2246.field_16329)
                || state.method_27852(class_2246.field_16335)
                || state.method_27852(class_2246.field_10576);
    }

    /**
     * XOR of world.method_8412(), the chunk position's method_8324() and RUIN_SALT. The same
     * inputs always give the same seed, which is what lets the migration methods reproduce apply's
     * rolls.
     */
    private static long createChunkSeed(class_3218 world, class_2818 chunk) {
        return world.method_8412() ^ chunk.method_12004().method_8324() ^ RUIN_SALT;
    }

    /**
     * Per-block roll for effects that should look random and local.
     */
    private static float getIndividualRoll(class_2338 pos, long seed, int categorySalt) {
        long hash = seed;
        // Each coordinate is multiplied as a long, so large coordinates cannot overflow an int
        // before the XOR.
        hash ^= pos.method_10263() * 341873128712L;
        hash ^= pos.method_10264() * 132897987541L;
        hash ^= pos.method_10260() * 42317861L;
        hash ^= categorySalt * 73428767L;

        // Mixing spreads small coordinate differences across all bits, so adjacent blocks get
        // unrelated rolls.
        hash = mixHash(hash);

        return hashToFloat(hash);
    }

    /**
     * Clustered roll for moss, decay, ruin effects, etc.
     * Blocks in the same cluster roll together,
     * but individual blocks still receive a small local variation.
     */
    private static float getClusteredRoll(class_2338 pos, long seed, int categorySalt) {
        // floorDiv rounds toward negative infinity, so x = -1 shares cluster -1 with -3 and -2.
        // Plain division would put -2 through 2 into one five-wide cluster 0.
        int clusterX = Math.floorDiv(pos.method_10263(), HORIZONTAL_CLUSTER_SIZE);
        int clusterY = Math.floorDiv(pos.method_10264(), VERTICAL_CLUSTER_SIZE);
        int clusterZ = Math.floorDiv(pos.method_10260(), HORIZONTAL_CLUSTER_SIZE);

        long hash = seed;
        hash ^= clusterX * 341873128712L;
        hash ^= clusterY * 132897987541L;
        hash ^= clusterZ * 42317861L;
        hash ^= categorySalt * 73428767L;

        hash = mixHash(hash);

        float clusterRoll = hashToFloat(hash);
        // Adding 5000 keeps the per-block part separate from other rolls of the same category. For
        // example, salt 303 uses 5303 for its individual part.
        float individualRoll = getIndividualRoll(pos, seed, categorySalt + 5000);

        // Weighted 80/20, so the result stays in [0, 1) and blocks in one cluster differ by less
        // than 0.2.
        return clusterRoll * 0.80F + individualRoll * 0.20F;
    }

    /**
     * True when the clustered roll for this salt is below chance.
     */
    private static boolean rollClusteredChance(class_2338 pos, long seed, int categorySalt, float chance) {
        return getClusteredRoll(pos, seed, categorySalt) < chance;
    }

    /**
     * Alternating xor-shift and multiply rounds spread every input bit over the whole value. The
     * same input always gives the same output.
     */
    private static long mixHash(long value) {
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;

        return value;
    }

    /**
     * Maps a hash to one of a million steps in [0, 0.999999]. For example, 1,234,567,890 leaves
     * remainder 567,890, which gives 0.56789.
     */
    private static float hashToFloat(long hash) {
        // Clearing the sign bit avoids the negative value that Math.abs returns for
        // Long.MIN_VALUE.
        long positive = hash & Long.MAX_VALUE;
        return (positive % 1_000_000L) / 1_000_000F;
    }

    /**
     * Matches on the registry path only and ignores the namespace, so any namespace's block with
     * one of these paths also counts. Every path ending in _button is removed except stone_button
     * and polished_blackstone_button.
     */
    private static boolean isCompletelyRemovedArtificialBlock(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        // Lighting
        if (path.equals("torch")
                || path.equals("wall_torch")
                || path.equals("soul_torch")
                || path.equals("soul_wall_torch")) {
            return true;
        }

        if (path.equals("lantern")
                || path.equals("soul_lantern")
                || path.equals("sea_lantern")) {
            return true;
        }

        if (path.equals("campfire") || path.equals("soul_campfire")) {
            return true;
        }

        // Signs
        if (path.endsWith("_sign")
                || path.endsWith("_wall_sign")
                || path.endsWith("_hanging_sign")
                || path.endsWith("_wall_hanging_sign")) {
            return true;
        }

        // Buttons
        if (path.endsWith("_button")
                && !path.equals("stone_button")
                && !path.equals("polished_blackstone_button")) {
            return true;
        }

        // Pressure plates
        if (path.endsWith("_pressure_plate")) {
            return true;
        }

        // Flower pots
        if (path.equals("flower_pot")
                || path.equals("decorated_pot")
                || path.startsWith("potted_")) {
            return true;
        }

        // Distinctive functional decorative/building blocks
        if (path.endsWith("_bed")) {
            return true;
        }

        return path.equals("bee_nest")
                || path.equals("beehive")
                || path.equals("brewing_stand")
                || path.equals("barrel")
                || path.equals("bookshelf")
                || path.equals("chiseled_bookshelf")
                || path.equals("lectern")
                || path.equals("crafting_table")
                || path.equals("furnace")
                || path.equals("blast_furnace")
                || path.equals("smoker")
                || path.equals("cartography_table")
                || path.equals("fletching_table")
                || path.equals("smithing_table")
                || path.equals("loom")
                || path.equals("grindstone")
                || path.equals("stonecutter")
                || path.equals("composter")
                || path.equals("cauldron")
                || path.equals("water_cauldron")
                || path.equals("lava_cauldron")
                || path.equals("powder_snow_cauldron")
                || path.equals("dirt_path")
                || path.equals("farmland");
    }

    /**
     * Seven blocks compared by identity. shouldRemoveMaterial always removes them, and
     * applyLatestRuleMigration always replaces them.
     */
    private static boolean isNewAlwaysRemovedBlock(class_2248 block) {
        return block == class_2246.field_10171
                || block == class_2246.field_10258
                || block == class_2246.field_9983
                || block == class_2246.field_10560
                || block == class_2246.field_10615
                || block == class_2246.field_10379
                || block == class_2246.field_10008;
    }

    private static boolean isRuinVegetationBlock(class_2248 block) {
        return block == class_2246.field_28680 // moss_carpet
                || block == class_2246.field_10597; // vine
    }

    /**
     * Decides whether a moss carpet or vine stays. In the Future 2K world, anything beside still
     * water goes. Moss carpet needs stable support directly below. A vine needs support on one of
     * its own faces, or an unbroken run of same-face vines above that reaches such support. Any
     * other state returns false.
     */
    private static boolean shouldKeepMasonryRuinVegetation(class_3218 world, class_2338 pos, class_2680 state) {
        if (isFuture2KWaterCandidate(world, pos)) {
            return false;
        }

        if (state.method_27852(class_2246.field_28680)) {
            return isStableMasonryVegetationSupport(world, pos.method_10074());
        }

        if (!state.method_27852(class_2246.field_10597)) {
            return false;
        }

        if (hasDirectMasonryVineSupport(world, pos, state)) {
            return true;
        }

        return hasSupportedMasonryVineAbove(world, pos, state);
    }

    private static boolean hasDirectMasonryVineSupport(class_3218 world, class_2338 pos, class_2680 state) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (!state.method_28498(property) || !state.method_11654(property)) {
                continue;
            }

            if (isStableMasonryVegetationSupport(world, pos.method_10093(direction))) {
                return true;
            }
        }

        return false;
    }

    /**
     * For each face the vine has, climbs while the block above is a vine with that same face,
     * stopping at the first one that is not. Returns true as soon as one of them has support in
     * that direction. For example, vines at y 60, 61 and 62 sharing a face, with support beside y
     * 62 only, keep the vine at y 60.
     */
    private static boolean hasSupportedMasonryVineAbove(class_3218 world, class_2338 pos, class_2680 state) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (!state.method_28498(property) || !state.method_11654(property)) {
                continue;
            }

            for (int y = pos.method_10264() + 1; y < world.method_31600(); y++) {
                class_2338 upperPos = new class_2338(pos.method_10263(), y, pos.method_10260());
                class_2680 upperState = world.method_8320(upperPos);
                if (!upperState.method_27852(class_2246.field_10597)
                        || !upperState.method_28498(property)
                        || !upperState.method_11654(property)) {
                    break;
                }

                if (isStableMasonryVegetationSupport(world, upperPos.method_10093(direction))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only in the Future 2K world: true when any of the six neighbors holds the
     * class_3612.field_15910 fluid with method_15771 set.
     */
    private static boolean isFuture2KWaterCandidate(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return false;
        }

        for (class_2350 direction : class_2350.values()) {
            class_3610 fluidState = world.method_8316(pos.method_10093(direction));
            if (fluidState.method_39360(class_3612.field_15910) && fluidState.method_15771()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A support must be masonry, or, in the Future 2K world, a source accepted by
     * Future2KRuinVegetationRules. It must also not be due to turn into water there.
     */
    private static boolean isStableMasonryVegetationSupport(class_3218 world, class_2338 supportPos) {
        class_2680 supportState = world.method_8320(supportPos);
        boolean validSupport = isMasonryVegetationSupport(supportState)
                || isFuture2KRuinVegetationSupport(world, supportState);

        if (!validSupport) {
            return false;
        }

        return !willBecomeWaterInFuture2K(world, supportPos);
    }

    private static boolean isFuture2KRuinVegetationSupport(class_3218 world, class_2680 state) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return false;
        }

        return Future2KRuinVegetationRules.isMossAndVineSource(state);
    }

    /**
     * True only in the Future 2K world, when FutureWaterDecayRules.transform maps the current
     * state at pos to the water block.
     */
    private static boolean willBecomeWaterInFuture2K(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return false;
        }

        class_2680 state = world.method_8320(pos);
        return FutureWaterDecayRules.transform(world, pos, state).method_27852(class_2246.field_10382);
    }

    /**
     * Gravel is included, so vegetation can sit on or hang from blocks left by the concrete-decay
     * pass.
     */
    private static boolean isMasonryVegetationSupport(class_2680 state) {
        return state.method_27852(class_2246.field_10445)
                || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_10056)
                || state.method_27852(class_2246.field_10065)
                || state.method_27852(class_2246.field_10416)
                || state.method_27852(class_2246.field_10255);
    }

    /**
     * The path patterns also cover blocks that are not class_2389 instances.
     */
    private static boolean isGlass(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return block instanceof class_2389
                || path.equals("glass")
                || path.equals("tinted_glass")
                || path.endsWith("_stained_glass")
                || path.endsWith("_stained_glass_pane")
                || path.endsWith("_glass_pane");
    }

    /**
     * Any path starting with stripped_ counts.
     */
    private static boolean isStrippedWood(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.startsWith("stripped_");
    }

    /**
     * For example, oak_wood and crimson_hyphae match by suffix, and bamboo_block is matched by
     * exact name.
     */
    private static boolean isCraftedWoodBlock(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();
        return path.endsWith("_wood")
                || path.endsWith("_hyphae")
                || path.equals("bamboo_block");
    }

    /**
     * Matches a _planks suffix, or identity with field_40295.
     */
    private static boolean isWoodenPlank(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.endsWith("_planks")
                || block == class_2246.field_40295;
    }

    /**
     * For example, dark_oak_slab and bamboo_mosaic_slab both match, since only the start of the
     * path is tested. A slab whose path lacks a listed prefix does not match.
     */
    private static boolean isWoodenSlab(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();
        return hasWoodPrefix(path) && path.endsWith("_slab");
    }

    /**
     * Both suffixes are tested because oak_fence_gate does not end with _fence.
     */
    private static boolean isWoodenFenceOrGate(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();
        return hasWoodPrefix(path)
                && (path.endsWith("_fence") || path.endsWith("_fence_gate"));
    }

    /**
     * A path counts as wooden only through these twelve prefixes, so a wood type missing here
     * keeps its slabs, fences and gates.
     */
    private static boolean hasWoodPrefix(String path) {
        return path.startsWith("oak_")
                || path.startsWith("spruce_")
                || path.startsWith("birch_")
                || path.startsWith("jungle_")
                || path.startsWith("acacia_")
                || path.startsWith("dark_oak_")
                || path.startsWith("mangrove_")
                || path.startsWith("cherry_")
                || path.startsWith("bamboo_")
                || path.startsWith("crimson_")
                || path.startsWith("warped_")
                || path.startsWith("pale_oak_");
    }

    /**
     * Uses exact names rather than hasWoodPrefix, so bamboo_mosaic_stairs needs its own entry.
     */
    private static boolean isWoodenStair(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.equals("oak_stairs")
                || path.equals("spruce_stairs")
                || path.equals("birch_stairs")
                || path.equals("jungle_stairs")
                || path.equals("acacia_stairs")
                || path.equals("dark_oak_stairs")
                || path.equals("mangrove_stairs")
                || path.equals("cherry_stairs")
                || path.equals("bamboo_stairs")
                || path.equals("bamboo_mosaic_stairs")
                || path.equals("crimson_stairs")
                || path.equals("warped_stairs")
                || path.equals("pale_oak_stairs");
    }

    /**
     * Covers both forms, for example white_concrete and white_concrete_powder.
     */
    private static boolean isConcrete(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.endsWith("_concrete") || path.endsWith("_concrete_powder");
    }

    /**
     * field_10445 maps to the plain default state of field_9989. The other three keep their shared
     * properties through copySharedProperties. Any other state returns null.
     */
    private static class_2680 getMossyCobblestoneVariant(class_2680 state) {
        if (state.method_27852(class_2246.field_10445)) {
            return class_2246.field_9989.method_9564();
        }

        if (state.method_27852(class_2246.field_10596)) {
            return copySharedProperties(state, class_2246.field_10207.method_9564());
        }

        if (state.method_27852(class_2246.field_10351)) {
            return copySharedProperties(state, class_2246.field_10405.method_9564());
        }

        if (state.method_27852(class_2246.field_10625)) {
            return copySharedProperties(state, class_2246.field_9990.method_9564());
        }

        return null;
    }

    /**
     * Starts from target and copies each property of source that target also defines. Properties
     * that only one side has keep target's defaults.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 copySharedProperties(class_2680 source, class_2680 target) {
        class_2680 result = target;

        for (class_2769<?> property : source.method_28501()) {
            if (!result.method_28498(property)) {
                continue;
            }

            result = copyPropertyUnchecked(source, result, property);
        }

        return result;
    }

    /**
     * Raw types let a property of unknown value type pass its own value back through method_11657,
     * which a wildcard type cannot express.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 copyPropertyUnchecked(class_2680 source, class_2680 target, class_2769 property) {
        return (class_2680) target.method_11657(property, source.method_11654(property));
    }
}
