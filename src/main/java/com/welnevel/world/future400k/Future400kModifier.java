/*
 * Rewrites the blocks of a class_2818 chunk around two fixed heights, Y 62 and Y 52. Column passes
 * and section-by-section scans replace chosen block states with the default state of
 * class_2246.field_10124 or field_10219, unset two boolean properties, and count each change.
 * apply runs the full sequence once and prints the counts; applySurfaceMigration and
 * applyWaterloggedDrainageMigration run subsets and mark the chunk only when something changed.
 * transformSyncedBlock maps a single state with the same predicates and touches no chunk. The
 * class holds no mutable state, and each helper makes its own position object.
 */
package com.welnevel.world.future400k;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2493;
import net.minecraft.class_2544;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3612;

/**
 * Static-only holder; the private constructor below stops instances from being created.
 */
public final class Future400kModifier {
    /**
     * Y level whose state decides whether apply processes a column at all; the drain loop and the
     * grass loop in apply both start here and walk downward.
     */
    private static final int ORIGINAL_WATER_SURFACE = 62;
    /**
     * Exclusive lower bound of apply's column loops, so they visit Y 62 down to Y 53, which is ten
     * layers. It is also the strict threshold for the above-level passes and for
     * transformSyncedBlock, which act from Y 53 upward.
     */
    private static final int NEW_WATER_SURFACE = 52;

    private Future400kModifier() {
    }

