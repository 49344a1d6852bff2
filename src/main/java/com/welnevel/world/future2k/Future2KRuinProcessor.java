/*
 * Ages the blocks of one chunk in a repeatable way. A seed built from the world seed, the chunk
 * position and a fixed salt feeds per-position hashes. Those hashes decide, block by block,
 * whether a state is converted (through FutureCopperAgingRules, FutureDeepslateDecayRules or local
 * substitutions), replaced by water or field_10124, or left alone. The public entry points run the
 * full pass (forge lava clearing, then transformations, then vegetation) or the pass without
 * vegetation. Narrower migrations re-run only slab removal, the latest block rules or vegetation
 * on chunks handled before. Every roll is a pure function of seed, position and a category salt,
 * so repeating a pass reproduces the same random choices.
 */
package com.welnevel.world.future2k;

import com.welnevel.world.future.FutureCopperAgingRules;
import com.welnevel.world.future.FutureDeepslateDecayRules;
import com.welnevel.world.sync.Future2KChangeTracker;

import java.util.Set;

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
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/**
 * Holds only static helpers and has a private constructor, so it is never instantiated; all state
 * is passed in per call.
 */
public final class Future2KRuinProcessor {
    /**
     * XOR-ed into every chunk seed so that these rolls do not coincide with other values derived
     * from the same world seed and chunk position.
     */
    private static final long RUIN_SALT = 0x4f7a9c31d8b25e6aL;
    /**
     * getClusteredRoll groups positions into cells 3 blocks wide on X and Z. For example, x = -3,
     * -2 and -1 all give floorDiv(x, 3) = -1 and share one cell.
     */
    private static final int HORIZONTAL_CLUSTER_SIZE = 3;
    /**
     * Cell height for getClusteredRoll. It also caps how many blocks below a vine
     * synchronizeFuture2KVineLength will inspect.
     */
    private static final int VERTICAL_CLUSTER_SIZE = 2;
    /**
     * Salt for the vine length roll. It is kept apart from salts 401 to 406 so the length decision
     * is independent of whether the vine was placed at all.
     */
    private static final int FUTURE_2K_VINE_LENGTH_SALT = 410;
    /**
     * Fixed rotation order: addVineForBlock starts at a rolled index into this array and wraps
     * around it, so changing the order changes which side vines appear on in existing seeds.
     */
    private static final class_2350[] HORIZONTAL_DIRECTIONS = {
            class_2350.field_11043,
            class_2350.field_11034,
            class_2350.field_11035,
            class_2350.field_11039
    };

    private Future2KRuinProcessor() {
    }

    /**
     * Blocks in this set get a 0.30 clustered removal chance under salt 306, but only when no
     * earlier rule in shouldRemoveMaterial has already decided. Set.of rejects duplicate elements,
     * so listing a block twice makes class initialisation throw.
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
            class_2246.field_10104,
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
     * Full pass. Base rules run before vegetation so that vegetation sees converted states, such
     * as field_9989 produced from field_10445. The result adds the transformation tally to the
     * number of vegetation blocks placed.
     */
    public static int apply(class_3218 world, class_2818 chunk) {
        long seed = createChunkSeed(world, chunk);

        int changedBlocks = 0;
        changedBlocks += applyBaseRuinRules(world, chunk, seed);
        changedBlocks += applyRuinVegetation(world, chunk, seed, true, true);
        return changedBlocks;
    }

    /**
     * Same base rules and seed as apply, with the vegetation step left out.
     */
    public static int applyWithoutVegetation(class_3218 world, class_2818 chunk) {
        long seed = createChunkSeed(world, chunk);
        return applyBaseRuinRules(world, chunk, seed);
    }

    /**
     * Forge lava is cleared before transformations run, so the transformation loop never sees the
     * lava it would otherwise leave in place.
     */
    private static int applyBaseRuinRules(class_3218 world, class_2818 chunk, long seed) {
        int changedBlocks = 0;
        changedBlocks += removeVillageForgeLava(world, chunk);
        changedBlocks += applyTransformations(world, chunk, seed);
        applyStructuralCollapse(chunk);
        return changedBlocks;
    }

