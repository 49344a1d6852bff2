/*
 * Rewrites the blocks of Past400k chunks, and of single propagated positions, by running each
 * state through Past400kBlockRules.transformNaturalBlock and then two follow-up passes. One pass
 * gives red sand support: a field_10534 over air or fluid gets field_10344 beneath it. The other
 * is a per-column climate pass that removes field_10477 blocks resting on bad support and places
 * new ones on the topmost block. Chunk-level methods edit section arrays directly through getState
 * and setState, which record each touched section in a boolean array that parallels the sections.
 * recalculateChangedSections must run after those edits so that method_12253 is called only on
 * edited sections. World-level methods write through setWorldBlockIfDifferent and act only in
 * ModDimensions.PAST400K_WORLD, while applyEnvironmentV3 pulls states from the overworld chunk at
 * the same position and ends by calling apply.
 */
package com.welnevel.world.past400k;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.past.Past10Modifier;
import com.welnevel.world.past.PastPropagationContext;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2493;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/**
 * Trasforma i chunk e i blocchi propagati della dimensione Past400k
 * applicando le regole naturali e climatiche.
 */
public final class Past400kModifier {
    /**
     * The class holds only static methods, and the private constructor keeps it from being
     * instantiated.
     */
    private Past400kModifier() {
    }

    // Applica le regole blocco per blocco, poi stabilizza la sabbia rossa e il clima.
    public static void apply(class_2818 past400kChunk) {
        class_2826[] sections = past400kChunk.method_12006();
        // One flag per section, indexed the same way; a flag is set whenever a block in that
        // section is rewritten, so the later recalculation touches only edited sections.
        boolean[] changedSections = new boolean[sections.length];

        int chunkStartX = past400kChunk.method_12004().method_8326();
        int chunkStartZ = past400kChunk.method_12004().method_8328();
        int minY = past400kChunk.method_31607();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];

            // Null sections hold nothing to transform. setState also ignores them, so none of the
            // helper passes ever creates a section.
            if (section == null) {
                continue;
            }

            // Sections are stacked from the chunk's minimum Y in steps of 16. With minY -64,
            // section index 5 starts at -64 + 5 * 16 = 16.
            int sectionStartY = minY + sectionIndex * 16;