    /**
     * Full one-shot pass. Per column it first strips blocks from Y 62 downward, then places
     * field_10219 on the topmost qualifying block in the same band. It then runs every chunk-wide
     * helper in a fixed order and marks the chunk with method_12008(true).
     */
    public static void apply(class_2818 chunk) {
        // World X and Z of the chunk's first column, taken from method_12004; each column adds a
        // local offset of 0 to 15.
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();

        // Reused for every lookup in the two column loops; each use resets all three coordinates
        // with method_10103 before reading or writing.
        class_2338.class_2339 pos = new class_2338.class_2339();

        int removedSeaBlocks = 0;
        int grassBlocksCreated = 0;

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = chunkStartX + localX;
                int worldZ = chunkStartZ + localZ;

                pos.method_10103(worldX, ORIGINAL_WATER_SURFACE, worldZ);

                class_2680 originalSurface = chunk.method_8320(pos);

                // A column is skipped entirely unless its Y 62 state passes method_39360 for
                // class_3612.field_15910 on its method_26227 result. Columns that fail here get
                // neither the drain loop nor the grass loop.
                if (!originalSurface.method_26227().method_39360(class_3612.field_15910)) {
                    continue;
                }

                // Walks down from Y 62 and stops at the first state that fails the same check.
                // Worked example: if the check holds at Y 62 to 58 and fails at 57, only those
                // five layers are changed.
                for (int y = ORIGINAL_WATER_SURFACE; y > NEW_WATER_SURFACE; y--) {
                    pos.method_10103(worldX, y, worldZ);

                    class_2680 currentState = chunk.method_8320(pos);

                    if (!currentState.method_26227().method_39360(class_3612.field_15910)) {
                        break;
                    }

                    // A state accepted by isDrainableWaterloggedStructure keeps its block and has
                    // only field_12508 turned off. Any other passing state is replaced outright by
                    // field_10124's default state. Both outcomes count as removed sea blocks.
                    class_2680 drainedState = removeWaterloggingIfRequired(currentState);

                    if (!drainedState.equals(currentState)) {
                        chunk.method_12010(pos, drainedState, false);
                        removedSeaBlocks++;
                    } else {
                        chunk.method_12010(pos, class_2246.field_10124.method_9564(), false);
                        removedSeaBlocks++;
                    }
                }

                // Second scan over the same ten layers, run after draining. It picks the topmost
                // state that method_26215 rejects and for which method_15769 returns true, and
                // makes at most one change per column.
                for (int y = ORIGINAL_WATER_SURFACE; y > NEW_WATER_SURFACE; y--) {
                    pos.method_10103(worldX, y, worldZ);

                    class_2680 surfaceBlock = chunk.method_8320(pos);

                    // States for which method_26215 is true are passed over, so the scan keeps
                    // descending through blocks cleared by the loop above.
                    if (surfaceBlock.method_26215()) {
                        continue;
                    }

                    // States whose method_26227 result fails method_15769 are also passed over
                    // rather than ending the scan.
                    if (!surfaceBlock.method_26227().method_15769()) {
                        continue;
                    }

                    // Meeting field_10102 or field_10534 ends the scan with no change, so nothing
                    // below it in this column is converted.
                    if (surfaceBlock.method_27852(class_2246.field_10102)
                            || surfaceBlock.method_27852(class_2246.field_10534)) {
                        break;
                    }

                    // Only the nine states listed in shouldBecomeGrass become field_10219.
                    if (shouldBecomeGrass(surfaceBlock)) {
                        class_2680 grassBlock = class_2246.field_10219.method_9564();
                        chunk.method_12010(pos, grassBlock, false);
                        grassBlocksCreated++;
                    }

                    // Any other accepted state also ends the scan, so a block that is not in the
                    // list shields everything under it.
                    break;
                }
            }
        }

        // The chunk-wide passes run after the column loops. removeWaterAndKelpAboveSeaLevel
        // reaches heights above Y 62 that the columns never visit, and it also covers columns that
        // failed the Y 62 check. Both drainage passes add to the same removedSeaBlocks counter.
        removedSeaBlocks += removeWaterAndKelpAboveSeaLevel(chunk);
        removedSeaBlocks += drainWaterloggedStructuresAboveSeaLevel(chunk);
        int removedCropBlocks = removeCrops(chunk);
        int removedBellBlocks = removeBells(chunk);
        int removedBeeHomes = removeBeeHomes(chunk);
        // Runs after the column pass, so a field_10194 or field_10362 block missed by
        // shouldBecomeGrass still becomes field_10219 here, at any height.
        int convertedSoilBlocks = convertSoilToGrass(chunk);
        int removedIceBlocks = removeIce(chunk);
        // Runs last, so it also sees any field_10219 states placed by the steps above.
        int fixedSnowyBlocks = clearSnowyBlockStates(chunk);

        // Marked unconditionally, even when every counter is zero, unlike the two migration
        // methods below.
        chunk.method_12008(true);

        // Prints the chunk coordinates field_9181 and field_9180 followed by every counter, on one
        // line per call.
        System.out.println("[WelneVel] Future400k modificato chunk "
                + chunk.method_12004().field_9181 + ", "
                + chunk.method_12004().field_9180
                + " | Blocchi marini rimossi: " + removedSeaBlocks
                + " | Erba creata: " + grassBlocksCreated
                + " | Coltivazioni rimosse: " + removedCropBlocks
                + " | Campane rimosse: " + removedBellBlocks
                + " | Alveari rimossi: " + removedBeeHomes
                + " | Terreni convertiti: " + convertedSoilBlocks
                + " | Ghiaccio/neve rimossi: " + removedIceBlocks
                + " | Texture innevate corrette: " + fixedSnowyBlocks);
    }

    /**
     * Lighter pass that returns the total number of changed blocks. It clears blocks from
     * isRemovedSeaBlock above Y 52, converts soil, copies field_10194 positions from the live
     * overworld chunk as field_10219, and removes bells and bee homes. It does no column draining,
     * no waterlogging drain, no crop or ice removal and no snowy fix.
     */
    public static int applySurfaceMigration(class_3218 overworld, class_2818 chunk) {
        int changedBlocks = removeWaterAndKelpAboveSeaLevel(chunk);
        changedBlocks += convertSoilToGrass(chunk);
        // Runs after convertSoilToGrass, so it only adds positions that the local conversion did
        // not already turn into field_10219.
        changedBlocks += restorePresentPathsAsGrass(overworld, chunk);
        changedBlocks += removeBells(chunk);
        changedBlocks += removeBeeHomes(chunk);

        // The chunk is marked only when at least one block changed, so an untouched chunk stays
        // unmarked.
        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * Compares the future chunk with the chunk at the same chunk coordinates in overworld.
     * Wherever the overworld section holds field_10194 at a local position, the same position in
     * the future chunk becomes field_10219's default state. Sections are paired by array index
     * only, and no world Y is computed.
     */
    private static int restorePresentPathsAsGrass(class_3218 overworld, class_2818 futureChunk) {
        class_2818 presentChunk = overworld.method_8497(
                futureChunk.method_12004().field_9181,
                futureChunk.method_12004().field_9180
        );

        class_2826[] sourceSections = presentChunk.method_12006();
        class_2826[] destinationSections = futureChunk.method_12006();
        // Using the shorter length keeps the index valid in both arrays if their counts differ.
        int sectionCount = Math.min(sourceSections.length, destinationSections.length);
        int restoredPaths = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 sourceSection = sourceSections[sectionIndex];
            class_2826 destinationSection = destinationSections[sectionIndex];

            // A null entry on either side skips that index.
            if (sourceSection == null || destinationSection == null) {
                continue;
            }

            // The overworld section is skipped when method_19523 with a field_10194 predicate
            // returns false, which avoids the 4096-cell scan.
            if (!sourceSection.method_19523(state -> state.method_27852(class_2246.field_10194))) {
                continue;
            }

            boolean sectionChanged = false;

            // Each of the 16 by 16 by 16 local positions is checked; the coordinates are local to
            // the section, so X and Z need no chunk offset.
            for (int localY = 0; localY < 16; localY++) {
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        if (!sourceSection.method_12254(localX, localY, localZ).method_27852(class_2246.field_10194)) {
                            continue;
                        }

                        class_2680 currentState = destinationSection.method_12254(localX, localY, localZ);
                        class_2680 grass = class_2246.field_10219.method_9564();

                        // Positions already equal to field_10219's default state are neither
                        // written nor counted.
                        if (!currentState.equals(grass)) {
                            destinationSection.method_16675(localX, localY, localZ, grass);
                            sectionChanged = true;
                            restoredPaths++;
                        }
                    }
                }
            }

            // method_12253 is called once per section, and only for sections that received at
            // least one write.
            if (sectionChanged) {
                destinationSection.method_12253();
            }
        }

        return restoredPaths;
    }

    /**
     * Drainage-only subset. It clears blocks from isRemovedSeaBlock and turns off field_12508 on
     * drainable states from Y 53 up, then marks the chunk only if something changed.
     */
    public static int applyWaterloggedDrainageMigration(class_2818 chunk) {
        int changedBlocks = removeWaterAndKelpAboveSeaLevel(chunk);
        changedBlocks += drainWaterloggedStructuresAboveSeaLevel(chunk);

        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * Maps one state to its replacement; the first matching rule wins. Above Y 52 it drains, then
     * clears isRemovedSeaBlock states. At any height it clears ice, field_16332, bee homes and
     * crops, turns field_10194 and field_10362 into field_10219, and otherwise clears field_11522.
     */
    public static class_2680 transformSyncedBlock(class_2338 pos, class_2680 overworldState) {
        // The comparison is strict: at Y 52 a state from isRemovedSeaBlock is not cleared and
        // falls through to the later rules, while at Y 53 it becomes field_10124's default state.
        if (pos.method_10264() > NEW_WATER_SURFACE) {
            class_2680 drainedState = removeWaterloggingIfRequired(overworldState);

            // A drained state is returned directly, so a drainable state never reaches the later
            // rules.
            if (!drainedState.equals(overworldState)) {
                return drainedState;
            }

            if (isRemovedSeaBlock(overworldState)) {
                return class_2246.field_10124.method_9564();
            }
        }

        if (isIce(overworldState)) {
            return class_2246.field_10124.method_9564();
        }

        if (overworldState.method_27852(class_2246.field_16332)) {
            return class_2246.field_10124.method_9564();
        }

        if (isBeeHome(overworldState)) {
            return class_2246.field_10124.method_9564();
        }

        if (isCropPlant(overworldState)) {
            return class_2246.field_10124.method_9564();
        }

        // These two blocks always come back as a fresh field_10219 default state, so any
        // properties they carried are dropped.
        if (overworldState.method_27852(class_2246.field_10194)
                || overworldState.method_27852(class_2246.field_10362)) {
            return class_2246.field_10219.method_9564();
        }

        // Fallback for every state no rule above matched; the state comes back unchanged unless
        // field_11522 was true.
        return removeSnowyProperty(overworldState);
    }

    /**
     * Returns a copy with field_11522 set to false only when the state has that property and it is
     * true; otherwise it returns the argument itself, so callers can detect a change with equals.
     */
    private static class_2680 removeSnowyProperty(class_2680 state) {
        if (state.method_28498(class_2493.field_11522) && state.method_11654(class_2493.field_11522)) {
            return state.method_11657(class_2493.field_11522, false);
        }

        return state;
    }

    /**
     * Nine block types that apply's grass loop replaces with field_10219.
     */
    private static boolean shouldBecomeGrass(class_2680 state) {
        return state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_28685)
                || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402)
                || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_10460)
                || state.method_27852(class_2246.field_37576)
                || state.method_27852(class_2246.field_37547);
    }

    /**
     * Replaces every state matched by isRemovedSeaBlock with field_10124's default state, in all
     * 256 columns. Y runs from the higher of 53 and method_31607 up to method_31600, exclusive.
     * Example: with method_31607 at -64 the scan starts at 53; if it were 60, it would start at
     * 60.
     */
    private static int removeWaterAndKelpAboveSeaLevel(class_2818 chunk) {
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();

        int minimumY = Math.max(NEW_WATER_SURFACE + 1, chunk.method_31607());
        int maximumY = chunk.method_31600();

        class_2338.class_2339 pos = new class_2338.class_2339();

        int removedBlocks = 0;

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldX = chunkStartX + localX;
                int worldZ = chunkStartZ + localZ;

                for (int y = minimumY; y < maximumY; y++) {
                    pos.method_10103(worldX, y, worldZ);

                    class_2680 state = chunk.method_8320(pos);

                    if (isRemovedSeaBlock(state)) {
                        chunk.method_12010(pos, class_2246.field_10124.method_9564(), false);
                        removedBlocks++;
                    }
                }
            }
        }

        return removedBlocks;
    }

    /**
     * Turns field_12508 off on drainable states above Y 52, working directly on the sections.
     * Sections that are null, that report method_38292 true, or for which method_19523 rejects the
     * predicate are skipped without a scan.
     */
    private static int drainWaterloggedStructuresAboveSeaLevel(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int bottomY = chunk.method_31607();

        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];

            if (section == null || section.method_38292()) {
                continue;
            }

            if (!section.method_19523(Future400kModifier::isDrainableWaterloggedStructure)) {
                continue;
            }

            // World Y of the section's first layer. Example: with bottomY -64 and index 7 it is
            // 48, so localY 0 to 4 (Y 48 to 52) are skipped and localY 5 to 15 (Y 53 to 63) are
            // drained.
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;

                if (worldY <= NEW_WATER_SURFACE) {
                    continue;
                }

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        class_2680 drainedState = removeWaterloggingIfRequired(state);

                        if (!drainedState.equals(state)) {
                            section.method_16675(localX, localY, localZ, drainedState);
                            sectionChanged = true;
                            changedBlocks++;
                        }
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        return changedBlocks;
    }

    /**
     * The identity is kept when the state is not drainable, so callers' equals checks fail and
     * nothing is written.
     */
    private static class_2680 removeWaterloggingIfRequired(class_2680 state) {
        if (!isDrainableWaterloggedStructure(state)) {
            return state;
        }

        return state.method_11657(class_2741.field_12508, false);
    }

    /**
     * The state must carry field_12508 set to true, and its block must be a class_2544 instance or
     * exactly field_10089 or field_10596.
     */
    private static boolean isDrainableWaterloggedStructure(class_2680 state) {
        if (!state.method_28498(class_2741.field_12508) || !state.method_11654(class_2741.field_12508)) {
            return false;
        }

        return state.method_26204() instanceof class_2544
                || state.method_27852(class_2246.field_10089)
                || state.method_27852(class_2246.field_10596);
    }

    /**
     * Replaces each state from isCropPlant with field_10124's default state at every height.
     * Sections that are null or report method_38292 true are skipped, and no method_19523
     * prefilter is used, so every remaining section is scanned in full.
     */
    private static int removeCrops(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int removedCropBlocks = 0;

        for (class_2826 section : sections) {
            if (section == null) {
                continue;
            }

            if (section.method_38292()) {
                continue;
            }

            for (int localX = 0; localX < 16; localX++) {
                for (int localY = 0; localY < 16; localY++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (isCropPlant(state)) {
                            section.method_16675(localX, localY, localZ, class_2246.field_10124.method_9564());
                            removedCropBlocks++;
                        }
                    }
                }
            }
        }

        return removedCropBlocks;
    }

    /**
     * Two block types treated as bee homes, both here and in transformSyncedBlock.
     */
    private static boolean isBeeHome(class_2680 state) {
        return state.method_27852(class_2246.field_20421)
                || state.method_27852(class_2246.field_20422);
    }

    /**
     * Removes bee homes at every height. The world position is rebuilt from the chunk start, the
     * section's base Y and the local offsets so that method_12041 can be called on the chunk
     * before the section cell is replaced.
     */
    private static int removeBeeHomes(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();

        class_2338.class_2339 pos = new class_2338.class_2339();
        int removedBeeHomes = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];

            if (section == null || section.method_38292()) {
                continue;
            }

            if (!section.method_19523(Future400kModifier::isBeeHome)) {
                continue;
            }

            // Same section-to-Y mapping as the drainage pass: bottomY plus 16 per index.
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (isBeeHome(state)) {
                            pos.method_10103(
                                    chunkStartX + localX,
                                    sectionStartY + localY,
                                    chunkStartZ + localZ
                            );

                            // method_12041 is called before the section write, with the absolute
                            // position rather than the local one.
                            chunk.method_12041(pos);
                            section.method_16675(localX, localY, localZ, class_2246.field_10124.method_9564());
                            sectionChanged = true;
                            removedBeeHomes++;
                        }
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        return removedBeeHomes;
    }

    /**
     * Same structure as removeBeeHomes but for field_16332. It prefilters with method_19523, calls
     * method_12041 at the world position, then sets field_10124's default state and calls
     * method_12253 on changed sections.
     */
    private static int removeBells(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int bottomY = chunk.method_31607();

        class_2338.class_2339 pos = new class_2338.class_2339();
        int removedBells = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];

            if (section == null) {
                continue;
            }

            if (section.method_38292()) {
                continue;
            }

            if (!section.method_19523(candidate -> candidate.method_27852(class_2246.field_16332))) {
                continue;
            }

            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (state.method_27852(class_2246.field_16332)) {
                            pos.method_10103(
                                    chunkStartX + localX,
                                    sectionStartY + localY,
                                    chunkStartZ + localZ
                            );

                            // Called with the position built just above, before the cell is
                            // cleared.
                            chunk.method_12041(pos);

                            section.method_16675(
                                    localX,
                                    localY,
                                    localZ,
                                    class_2246.field_10124.method_9564()
                            );

                            sectionChanged = true;
                            removedBells++;
                        }
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        return removedBells;
    }

    /**
     * Replaces field_10194 and field_10362 with field_10219's default state at every height in
     * each non-null section whose method_38292 returns false.
     */
    private static int convertSoilToGrass(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int convertedBlocks = 0;

        for (class_2826 section : sections) {
            if (section == null) {
                continue;
            }

            if (section.method_38292()) {
                continue;
            }

            for (int localX = 0; localX < 16; localX++) {
                for (int localY = 0; localY < 16; localY++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (state.method_27852(class_2246.field_10194)
                                || state.method_27852(class_2246.field_10362)) {
                            section.method_16675(localX, localY, localZ, class_2246.field_10219.method_9564());
                            convertedBlocks++;
                        }
                    }
                }
            }
        }

        return convertedBlocks;
    }

    /**
     * Thirteen block types removed as crops, both by removeCrops and by transformSyncedBlock.
     */
    private static boolean isCropPlant(class_2680 state) {
        return state.method_27852(class_2246.field_10293)
                || state.method_27852(class_2246.field_10609)
                || state.method_27852(class_2246.field_10247)
                || state.method_27852(class_2246.field_10341)
                || state.method_27852(class_2246.field_46286)
                || state.method_27852(class_2246.field_46284)
                || state.method_27852(class_2246.field_46287)
                || state.method_27852(class_2246.field_46285)
                || state.method_27852(class_2246.field_9974)
                || state.method_27852(class_2246.field_16999)
                || state.method_27852(class_2246.field_10302)
                || state.method_27852(class_2246.field_42749)
                || state.method_27852(class_2246.field_43228);
    }

    /**
     * Six block types cleared by the above-level pass, by transformSyncedBlock and in apply's
     * drain loop.
     */
    private static boolean isRemovedSeaBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10382)
                || state.method_27852(class_2246.field_9993)
                || state.method_27852(class_2246.field_10463)
                || state.method_27852(class_2246.field_10376)
                || state.method_27852(class_2246.field_10238)
                || state.method_27852(class_2246.field_10422);
    }

    /**
     * Replaces each state from isIce with field_10124's default state at any height, scanning
     * every non-null section whose method_38292 returns false.
     */
    private static int removeIce(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int removedIceBlocks = 0;

        for (class_2826 section : sections) {
            if (section == null) {
                continue;
            }

            if (section.method_38292()) {
                continue;
            }

            for (int localX = 0; localX < 16; localX++) {
                for (int localY = 0; localY < 16; localY++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);

                        if (isIce(state)) {
                            section.method_16675(localX, localY, localZ, class_2246.field_10124.method_9564());
                            removedIceBlocks++;
                        }
                    }
                }
            }
        }

        return removedIceBlocks;
    }

    /**
     * Applies removeSnowyProperty to every cell in the qualifying sections and writes back only
     * those that changed, calling method_12253 once per changed section.
     */
    private static int clearSnowyBlockStates(class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int fixedBlocks = 0;

        for (class_2826 section : sections) {
            if (section == null) {
                continue;
            }

            if (section.method_38292()) {
                continue;
            }

            boolean sectionChanged = false;

            for (int localX = 0; localX < 16; localX++) {
                for (int localY = 0; localY < 16; localY++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 state = section.method_12254(localX, localY, localZ);
                        class_2680 correctedState = removeSnowyProperty(state);

                        if (!correctedState.equals(state)) {
                            section.method_16675(localX, localY, localZ, correctedState);
                            sectionChanged = true;
                            fixedBlocks++;
                        }
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        return fixedBlocks;
    }

    /**
     * Eight block types cleared as ice by removeIce and by transformSyncedBlock.
     */
    private static boolean isIce(class_2680 state) {
        return state.method_27852(class_2246.field_10295)
                || state.method_27852(class_2246.field_10225)
                || state.method_27852(class_2246.field_10384)
                || state.method_27852(class_2246.field_10110)
                || state.method_27852(class_2246.field_10477)
                || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_27879)
                || state.method_27852(class_2246.field_10588);
    }
}