    /**
     * Removes only blocks in tag class_3481.field_15468, using salt 302 and the 0.70 chance that
     * shouldRemoveMaterial applies to planks and that tag. Because the chunk seed is recomputed
     * the same way, a chunk processed before gets the same keep-or-remove decision a fresh full
     * pass would make. Each removal is also reported to Future2KChangeTracker, and the chunk is
     * flagged through method_12008 only when at least one slab went.
     */
    public static int applyWoodenSlabMigration(class_3218 world, class_2818 chunk) {
        long seed = createChunkSeed(world, chunk);
        class_2826[] sections = chunk.method_12006();

        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        int removedSlabs = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // Null sections, sections for which method_38292 holds, and sections where
            // method_19523 finds no tagged state are skipped without visiting their 4096
            // positions.
            if (section == null || section.method_38292()) continue;
            if (!section.method_19523(state -> state.method_26164(class_3481.field_15468))) continue;

            // Sections are stacked from the chunk's bottom. With bottomY = -64, section index 5
            // starts at -64 + 5 * 16 = 16.
            int sectionStartY = bottomY + sectionIndex * 16;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;

                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;

                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        if (!state.method_26164(class_3481.field_15468)) continue;

                        int worldZ = chunkStartZ + localZ;
                        mutablePos.method_10103(worldX, worldY, worldZ);

                        if (rollClusteredChance(mutablePos, seed, 302, 0.70F)) {
                            // A separate position is taken from mutablePos before being handed to
                            // the chunk, the world and the tracker, because mutablePos is
                            // overwritten on the next iteration.
                            class_2338 changedPos = mutablePos.method_10062();
                            chunk.method_12010(changedPos, getRemovedArtificialReplacement(world, changedPos), false);
                            world.method_14178().method_14128(changedPos);
                            Future2KChangeTracker.onBlockChanged(world, changedPos);
                            removedSlabs++;
                        }
                    }
                }
            }
        }

        if (removedSlabs > 0) {
            chunk.method_12008(true);
        }

        return removedSlabs;
    }

    /**
     * Re-applies conversion and removal, but only to states accepted by
     * isLatestBlockRuleCandidate. It then adds the copper and deepslate migrations that start from
     * present-day states. Unlike applyTransformations, each changed block counts once, and
     * unchanged candidates are not counted. The chunk is flagged once at the end if anything in
     * the total changed.
     */
    public static int applyLatestBlockRuleMigration(class_3218 world, class_2818 chunk) {
        long seed = createChunkSeed(world, chunk);
        class_2826[] sections = chunk.method_12006();

        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        int changedBlocks = 0;
        changedBlocks += removeVillageForgeLava(world, chunk);

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292()) continue;
            // The section-wide candidate test lets sections with no candidate block skip the
            // per-block loop.
            if (!section.method_19523(Future2KRuinProcessor::isLatestBlockRuleCandidate)) continue;

            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;

                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;

                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 currentState = section.method_12254(localX, localY, localZ);

                        if (!isLatestBlockRuleCandidate(currentState)) continue;

                        int worldZ = chunkStartZ + localZ;
                        mutablePos.method_10103(worldX, worldY, worldZ);

                        // Same decision chain as applyTransformations: convert first, then test
                        // the converted state for removal, then pick water or field_10124 for
                        // removed or emptied blocks.
                        class_2680 convertedState = getConvertedState(currentState, mutablePos, seed);
                        boolean removed = shouldRemoveMaterial(convertedState, mutablePos, seed);
                        boolean convertedToAir = convertedState.method_26215() && !currentState.method_26215();
                        class_2680 targetState = removed || convertedToAir
                                ? getRemovedArtificialReplacement(world, mutablePos)
                                : convertedState;

                        // Skipping equal states keeps changedBlocks to real changes and avoids
                        // needless notifications.
                        if (targetState.equals(currentState)) continue;

                        class_2338 changedPos = mutablePos.method_10062();
                        // Only field_10034 and field_10380 go through chunk.method_12010. Every
                        // other candidate is written straight into the section, and method_12253
                        // then runs once per touched section after its loop.
                        if (currentState.method_27852(class_2246.field_10034)
                                || currentState.method_27852(class_2246.field_10380)) {
                            chunk.method_12010(changedPos, targetState, false);
                        } else {
                            section.method_16675(localX, localY, localZ, targetState);
                        }
                        world.method_14178().method_14128(changedPos);
                        changedBlocks++;
                        sectionChanged = true;
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        // These two migrations run after the block-rule loop, over the whole chunk, and their
        // counts join the total that decides whether the chunk is flagged.
        changedBlocks += FutureCopperAgingRules.applyMigrationFromPresent(world, chunk);
        changedBlocks += FutureDeepslateDecayRules.applyFuture2KMigrationFromPresent(world, chunk);

        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * Runs the vegetation step with both plank and masonry sources enabled. The chunk is flagged
     * only when something was placed.
     */
    public static int applyRuinVegetationMigration(class_3218 world, class_2818 chunk) {
        int changedBlocks = applyRuinVegetation(world, chunk, createChunkSeed(world, chunk), true, true);

        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * Block rules run first so that vegetation is placed against the already converted blocks.
     */
    public static int applyLatestRuleMigration(class_3218 world, class_2818 chunk) {
        return applyLatestBlockRuleMigration(world, chunk) + applyRuinVegetationMigration(world, chunk);
    }

    /**
     * Selects the states whose rules the latest migration re-applies: always-removed blocks,
     * field_10392, concrete by registry path, the copper family and the crackable bricks. Adding a
     * rule for a new block without listing it here means migrated chunks never revisit that block.
     */
    private static boolean isLatestBlockRuleCandidate(class_2680 state) {
        return isNewAlwaysRemovedBlock(state.method_26204())
                || state.method_27852(class_2246.field_10392)
                || isConcrete(state.method_26204())
                || FutureCopperAgingRules.isCopperFamily(state)
                || FutureDeepslateDecayRules.isFuture2KCrackableBricks(state);
    }

    /**
     * Single-position version of the per-block choice in applyRuinVegetation. It uses the same
     * salts, 401 to 406, and the same chunk seed, so it reaches the decision a chunk-wide pass
     * would reach for that block. The chunk is found by shifting X and Z right by 4; for example,
     * x = -17 gives chunk -2.
     */
    public static int applyPlankVegetationAt(class_3218 world, class_2338 sourcePos) {
        class_2818 chunk = world.method_8497(sourcePos.method_10263() >> 4, sourcePos.method_10260() >> 4);
        class_2680 sourceState = chunk.method_8320(sourcePos);
        long seed = createChunkSeed(world, chunk);

        if (Future2KRuinVegetationRules.canReceiveMossAndVines(chunk, sourcePos, sourceState)) {
            // Rolls at or above MOSS_AND_VINE_CHANCE leave the block bare. Because this branch
            // returns, the masonry rules below are never tried for a block that qualifies here.
            if (getIndividualRoll(sourcePos, seed, 401) >= Future2KRuinVegetationRules.MOSS_AND_VINE_CHANCE) return 0;
            return addMossAndVineForBlock(world, chunk, sourcePos, seed, 402);
        }

        // field_10445 gets only a vine, with 25% odds. The mossy masonry blocks get moss and a
        // vine with 30% odds.
        if (sourceState.method_27852(class_2246.field_10445)) {
            if (getIndividualRoll(sourcePos, seed, 403) >= 0.25F) return 0;
            return addVineForBlock(world, chunk, sourcePos, seed, 404);
        }

        if (isMossyMasonryBlock(sourceState)) {
            return getIndividualRoll(sourcePos, seed, 405) < 0.30F ? addMossAndVineForBlock(world, chunk, sourcePos, seed, 406) : 0;
        }

        return 0;
    }

    /**
     * Visits every non-empty block in every present section. The returned tally counts a
     * conversion and a removal separately, so a block that is converted and then removed adds 2,
     * while a block written back unchanged adds 0.
     */
    private static int applyTransformations(class_3218 world, class_2818 chunk, long seed) {
        class_2826[] sections = chunk.method_12006();

        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292()) continue;

            int sectionStartY = bottomY + sectionIndex * 16;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;

                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;

                    for (int localZ = 0; localZ < 16; localZ++) {
                        int worldZ = chunkStartZ + localZ;
                        class_2680 originalState = section.method_12254(localX, localY, localZ);
                        // Empty states are skipped: getConvertedState leaves them as they are, and
                        // shouldRemoveMaterial rejects them.
                        if (originalState.method_26215()) continue;

                        mutablePos.method_10103(worldX, worldY, worldZ);

                        class_2680 convertedState = getConvertedState(originalState, mutablePos, seed);
                        // Reference comparison works here because the rules return the very same
                        // state object when nothing applies. For example, field_10056 with a roll
                        // of 0.50 comes back unchanged and is not counted.
                        boolean converted = convertedState != originalState;
                        boolean removed = shouldRemoveMaterial(convertedState, mutablePos, seed);
                        // A conversion that yields an empty state is handled like a removal, so it
                        // can become water when at least two water sources touch it.
                        boolean convertedToAir = convertedState.method_26215() && !originalState.method_26215();
                        class_2680 finalState = removed || convertedToAir
                                ? getRemovedArtificialReplacement(world, mutablePos)
                                : convertedState;

                        if (converted) changedBlocks++;
                        if (removed) changedBlocks++;

                        // Writes through the chunk only when the resulting state actually differs,
                        // so counted but net-unchanged cases cause no write.
                        if (!finalState.equals(originalState)) {
                            class_2338 changedPos = mutablePos.method_10062();
                            chunk.method_12010(changedPos, finalState, false);
                            world.method_14178().method_14128(changedPos);
                        }
                    }
                }
            }
        }

        return changedBlocks;
    }

    /**
     * The first matching rule wins, in this order: field_10194 unconditionally becomes
     * field_10219, then copper aging, then brick cracking, then the field_10056 and field_10392
     * splits, then the mossy variants. A later rule never sees a state that an earlier rule
     * changed. field_10056 and field_10392 share salt 101, which is harmless because one block can
     * match only one of them.
     */
    private static class_2680 getConvertedState(class_2680 state, class_2338 pos, long seed) {
        if (state.method_27852(class_2246.field_10194)) {
            return class_2246.field_10219.method_9564();
        }

        class_2680 agedCopperState = FutureCopperAgingRules.transform(state);
        if (!agedCopperState.equals(state)) return agedCopperState;

        class_2680 crackedBrickState = FutureDeepslateDecayRules.crackBricksInFuture2K(state);
        if (!crackedBrickState.equals(state)) return crackedBrickState;

        if (state.method_27852(class_2246.field_10056)) {
        // Per-block split: below 0.15 gives field_10065, from 0.15 up to 0.30 gives field_10416,
        // and anything else is kept. A roll of 0.20 therefore yields field_10416.
        float roll = getIndividualRoll(pos, seed, 101);

        if (roll < 0.15F) {
            return class_2246.field_10065.method_9564();
        }

        if (roll < 0.30F) {
            return class_2246.field_10416.method_9564();
        }

        return state;
        }

        if (state.method_27852(class_2246.field_10392)) {
        float roll = getIndividualRoll(pos, seed, 101);

        // Below 0.40 the block becomes field_10173 with every property both blocks share carried
        // over. From 0.40 up to 0.55 it becomes field_10124. The remaining 45% keeps the state.
        if (roll < 0.40F) {
            return copySharedProperties(
                    state,
                    class_2246.field_10173.method_9564()
                );
            }

            if (roll < 0.55F) {
                return class_2246.field_10124.method_9564();
            }

        return state;
        }

        class_2680 mossyState = getMossyCobblestoneVariant(state);

        if (mossyState != null) {
            // The clustered roll makes neighbours in the same 3x2x3 cell tend to turn mossy
            // together, at about 75% overall.
            float roll = getClusteredRoll(pos, seed, 202);

            if (roll < 0.75F) {
                return mossyState;
            }
        }

        return state;
    }

    /**
     * Tests the converted state, so a block that was just turned into a copper-family or protected
     * deepslate state is never removed. Unconditional removals are checked before the chance-based
     * ones. The chance rules use salts 301 to 306 and are tried in a fixed order, so a block
     * matching several of them gets only the first.
     */
    private static boolean shouldRemoveMaterial(class_2680 state, class_2338 pos, long seed) {
        if (state.method_26215()) return false;
        if (FutureCopperAgingRules.isCopperFamily(state)) return false;
        if (FutureDeepslateDecayRules.isFuture2KProtectedState(state)) return false;

        class_2248 block = state.method_26204();

        if (isCompletelyRemovedArtificialBlock(block)) return true;

        // Every instance of class_2323 or class_2533 is removed, whatever the roll.
        if (block instanceof class_2323) return true;
        if (block instanceof class_2533) return true;
        if (isGlass(block)) return true;

        // Blocks in tags field_15481 or field_15479, and the block field_10359, are always
        // removed.
        if (state.method_26164(class_3481.field_15481)) return true;
        if (state.method_26164(class_3481.field_15479)) return true;
        if (state.method_27852(class_2246.field_10359)) return true;

        // Blocks with a stripped_ path are checked before planks, so they get 0.60 rather than
        // 0.70 even if another test would also match.
        if (isStrippedWood(block)) {
            return rollClusteredChance(pos, seed, 301, 0.60F);
        }

        if (isWoodenPlank(block) || state.method_26164(class_3481.field_15468)) {
            return rollClusteredChance(pos, seed, 302, 0.70F);
        }

        if (block instanceof class_2354 || block instanceof class_2349) {
            return rollClusteredChance(pos, seed, 303, 0.80F);
        }

        // Both tests must pass: a class_2510 block whose path is not in the wooden stair list
        // falls through to the later rules.
        if (block instanceof class_2510 && isWoodenStair(block)) {
            return rollClusteredChance(pos, seed, 304, 0.75F);
        }

        if (isConcrete(block)) {
            return rollClusteredChance(pos, seed, 305, 0.80F);
        }

        if (OTHER_DEGRADABLE_BLOCKS.contains(block)) {
            return rollClusteredChance(pos, seed, 306, 0.30F);
        }

        return false;
    }

    /**
     * A removed block becomes the field_10382 default state when it sits between at least two
     * water sources, and the field_10124 default otherwise.
     */
    private static class_2680 getRemovedArtificialReplacement(class_3218 world, class_2338 pos) {
        return hasAtLeastTwoAdjacentWaterSources(world, pos)
                ? class_2246.field_10382.method_9564()
                : class_2246.field_10124.method_9564();
    }

    /**
     * Reads neighbours through the world rather than the chunk, so sources just across a chunk
     * border count. A neighbour counts only if it is field_10382 and its fluid state passes
     * method_15771. The loop returns as soon as the second one is found.
     */
    private static boolean hasAtLeastTwoAdjacentWaterSources(class_3218 world, class_2338 pos) {
        int waterSources = 0;

        for (class_2350 direction : class_2350.values()) {
            class_2680 adjacentState = world.method_8320(pos.method_10093(direction));

            if (adjacentState.method_27852(class_2246.field_10382) && adjacentState.method_26227().method_15771()) {
                waterSources++;

                if (waterSources >= 2) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void applyStructuralCollapse(class_2818 chunk) {
    }

    /**
     * Walks every Y from bottomY up to topY through chunk.method_8320, including empty sections.
     * The else belongs to the plank test, not to its roll. So a block that qualifies for plank
     * vegetation but loses roll 401 gets nothing, and the masonry rules are never tried for it.
     */
    private static int applyRuinVegetation(class_3218 world, class_2818 chunk, long seed, boolean includePlankVegetation, boolean includeMasonryVegetation) {
        int addedBlocks = 0;
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();
        int topY = chunk.method_31600();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (int worldY = bottomY; worldY < topY; worldY++) {
            for (int localX = 0; localX < 16; localX++) {
                int worldX = chunkStartX + localX;

                for (int localZ = 0; localZ < 16; localZ++) {
                    int worldZ = chunkStartZ + localZ;
                    mutablePos.method_10103(worldX, worldY, worldZ);

                    class_2680 state = chunk.method_8320(mutablePos);
                    if (includePlankVegetation && Future2KRuinVegetationRules.canReceiveMossAndVines(chunk, mutablePos, state)) {
                        if (getIndividualRoll(mutablePos, seed, 401) < Future2KRuinVegetationRules.MOSS_AND_VINE_CHANCE) {
                            addedBlocks += addMossAndVineForBlock(world, chunk, mutablePos.method_10062(), seed, 402);
                        }
                    } else if (includeMasonryVegetation) {
                        if (state.method_27852(class_2246.field_10445) && getIndividualRoll(mutablePos, seed, 403) < 0.25F) {
                            addedBlocks += addVineForBlock(world, chunk, mutablePos.method_10062(), seed, 404);
                        } else if (isMossyMasonryBlock(state) && getIndividualRoll(mutablePos, seed, 405) < 0.30F) {
                            addedBlocks += addMossAndVineForBlock(world, chunk, mutablePos.method_10062(), seed, 406);
                        }
                    }
                }
            }
        }

        return addedBlocks;
    }

    /**
     * Moss goes into the block directly above the source only if that cell is inside the chunk,
     * empty and free of fluid. The vine is attempted whether or not the moss was placed.
     */
    private static int addMossAndVineForBlock(class_3218 world, class_2818 chunk, class_2338 sourcePos, long seed, int vineDirectionSalt) {
        int addedBlocks = 0;

        class_2338 mossPos = sourcePos.method_10084();
        if (canPlaceRuinVegetation(chunk, mossPos)) {
            if (setRuinVegetationBlock(world, chunk, mossPos, class_2246.field_28680.method_9564())) {
                addedBlocks++;
            }
        }

        addedBlocks += addVineForBlock(world, chunk, sourcePos, seed, vineDirectionSalt);
        return addedBlocks;
    }

    /**
     * Both blocks are outputs of getConvertedState (field_10445 becomes field_9989, and
     * field_10056 can become field_10065), which is why vegetation runs after the transformations.
     */
    private static boolean isMossyMasonryBlock(class_2680 state) {
        return state.method_27852(class_2246.field_9989) || state.method_27852(class_2246.field_10065);
    }

    /**
     * Lists both the original and the converted masonry blocks, so a vine stays anchored whichever
     * form its neighbour has.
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
     * The roll picks the starting side: a roll of 0.62 gives (int)(0.62 * 4) = 2. Math.min keeps
     * the index at 3 or below. Sides are then tried in rotation. Each candidate vine has the face
     * pointing back at the source set true. An existing vine with the same faces is only extended.
     * A free cell gets the new vine, and its extension adds to the count. An occupied cell moves
     * on to the next side. A free cell whose write fails ends the attempt with 0.
     */
    private static int addVineForBlock(class_3218 world, class_2818 chunk, class_2338 sourcePos, long seed, int directionSalt) {
        int firstDirection = Math.min(
                HORIZONTAL_DIRECTIONS.length - 1,
                (int) (getIndividualRoll(sourcePos, seed, directionSalt) * HORIZONTAL_DIRECTIONS.length)
        );

        for (int offset = 0; offset < HORIZONTAL_DIRECTIONS.length; offset++) {
            class_2350 direction = HORIZONTAL_DIRECTIONS[(firstDirection + offset) % HORIZONTAL_DIRECTIONS.length];
            class_2338 vinePos = sourcePos.method_10093(direction);
            class_2680 vineState = class_2246.field_10597.method_9564()
                    .method_11657(class_2541.method_10828(direction.method_10153()), true);
            class_2680 currentState = chunk.method_8320(vinePos);

            if (hasSameVineFaces(currentState, vineState)) {
                return synchronizeFuture2KVineLength(world, chunk, vinePos, vineState, seed);
            }

            if (!canPlaceRuinVegetation(chunk, vinePos)) continue;
            if (setRuinVegetationBlock(world, chunk, vinePos, vineState)) {
                return 1 + synchronizeFuture2KVineLength(world, chunk, vinePos, vineState, seed);
            }
            return 0;
        }

        return 0;
    }

    /**
     * Keeps the hanging part below a vine at a rolled length: maximumDepth is 1 for rolls below
     * 0.70 and 2 otherwise, checked up to VERTICAL_CLUSTER_SIZE blocks down. Within the depth,
     * matching vines are kept, and empty fluid-free cells are filled. The walk stops at anything
     * else or at the chunk edge. Below the depth, matching vines that have no direct support are
     * removed. With a roll of 0.30, the block one below is filled and a loose matching vine two
     * below is cleared.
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

        for (int depth = 1; depth <= VERTICAL_CLUSTER_SIZE; depth++) {
            class_2338 lowerPos = vinePos.method_10087(depth);
            if (!isInsideChunk(chunk, lowerPos)) break;

            class_2680 currentState = chunk.method_8320(lowerPos);

            if (depth > maximumDepth) {
                if (hasSameVineFaces(currentState, vineState)
                        && !hasDirectFuture2KVineSupport(chunk, lowerPos, currentState)
                        && setRuinVegetationBlock(world, chunk, lowerPos, class_2246.field_10124.method_9564())) {
                    changedBlocks++;
                }
                continue;
            }

            if (hasSameVineFaces(currentState, vineState)) {
                continue;
            }

            if (!currentState.method_26215() || !currentState.method_26227().method_15769()) {
                break;
            }

            if (setRuinVegetationBlock(world, chunk, lowerPos, vineState)) {
                changedBlocks++;
            } else {
                break;
            }
        }

        return changedBlocks;
    }

    /**
     * Looks only at faces the vine actually has set true. For each such side it checks whether the
     * block there counts as a moss-and-vine source or as masonry support, so vines attached to a
     * wall are not trimmed.
     */
    private static boolean hasDirectFuture2KVineSupport(class_2818 chunk, class_2338 vinePos, class_2680 vineState) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);

            if (!vineState.method_28498(property) || !vineState.method_11654(property)) continue;

            class_2680 supportState = chunk.method_8320(vinePos.method_10093(direction));

            if (Future2KRuinVegetationRules.isMossAndVineSource(supportState)
                    || isMasonryVegetationSupport(supportState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both states must be field_10597, and only the faces over class_2350.class_2353.field_11062
     * are compared. Any other property is ignored.
     */
    private static boolean hasSameVineFaces(class_2680 first, class_2680 second) {
        if (!first.method_27852(class_2246.field_10597) || !second.method_27852(class_2246.field_10597)) return false;

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (first.method_11654(property) != second.method_11654(property)) return false;
        }

        return true;
    }

    /**
     * Placing a non-empty state requires an empty, fluid-free target. Writing an empty state, as
     * trimming does, skips that check. A null or unchanged previous state returns false, so
     * callers count only real changes. Each real write notifies the world and flags the chunk.
     */
    private static boolean setRuinVegetationBlock(class_3218 world, class_2818 chunk, class_2338 pos, class_2680 state) {
        if (!isInsideChunk(chunk, pos)) return false;
        if (!state.method_26215() && !canPlaceRuinVegetation(chunk, pos)) return false;

        class_2680 previousState = chunk.method_12010(pos, state, false);
        if (previousState == null || previousState.equals(state)) return false;

        world.method_14178().method_14128(pos);
        chunk.method_12008(true);
        return true;
    }

    /**
     * Used both before and during placement so that vegetation never overwrites blocks or fluid
     * and never writes outside this chunk.
     */
    private static boolean canPlaceRuinVegetation(class_2818 chunk, class_2338 pos) {
        if (!isInsideChunk(chunk, pos)) return false;

        class_2680 targetState = chunk.method_8320(pos);
        return targetState.method_26215() && targetState.method_26227().method_15769();
    }

    /**
     * Arithmetic shift keeps negative coordinates in the right chunk: x = -1 gives -1 >> 4 = -1. Y
     * must lie from bottomY inclusive to topY exclusive.
     */
    private static boolean isInsideChunk(class_2818 chunk, class_2338 pos) {
        return (pos.method_10263() >> 4) == chunk.method_12004().field_9181
                && (pos.method_10260() >> 4) == chunk.method_12004().field_9180
                && pos.method_10264() >= chunk.method_31607()
                && pos.method_10264() < chunk.method_31600();
    }

    /**
     * Finds blocks whose fluid state matches class_3612.field_15908. It clears each one that has a
     * marker nearby, either in this world or in the world returned by
     * method_8503().method_30002(). Cleared blocks become the field_10124 default state, written
     * straight into the section. method_12253 runs once per touched section, and the chunk is
     * flagged once if anything was removed.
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
            if (section == null || section.method_38292()) continue;
            // Sections with no such fluid are skipped before the per-block loop.
            if (!section.method_19523(state -> state.method_26227().method_39360(class_3612.field_15908))) continue;

            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;

                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;

                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        if (!state.method_26227().method_39360(class_3612.field_15908)) continue;

                        mutablePos.method_10103(worldX, worldY, chunkStartZ + localZ);
                        if (!isVillageForgeLava(futureWorld, presentWorld, mutablePos)) continue;

                        section.method_16675(localX, localY, localZ, class_2246.field_10124.method_9564());
                        class_2338 changedPos = mutablePos.method_10062();
                        futureWorld.method_14178().method_14128(changedPos);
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
     * The marker search runs in the current world first. The second world is searched only when it
     * is non-null and the first search found nothing.
     */
    private static boolean isVillageForgeLava(class_3218 futureWorld, class_3218 presentWorld, class_2338 pos) {
        return hasVillageForgeMarkerNear(futureWorld, pos)
                || presentWorld != null && hasVillageForgeMarkerNear(presentWorld, pos);
    }

    /**
     * Scans a box 11 wide on X and Z and 7 tall, 847 positions in all, around the fluid block, and
     * returns on the first marker. Reads go through the world, so markers in neighbouring chunks
     * are found as well.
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

                    class_2680 markerState = world.method_8320(markerPos);
                    if (isVillageForgeMarker(markerState)) return true;
                }
            }
        }

        return false;
    }

    /**
     * Any one of these six blocks within the search box marks nearby fluid for removal.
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
     * Depends only on the world seed and the chunk position, so every entry point, and every later
     * migration, recomputes the same seed for a chunk.
     */
    private static long createChunkSeed(class_3218 world, class_2818 chunk) {
        return world.method_8412()
                ^ chunk.method_12004().method_8324()
                ^ RUIN_SALT;
    }

    /**
     * Each coordinate and the salt are multiplied by long constants, which promotes the int values
     * and keeps the products in 64 bits. The results are XOR-ed into the seed, mixed, and mapped
     * to the range 0 to 0.999999. Different salts at one position give independent rolls.
     */
    private static float getIndividualRoll(class_2338 pos, long seed, int categorySalt) {
        long hash = seed;

        hash ^= pos.method_10263() * 341873128712L;
        hash ^= pos.method_10264() * 132897987541L;
        hash ^= pos.method_10260() * 42317861L;
        hash ^= categorySalt * 73428767L;

        hash = mixHash(hash);
        return hashToFloat(hash);
    }

    /**
     * A cell roll is blended with a per-block roll salted by categorySalt + 5000. Position (4, 5,
     * -1) falls in cell (1, 2, -1). The weights sum to 1, so results stay below 1. A cell value of
     * 0.5 with an individual value of 0.9 gives 0.58. For a 0.70 chance, a cell value below 0.625
     * always passes, and one of 0.875 or more always fails.
     */
    private static float getClusteredRoll(class_2338 pos, long seed, int categorySalt) {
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

        // Mostly shared per cluster, with a small per-block variation.
        float individualRoll = getIndividualRoll(pos, seed, categorySalt + 5000);
        return clusterRoll * 0.80F + individualRoll * 0.20F;
    }

    private static boolean rollClusteredChance(class_2338 pos, long seed, int categorySalt, float chance) {
        return getClusteredRoll(pos, seed, categorySalt) < chance;
    }

    /**
     * Alternating unsigned shifts by 33 and multiplications spread every input bit across the
     * word, so neighbouring coordinates produce unrelated rolls.
     */
    private static long mixHash(long value) {
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        value *= 0xC4CEB9FE1A85EC53L;
        value ^= value >>> 33;
        return value;
    }

    /**
     * Clearing the sign bit makes the modulus non-negative. The result has steps of 0.000001 from
     * 0 up to 0.999999; for example, 123456789 gives 456789 and so 0.456789.
     */
    private static float hashToFloat(long hash) {
        long positive = hash & Long.MAX_VALUE;
        return (positive % 1_000_000L) / 1_000_000.0F;
    }

    /**
     * Matches on the registry path alone, so blocks from any namespace whose path matches one of
     * these names or suffixes are always removed. The isNewAlwaysRemovedBlock check runs first.
     */
    private static boolean isCompletelyRemovedArtificialBlock(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        if (isNewAlwaysRemovedBlock(block)) {
            return true;
        }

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

        if (path.equals("campfire")
                || path.equals("soul_campfire")) {
            return true;
        }

        if (path.endsWith("_sign")
                || path.endsWith("_wall_sign")
                || path.endsWith("_hanging_sign")
                || path.endsWith("_wall_hanging_sign")) {
            return true;
        }

        if (path.endsWith("_button")) {
            return true;
        }

        if (path.endsWith("_pressure_plate")) {
            return true;
        }

        if (path.equals("flower_pot")
                || path.equals("decorated_pot")
                || path.startsWith("potted_")) {
            return true;
        }

        if (path.endsWith("_bed")) {
            return true;
        }

        return path.equals("brewing_stand")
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
     * Feeds both unconditional removal and isLatestBlockRuleCandidate. An entry added here is
     * therefore removed in fresh passes and is also revisited by the latest-rule migration.
     */
    private static boolean isNewAlwaysRemovedBlock(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();

        return block == class_2246.field_10171
                || block == class_2246.field_10258
                || block == class_2246.field_10524
                || block == class_2246.field_10223
                || block == class_2246.field_10179
                || block == class_2246.field_10560
                || block == class_2246.field_10615
                || block == class_2246.field_10379
                || block == class_2246.field_10008
                || path.endsWith("_button");
    }

    /**
     * Any class_2389 instance counts, as does any block whose path matches these glass names or
     * suffixes.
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
     * Any path with the stripped_ prefix qualifies, whatever the rest of the name.
     */
    private static boolean isStrippedWood(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.startsWith("stripped_");
    }

    private static boolean isWoodVegetationSource(class_2680 state) {
        return state.method_26164(class_3481.field_15471)
                || isWoodenPlank(state.method_26204())
                || isStrippedWood(state.method_26204());
    }

    /**
     * Any path ending in _planks, plus the single block field_40295.
     */
    private static boolean isWoodenPlank(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.endsWith("_planks")
                || block == class_2246.field_40295;
    }

    /**
     * An explicit allow-list: stairs whose path is not named here are not treated as wooden, and
     * so are not removed by the 0.75 stair rule.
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
                || path.equals("warped_stairs");
    }

    /**
     * Both solid concrete and powder paths qualify. This drives the 0.80 removal chance and the
     * migration candidate test.
     */
    private static boolean isConcrete(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        String path = id.method_12832();

        return path.endsWith("_concrete")
                || path.endsWith("_concrete_powder");
    }

    /**
     * field_10445 maps to the bare field_9989 default. The other three keep whatever properties
     * they share with their mossy target. A null result tells getConvertedState that no mossy form
     * exists.
     */
    private static class_2680 getMossyCobblestoneVariant(class_2680 state) {
        if (state.method_27852(class_2246.field_10445)) {
            return class_2246.field_9989.method_9564();
        }

        if (state.method_27852(class_2246.field_10596)) {
            return copySharedProperties(
                    state,
                    class_2246.field_10207.method_9564()
            );
        }

        if (state.method_27852(class_2246.field_10351)) {
            return copySharedProperties(
                    state,
                    class_2246.field_10405.method_9564()
            );
        }

        if (state.method_27852(class_2246.field_10625)) {
            return copySharedProperties(
                    state,
                    class_2246.field_9990.method_9564()
            );
        }

        return null;
    }

    /**
     * Walks the source's properties and copies each one the target also defines. Source-only
     * properties are dropped, and target-only properties keep their defaults.
     */
    private static class_2680 copySharedProperties(class_2680 source, class_2680 target) {
        class_2680 result = target;

        for (class_2769<?> property : source.method_28501()) {
            if (!result.method_28498(property)) continue;

            result = copyPropertyUnchecked(source, result, property);
        }

        return result;
    }

    /**
     * Raw types let a value of unknown type be copied. The value is read from the same property
     * object it is written to, so its type matches.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class_2680 copyPropertyUnchecked(
            class_2680 source,
            class_2680 target,
            class_2769 property
    ) {
        return (class_2680) target.method_11657(property, source.method_11654(property));
    }

}