            for (int y = 0; y < 16; y++) {
                int worldY = sectionStartY + y;

                for (int x = 0; x < 16; x++) {
                    int worldX = chunkStartX + x;

                    for (int z = 0; z < 16; z++) {
                        int worldZ = chunkStartZ + z;

                        class_2680 currentState = section.method_12254(x, y, z);
                        class_2680 transformedState = Past400kBlockRules.transformNaturalBlock(currentState, worldY);
                        // Transformed states always lose a true field_11522 value here. The
                        // climate pass below sets it back to true only on the block directly under
                        // a column's topmost field_10477.
                        transformedState = clearSnowyProperty(transformedState);

                        // Writes happen only on a real change, so unchanged blocks neither set the
                        // section flag nor trigger the method_12041 call.
                        if (!currentState.equals(transformedState)) {
                            // When the old state reports method_31709, method_12041 is invoked at
                            // its world position before the section is overwritten. The shared
                            // mutablePos avoids allocating a position per block.
                            if (currentState.method_31709()) {
                                mutablePos.method_10103(worldX, worldY, worldZ);
                                past400kChunk.method_12041(mutablePos);
                            }

                            section.method_16675(x, y, z, transformedState);
                            changedSections[sectionIndex] = true;
                        }
                    }
                }
            }
        }

        // All three follow-up helpers share changedSections, so the single recalculation below
        // also covers their edits.
        stabilizeUnsupportedRedSand(past400kChunk, sections, changedSections);
        finalizeClimateInternal(past400kChunk, sections, changedSections);
        recalculateChangedSections(sections, changedSections);
        // method_12008(true) is called unconditionally here, even if no block changed.
        // finalizeClimate and removeUnsupportedSnowLayers call it only when their count is
        // positive.
        past400kChunk.method_12008(true);
    }

    /**
     * Rebuilds each block of the Past400k chunk from the overworld chunk at the same chunk
     * coordinates. It uses both the raw overworld state and its
     * Past10Modifier.transformSyncedBlock result, then runs apply over the whole chunk. The
     * returned count covers only the writes of this first pass, not those made by apply.
     */
    public static int applyEnvironmentV3(class_3218 overworld, class_2818 past400kChunk) {
        class_2818 sourceChunk = overworld.method_8497(past400kChunk.method_12004().field_9181,
                past400kChunk.method_12004().field_9180);

        class_2826[] sections = past400kChunk.method_12006();
        boolean[] changedSections = new boolean[sections.length];

        int minY = past400kChunk.method_31607();
        int maxY = past400kChunk.method_31600();
        int chunkStartX = past400kChunk.method_12004().method_8326();
        int chunkStartZ = past400kChunk.method_12004().method_8328();
        int changedCount = 0;
        class_2338.class_2339 sourcePos = new class_2338.class_2339();

        // Visits every Y from minY up to, but excluding, maxY over the local 16x16 grid. Source
        // positions use world coordinates, while getState takes local X and Z.
        for (int y = minY; y < maxY; y++) {
            for (int x = 0; x < 16; x++) {
                int worldX = chunkStartX + x;
                for (int z = 0; z < 16; z++) {
                    int worldZ = chunkStartZ + z;
                    class_2680 currentState = getState(past400kChunk, sections, x, y, z);
                    sourcePos.method_10103(worldX, y, worldZ);
                    class_2680 presentState = sourceChunk.method_8320(sourcePos);
                    // naturalSourceState is what the Past10 rules make of the overworld block at
                    // the same position. It drives the field_10382 and field_10445/field_9989
                    // branches below, and the propagule check looks at both it and the raw state.
                    class_2680 naturalSourceState = Past10Modifier.transformSyncedBlock(overworld, sourcePos, presentState);
                    class_2680 targetState = currentState;
                    boolean sourceWasMangrovePropagule = presentState.method_27852(class_2246.field_37544)
                            || naturalSourceState.method_27852(class_2246.field_37544);
                    boolean removeProduce = currentState.method_27852(class_2246.field_37544)
                            || currentState.method_27852(class_2246.field_46283)
                            || currentState.method_27852(class_2246.field_46282)
                            || currentState.method_27852(class_2246.field_10147)
                            || currentState.method_27852(class_2246.field_10009)
                            || Past400kBlockRules.isFungus(currentState);

                    // The branches are tried in order and the first match wins. A current
                    // field_10382 whose natural source is field_10445 becomes field_10295 through
                    // the field_10382 branch and never reaches the last branch. When nothing
                    // matches, targetState stays currentState and nothing is written.
                    if (sourceWasMangrovePropagule) {
                        // Takes the overworld's raw state, not the chunk's current one, and
                        // transforms it with this Y. A field_37544 seen in the overworld, or
                        // produced by the Past10 transform, therefore overrides whatever the chunk
                        // holds.
                        targetState = Past400kBlockRules.transformNaturalBlock(presentState, y);
                    } else if (removeProduce) {
                        // Among the removeProduce states, field_37544 goes through
                        // transformNaturalBlock. Every other listed block, including anything
                        // isFungus accepts, becomes field_10124's default state.
                        targetState = currentState.method_27852(class_2246.field_37544)
                                ? Past400kBlockRules.transformNaturalBlock(currentState, y)
                                : class_2246.field_10124.method_9564();
                    } else if (Past400kBlockRules.isMarinePlant(currentState)) {
                        // Marine plants and, in the next branch, field_10382 or any ice state are
                        // all replaced by field_10295's default state.
                        targetState = class_2246.field_10295.method_9564();
                    } else if (currentState.method_27852(class_2246.field_10382) || Past400kBlockRules.isIce(currentState)) {
                        targetState = class_2246.field_10295.method_9564();
                    } else if (naturalSourceState.method_27852(class_2246.field_10382)
                            && (currentState.method_26215() || currentState.method_27852(class_2246.field_10477))) {
                        // field_10295 also fills empty (method_26215) or field_10477 positions
                        // when the Past10 view of the overworld shows field_10382 at the same
                        // spot.
                        targetState = class_2246.field_10295.method_9564();
                    } else if ((currentState.method_26215() || currentState.method_27852(class_2246.field_10477))
                            && (naturalSourceState.method_27852(class_2246.field_10445)
                            || naturalSourceState.method_27852(class_2246.field_9989))) {
                        // Only empty or field_10477 positions take the source state, and only when
                        // that state is field_10445 or field_9989, so blocks already present are
                        // kept.
                        targetState = naturalSourceState;
                    }

                    if (!currentState.equals(targetState)) {
                        setState(past400kChunk, sections, changedSections, x, y, z, targetState);
                        changedCount++;
                    }
                }
            }
        }

        // Sections flagged by this pass are recalculated before apply runs, because apply
        // allocates its own flag array and would not see these edits.
        recalculateChangedSections(sections, changedSections);
        apply(past400kChunk);
        return changedCount;
    }

    /**
     * Runs only the climate pass on the chunk, removal and then addition. It returns the total
     * number of writes, counting each placement and each field_11522 change separately.
     */
    public static int finalizeClimate(class_2818 past400kChunk) {
        class_2826[] sections = past400kChunk.method_12006();
        boolean[] changedSections = new boolean[sections.length];

        int changed = finalizeClimateInternal(past400kChunk, sections, changedSections);

        recalculateChangedSections(sections, changedSections);
        if (changed > 0) {
            past400kChunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Despite its name, this runs the full climate pass, so it also removes unsupported
     * field_10477 blocks before adding new ones.
     */
    public static int applySnowCoverage(class_2818 past400kChunk) {
        return finalizeClimate(past400kChunk);
    }

    /**
     * Public wrapper for the removal step alone. It owns its flag array and recalculation, and
     * calls method_12008(true) only if something was removed.
     */
    public static int removeUnsupportedSnowLayers(class_2818 past400kChunk) {
        class_2826[] sections = past400kChunk.method_12006();
        boolean[] changedSections = new boolean[sections.length];

        int removed = removeUnsupportedSnowLayers(past400kChunk, sections, changedSections);

        recalculateChangedSections(sections, changedSections);
        if (removed > 0) {
            past400kChunk.method_12008(true);
        }

        return removed;
    }

    private static int finalizeClimateInternal(
            class_2818 chunk,
            class_2826[] sections,
            boolean[] changedSections
    ) {
        // Removal runs before addition because addSkyExposedSnow stops at the first non-air block
        // of each column. An unsupported field_10477 left in place would end that column's scan
        // and prevent a new placement.
        int changed = removeUnsupportedSnowLayers(chunk, sections, changedSections);
        changed += addSkyExposedSnow(chunk, sections, changedSections);
        return changed;
    }

    private static int removeUnsupportedSnowLayers(
            class_2818 chunk,
            class_2826[] sections,
            boolean[] changedSections
    ) {
        int removed = 0;
        int minY = chunk.method_31607();
        int maxY = chunk.method_31600();

        // Starts one above minY so that worldY - 1 always lies in range; a field_10477 at minY is
        // never checked.
        for (int worldY = minY + 1; worldY < maxY; worldY++) {
            for (int localX = 0; localX < 16; localX++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    class_2680 currentState = getState(chunk, sections, localX, worldY, localZ);

                    if (!currentState.method_27852(class_2246.field_10477)) {
                        continue;
                    }

                    class_2680 supportState = getState(chunk, sections, localX, worldY - 1, localZ);
                    if (!canSupportSnow(supportState)) {
                        // Because Y ascends, a field_10477 replaced here already reads as
                        // field_10124 when the block above it is judged.
                        setState(chunk, sections, changedSections, localX, worldY, localZ, class_2246.field_10124.method_9564());
                        removed++;
                    }
                }
            }
        }

        return removed;
    }

    private static int addSkyExposedSnow(
            class_2818 chunk,
            class_2826[] sections,
            boolean[] changedSections
    ) {
        int changed = 0;
        int minY = chunk.method_31607();
        int maxY = chunk.method_31600();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                // Scans each column downward from the top, skipping states where method_26215
                // holds. The first other state decides the column, and the loop always breaks
                // there.
                for (int worldY = maxY - 1; worldY >= minY; worldY--) {
                    class_2680 surfaceState = getState(chunk, sections, localX, worldY, localZ);

                    if (surfaceState.method_26215()) {
                        continue;
                    }

                    if (surfaceState.method_27852(class_2246.field_10477)) {
                        // At minY there is nothing below, so field_10124's default state stands in
                        // as the support. It matters only if that state carries field_11522.
                        class_2680 supportState = worldY > minY
                                ? getState(chunk, sections, localX, worldY - 1, localZ)
                                : class_2246.field_10124.method_9564();

                        // The block under an existing topmost field_10477 gets field_11522 set to
                        // true if it has the property and the value is false. The column is then
                        // finished.
                        if (supportState.method_28498(class_2493.field_11522) && !supportState.method_11654(class_2493.field_11522)) {
                            setState(
                                    chunk,
                                    sections,
                                    changedSections,
                                    localX,
                                    worldY - 1,
                                    localZ,
                                    supportState.method_11657(class_2493.field_11522, true)
                            );
                            changed++;
                        }

                        break;
                    }

                    // A new field_10477 goes only on a surface that canSupportSnow accepts, and
                    // only while the position above is still below maxY.
                    if (canSupportSnow(surfaceState) && worldY + 1 < maxY) {
                        class_2680 aboveState = getState(chunk, sections, localX, worldY + 1, localZ);

                        if (aboveState.method_26215()) {
                            setState(chunk, sections, changedSections, localX, worldY + 1, localZ, class_2246.field_10477.method_9564());
                            changed++;

                            // A column can add two to the count: one for the placed field_10477
                            // and one for turning on field_11522 in the surface below it.
                            if (surfaceState.method_28498(class_2493.field_11522) && !surfaceState.method_11654(class_2493.field_11522)) {
                                setState(
                                        chunk,
                                        sections,
                                        changedSections,
                                        localX,
                                        worldY,
                                        localZ,
                                        surfaceState.method_11657(class_2493.field_11522, true)
                                );
                                changed++;
                            }
                        }
                    }

                    break;
                }
            }
        }

        return changed;
    }

    private static int stabilizeUnsupportedRedSand(
            class_2818 chunk,
            class_2826[] sections,
            boolean[] changedSections
    ) {
        int stabilized = 0;
        int minY = chunk.method_31607();
        int maxY = chunk.method_31600();

        // Scans from minY + 1 so the block below always exists. For each field_10534 whose lower
        // neighbour reports method_26215 or holds a non-empty fluid, that neighbour becomes
        // field_10344.
        for (int worldY = minY + 1; worldY < maxY; worldY++) {
            for (int localX = 0; localX < 16; localX++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    class_2680 currentState = getState(chunk, sections, localX, worldY, localZ);

                    if (!currentState.method_27852(class_2246.field_10534)) {
                        continue;
                    }

                    class_2680 belowState = getState(chunk, sections, localX, worldY - 1, localZ);

                    if (belowState.method_26215() || !belowState.method_26227().method_15769()) {
                        // The write lands below the current Y, which the ascending scan has
                        // already passed, so a placed field_10344 is not examined again in this
                        // call.
                        setState(chunk, sections, changedSections, localX, worldY - 1, localZ, class_2246.field_10344.method_9564());
                        stabilized++;
                    }
                }
            }
        }

        return stabilized;
    }

    /**
     * Handles a change copied into Past400k at pos. It transforms sourceState with pos's Y, clears
     * field_11522 and writes the result if it differs. It then fixes red sand support at pos and
     * just above, and refreshes the climate of the whole column at pos's X and Z. In any other
     * dimension the call returns with no effect.
     */
    public static void applyPropagatedChange(class_3218 past400kWorld, class_2338 pos, class_2680 sourceState) {
        if (!past400kWorld.method_27983().equals(ModDimensions.PAST400K_WORLD)) {
            return;
        }

        class_2680 transformedState = Past400kBlockRules.transformNaturalBlock(sourceState, pos.method_10264());
        transformedState = clearSnowyProperty(transformedState);
        setWorldBlockIfDifferent(past400kWorld, pos, transformedState);
        // Both pos and the block above are checked. The new state may itself be field_10534
        // needing support, or it may have removed the support of a field_10534 above it.
        stabilizeRedSandAround(past400kWorld, pos);
        refreshWorldColumnClimate(past400kWorld, pos.method_10263(), pos.method_10260());
    }

    /**
     * World-based counterpart of the chunk climate passes for one column, with each write going
     * through setWorldBlockIfDifferent.
     */
    private static void refreshWorldColumnClimate(class_3218 world, int x, int z) {
        int minY = world.method_31607();
        int maxY = world.method_31600();
        class_2338.class_2339 pos = new class_2338.class_2339();

        // The first pass runs upward: field_10382 becomes field_10295, and a field_10477 above a
        // state that canSupportSnow rejects becomes field_10124. Because it goes upward, a
        // replaced field_10382 already reads as field_10295 when the field_10477 above it is
        // judged.
        for (int y = minY; y < maxY; y++) {
            pos.method_10103(x, y, z);
            class_2680 currentState = world.method_8320(pos);

            if (currentState.method_27852(class_2246.field_10382)) {
                setWorldBlockIfDifferent(world, pos, class_2246.field_10295.method_9564());
                continue;
            }

            if (currentState.method_27852(class_2246.field_10477) && y > minY) {
                class_2680 belowState = world.method_8320(pos.method_10074());
                if (!canSupportSnow(belowState)) {
                    setWorldBlockIfDifferent(world, pos, class_2246.field_10124.method_9564());
                }
            }
        }

        // The second pass mirrors addSkyExposedSnow. It finds the topmost non-air state, then
        // either sets field_11522 under an existing field_10477 or places field_10477 above a
        // supporting surface and sets field_11522 on that surface.
        for (int y = maxY - 1; y >= minY; y--) {
            pos.method_10103(x, y, z);
            class_2680 surfaceState = world.method_8320(pos);

            if (surfaceState.method_26215()) {
                continue;
            }

            if (surfaceState.method_27852(class_2246.field_10477)) {
                class_2338 supportPos = pos.method_10074();
                class_2680 supportState = world.method_8320(supportPos);
                if (supportState.method_28498(class_2493.field_11522) && !supportState.method_11654(class_2493.field_11522)) {
                    setWorldBlockIfDifferent(world, supportPos, supportState.method_11657(class_2493.field_11522, true));
                }
                break;
            }

            if (canSupportSnow(surfaceState) && y + 1 < maxY) {
                class_2338 abovePos = pos.method_10084();
                if (world.method_8320(abovePos).method_26215()) {
                    setWorldBlockIfDifferent(world, abovePos, class_2246.field_10477.method_9564());
                    if (surfaceState.method_28498(class_2493.field_11522) && !surfaceState.method_11654(class_2493.field_11522)) {
                        setWorldBlockIfDifferent(world, pos, surfaceState.method_11657(class_2493.field_11522, true));
                    }
                }
            }
            break;
        }
    }

    public static void stabilizeRedSandAround(class_3218 world, class_2338 changedPos) {
        if (!world.method_27983().equals(ModDimensions.PAST400K_WORLD)) {
            return;
        }

        // Does nothing outside PAST400K_WORLD; otherwise it checks changedPos and the position
        // directly above it.
        ensureRedSandSupport(world, changedPos);
        ensureRedSandSupport(world, changedPos.method_10084());
    }

    private static void ensureRedSandSupport(class_3218 world, class_2338 redSandPos) {
        // Nothing is done at or below minY, where no support position exists, or when the state is
        // not field_10534.
        if (redSandPos.method_10264() <= world.method_31607() || !world.method_8320(redSandPos).method_27852(class_2246.field_10534)) {
            return;
        }

        class_2338 supportPos = redSandPos.method_10074();
        class_2680 supportState = world.method_8320(supportPos);
        if (supportState.method_26215() || !supportState.method_26227().method_15769()) {
            // A support that reports method_26215 or holds a non-empty fluid becomes field_10344.
            // This write runs inside PastPropagationContext.runPropagation, unlike the other world
            // writes here.
            PastPropagationContext.runPropagation(() -> setWorldBlockIfDifferent(world, supportPos, class_2246.field_10344.method_9564()));
        }
    }

    /**
     * Skips the write when the state already equals the current one, so unchanged positions cause
     * no world update. Otherwise it calls method_8652 with flags 3.
     */
    private static void setWorldBlockIfDifferent(class_3218 world, class_2338 pos, class_2680 state) {
        if (world.method_8320(pos).equals(state)) {
            return;
        }

        world.method_8652(pos, state, 3);
    }

    /**
     * Returns the same state when field_11522 is absent or already false, and otherwise the state
     * with it set to false.
     */
    private static class_2680 clearSnowyProperty(class_2680 state) {
        if (state.method_28498(class_2493.field_11522) && state.method_11654(class_2493.field_11522)) {
            return state.method_11657(class_2493.field_11522, false);
        }

        return state;
    }

    /**
     * A state supports field_10477 only if it is not method_26215 and holds no fluid. It must also
     * not be snow or ice per Past400kBlockRules, must be outside the class_3481.field_15503 tag,
     * and must not be terrestrial vegetation.
     */
    private static boolean canSupportSnow(class_2680 state) {
        if (state.method_26215() || !state.method_26227().method_15769()) {
            return false;
        }

        if (Past400kBlockRules.isSnow(state) || Past400kBlockRules.isIce(state)) {
            return false;
        }

        return !state.method_26164(class_3481.field_15503) && !Past400kBlockRules.isTerrestrialVegetation(state);
    }

    /**
     * Calls method_12253 only on sections that are both flagged and non-null. The flag array must
     * have the same length as sections.
     */
    private static void recalculateChangedSections(
            class_2826[] sections,
            boolean[] changedSections
    ) {
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            if (changedSections[sectionIndex] && sections[sectionIndex] != null) {
                sections[sectionIndex].method_12253();
            }
        }
    }

    private static class_2680 getState(
            class_2818 chunk,
            class_2826[] sections,
            int localX,
            int worldY,
            int localZ
    ) {
        // method_31602 maps world Y to a section index. Out-of-range indexes and null sections
        // read as field_10124's default state, so callers can look one block past the height range
        // without bounds checks of their own.
        int sectionIndex = chunk.method_31602(worldY);

        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return class_2246.field_10124.method_9564();
        }

        class_2826 section = sections[sectionIndex];

        if (section == null) {
            return class_2246.field_10124.method_9564();
        }

        // worldY & 15 gives the Y inside the section and also works for negative heights: -61 & 15
        // is 3, because -61 = -64 + 3.
        return section.method_12254(localX, worldY & 15, localZ);
    }

    private static void setState(
            class_2818 chunk,
            class_2826[] sections,
            boolean[] changedSections,
            int localX,
            int worldY,
            int localZ,
            class_2680 state
    ) {
        // Writes outside the section range or into a null section are dropped and leave
        // changedSections unchanged.
        int sectionIndex = chunk.method_31602(worldY);

        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return;
        }

        class_2826 section = sections[sectionIndex];

        if (section == null) {
            return;
        }

        section.method_16675(localX, worldY & 15, localZ, state);
        changedSections[sectionIndex] = true;
    }
}
