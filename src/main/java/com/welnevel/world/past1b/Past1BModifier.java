/*
 * Rebuilds the Past1B destination chunk from the original chunk at the same position. apply maps
 * every block through Past1BBlockRules.transformNaturalBlock and removeSnowyProperty, using states
 * recorded by PlayerModificationState in place of the original's current block where they exist.
 * normalizeTerrainSurface then swaps dirt and grass depending on what lies above, and forces grass
 * at y 99 or lower to dirt. normalizeExistingUnderwaterGrass, migrateGrassThresholdTo99 and
 * migrateSeaLevelFrom120To100 bring already built chunks in line with these rules: grass at or
 * below 99, grass at exactly 100, and water from y 101 to PREVIOUS_SEA_LEVEL.
 * applyPropagatedChange pushes one natural change into the live destination world. The chunk
 * passes write straight into sections, refresh each touched section once, and flag the chunk for
 * saving only when something changed.
 */
package com.welnevel.world.past1b;

public final class Past1BModifier {

    /**
     * migrateGrassThresholdTo99 restores grass at exactly this height, and
     * migrateSeaLevelFrom120To100 rewrites water only above it. In apply, empty original sections
     * are skipped only when they start above this height.
     */
    private static final int SEA_LEVEL = 100;

    // Fino a questa quota inclusa l'erba diventa dirt.
    private static final int GRASS_TO_DIRT_MAX_Y = 99;
    /**
     * Inclusive upper bound of the band (SEA_LEVEL, PREVIOUS_SEA_LEVEL] that
     * migrateSeaLevelFrom120To100 scans for leftover water; with 100 and 120 that is y 101 to 120.
     */
    private static final int PREVIOUS_SEA_LEVEL = 120;

    private Past1BModifier() {
    }

    public static void apply(net.minecraft.class_3218 originalWorld,
                             net.minecraft.class_2818 originalChunk,
                             net.minecraft.class_2818 destinationChunk) {
        // Both chunks must sit at the same chunk position, otherwise an IllegalArgumentException
        // is thrown before anything is written.
        if (!originalChunk.method_12004().equals(destinationChunk.method_12004())) {
            throw new IllegalArgumentException("I chunk sorgente e Past1B non coincidono: "
                    + originalChunk.method_12004() + " / " + destinationChunk.method_12004());
        }

        net.minecraft.class_2826[] originalSections = originalChunk.method_12006();
        net.minecraft.class_2826[] destinationSections = destinationChunk.method_12006();
        // Section indexes beyond the shorter array have no counterpart and are left untouched in
        // both passes.
        int sharedSectionCount = Math.min(originalSections.length, destinationSections.length);
        int chunkStartX = originalChunk.method_12004().method_8326();
        int chunkStartZ = originalChunk.method_12004().method_8328();
        int minSectionY = originalChunk.method_31607();
        net.minecraft.class_2338.class_2339 mutablePos = new net.minecraft.class_2338.class_2339();

        // Map from packed positions (method_10063) to states recorded for this chunk. A recorded
        // state overrides what the original chunk now holds there, which is why every lookup below
        // goes through getOrDefault.
        java.util.Map<Long, net.minecraft.class_2680> originalStates =
                com.welnevel.world.past.PlayerModificationState.get(originalWorld)
                        .getChunkModifications(originalChunk.method_12004());

        boolean changed = false;

        // First pass: copies the transformed natural block into every differing destination block
        // of sections that exist in both chunks.
        for (int sectionY = 0; sectionY < sharedSectionCount; sectionY++) {
            net.minecraft.class_2826 originalSection = originalSections[sectionY];
            net.minecraft.class_2826 destinationSection = destinationSections[sectionY];
            if (originalSection == null || destinationSection == null) continue;

            // Each section spans 16 heights. With a bottom of -64, index 10 starts at -64 + 10 *
            // 16 = 96 and covers 96 to 111.
            int sectionMinY = minSectionY + sectionY * 16;
            // Sopra il livello del mare le sezioni vuote dell'originale si saltano.
            if (sectionMinY > SEA_LEVEL && originalSection.method_38292()) continue;

            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        int worldZ = chunkStartZ + localZ;
                        net.minecraft.class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                        mutablePos.method_10103(worldX, worldY, worldZ);
                        // A recorded state wins; with none, the original chunk's current block
                        // stands in as the natural one.
                        net.minecraft.class_2680 naturalOriginal =
                                originalStates.getOrDefault(mutablePos.method_10063(), originalState);
                        net.minecraft.class_2680 transformedState = removeSnowyProperty(
                                com.welnevel.world.past1b.Past1BBlockRules.transformNaturalBlock(naturalOriginal, worldY));
                        net.minecraft.class_2680 existingState = destinationSection.method_12254(localX, localY, localZ);
                        // Equal states are skipped, so block entities and section data stay
                        // untouched where nothing would change.
                        if (existingState.equals(transformedState)) continue;

                        // The destination's block entity at this position is removed before the
                        // section write, because that write only replaces the stored state.
                        if (existingState.method_31709()) {
                            destinationChunk.method_12041(mutablePos);
                        }

                        destinationSection.method_16675(localX, localY, localZ, transformedState);
                        sectionChanged = true;
                        changed = true;
                    }
                }
            }

            // Refreshed once per touched section, after all its writes rather than after each
            // block.
            if (sectionChanged) {
                destinationSection.method_12253();
            }
        }

        // Must run after the copy pass: coverage is judged from the destination blocks just
        // written. Its result is OR-ed in so either pass can trigger the save flag.
        changed |= normalizeTerrainSurface(originalWorld, originalChunk, destinationChunk, originalSections,
                destinationSections, sharedSectionCount, minSectionY, chunkStartX, chunkStartZ, originalStates);

        if (changed) {
            destinationChunk.method_12008(true);
        }
    }

    /**
     * Picks a target state per block in three cases: a natural original of field_10194 becomes
     * dirt; current dirt with nothing on top becomes grass; current grass that is covered becomes
     * dirt. Any grass result at y 99 or lower is then forced to dirt. For example, uncovered dirt
     * at y 95 first aims for grass, the height rule turns the target back to dirt, and that equals
     * the current state, so nothing is written. Returns whether any block was written.
     */
    private static boolean normalizeTerrainSurface(net.minecraft.class_3218 originalWorld,
                                                   net.minecraft.class_2818 originalChunk,
                                                   net.minecraft.class_2818 destinationChunk,
                                                   net.minecraft.class_2826[] originalSections,
                                                   net.minecraft.class_2826[] destinationSections,
                                                   int sharedSectionCount, int minSectionY,
                                                   int chunkStartX, int chunkStartZ,
                                                   java.util.Map<Long, net.minecraft.class_2680> originalStates) {
        boolean changed = false;
        // Two separate mutable positions are needed: one serves the recorded-state lookup, the
        // other is lent to isSurfaceCovered, which overwrites it with the height above.
        net.minecraft.class_2338.class_2339 mutableAbovePos = new net.minecraft.class_2338.class_2339();
        net.minecraft.class_2338.class_2339 originalMutablePos = new net.minecraft.class_2338.class_2339();

        for (int sectionY = 0; sectionY < sharedSectionCount; sectionY++) {
            net.minecraft.class_2826 originalSection = originalSections[sectionY];
            net.minecraft.class_2826 destinationSection = destinationSections[sectionY];
            if (originalSection == null || destinationSection == null) continue;

            int sectionMinY = minSectionY + sectionY * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = chunkStartX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        int worldZ = chunkStartZ + localZ;
                        net.minecraft.class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                        originalMutablePos.method_10103(worldX, worldY, worldZ);
                        net.minecraft.class_2680 naturalOriginal =
                                originalStates.getOrDefault(originalMutablePos.method_10063(), originalState);
                        net.minecraft.class_2680 currentState = destinationSection.method_12254(localX, localY, localZ);
                        // A target that stays null means this block keeps its current state.
                        net.minecraft.class_2680 targetState = null;

                        // This case ignores the destination and coverage: the natural block alone
                        // decides the result.
                        if (naturalOriginal.method_27852(net.minecraft.class_2246.field_10194)) {
                            targetState = net.minecraft.class_2246.field_10566.method_9564();
                        } else if (currentState.method_27852(net.minecraft.class_2246.field_10566)
                                || currentState.method_27852(net.minecraft.class_2246.field_10219)) {
                            boolean covered = isSurfaceCovered(destinationChunk, destinationSections, sectionY,
                                    localX, localY, localZ, worldX, worldY, worldZ, mutableAbovePos);
                            // Dirt scoperta diventa erba, erba coperta diventa dirt.
                            if (currentState.method_27852(net.minecraft.class_2246.field_10566) && !covered) {
                                targetState = net.minecraft.class_2246.field_10219.method_9564();
                            } else if (currentState.method_27852(net.minecraft.class_2246.field_10219) && covered) {
                                targetState = net.minecraft.class_2246.field_10566.method_9564();
                            }

                            // Uses the coverage outcome, or the unchanged dirt or grass when no
                            // rule applied, so the height rule below also catches grass that was
                            // already covered correctly.
                            net.minecraft.class_2680 resultingState = targetState == null ? currentState : targetState;
                            if (worldY <= GRASS_TO_DIRT_MAX_Y
                                    && resultingState.method_27852(net.minecraft.class_2246.field_10219)) {
                                targetState = net.minecraft.class_2246.field_10566.method_9564();
                            }
                        }

                        // Also skips blocks that are neither dirt nor grass and whose natural
                        // original is not field_10194.
                        if (targetState == null || currentState.equals(targetState)) continue;

                        destinationSection.method_16675(localX, localY, localZ, targetState);
                        sectionChanged = true;
                        changed = true;
                    }
                }
            }

            if (sectionChanged) {
                destinationSection.method_12253();
            }
        }

        return changed;
    }

    /**
     * Treats the position as covered when the block one above holds a fluid, or when that block's
     * shape passes method_9501 for the field_11033 face. A height at or past the chunk's upper
     * bound (method_31600) counts as uncovered. It reads through getState, so the block above may
     * sit in the next section.
     */
    private static boolean isSurfaceCovered(net.minecraft.class_2818 destinationChunk,
                                            net.minecraft.class_2826[] destinationSections,
                                            int sectionY, int localX, int localY, int localZ,
                                            int worldX, int worldY, int worldZ,
                                            net.minecraft.class_2338.class_2339 mutableAbovePos) {
        int targetWorldY = worldY + 1;
        if (targetWorldY >= destinationChunk.method_31600()) return false;
        
        // localY + 1 may reach 16. getState then reads height 0 of the next section, and a missing
        // section reads as the default state of field_10124.
        net.minecraft.class_2680 aboveState = getState(destinationSections, sectionY, localX, localY + 1, localZ);
        // Any fluid above counts as covering.
        if (!aboveState.method_26227().method_15769()) {
            return true;
        }
        // The shape query needs a world position, so the caller's mutable object is set to the
        // height above before the query.
        mutableAbovePos.method_10103(worldX, targetWorldY, worldZ);
        return net.minecraft.class_2248.method_9501(aboveState.method_26220(destinationChunk, mutableAbovePos), net.minecraft.class_2350.field_11033);
    }

    /**
     * Converte in dirt l'erba a quota GRASS_TO_DIRT_MAX_Y o inferiore nel chunk.
     */
    public static int normalizeExistingUnderwaterGrass(net.minecraft.class_2818 destinationChunk) {
        // Returns how many grass blocks were turned to dirt. A whole section is skipped when it is
        // null, empty, holds no grass per method_19523, or starts above 99.
        net.minecraft.class_2826[] destinationSections = destinationChunk.method_12006();
        int minSectionY = destinationChunk.method_31607();
        int changed = 0;

        for (int sectionY = 0; sectionY < destinationSections.length; sectionY++) {
            net.minecraft.class_2826 section = destinationSections[sectionY];
            if (section == null || section.method_38292()) continue;
            if (!section.method_19523(s -> s.method_27852(net.minecraft.class_2246.field_10219))) continue;

            int sectionMinY = minSectionY + sectionY * 16;
            if (sectionMinY > GRASS_TO_DIRT_MAX_Y) continue;

            boolean sectionChanged = false;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;
                // A section that straddles the limit is only partly scanned. With a bottom of -64,
                // the section from 96 to 111 is scanned at 96 to 99 only.
                if (worldY > GRASS_TO_DIRT_MAX_Y) continue;

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        net.minecraft.class_2680 existingState = section.method_12254(localX, localY, localZ);
                        if (!existingState.method_27852(net.minecraft.class_2246.field_10219)) continue;

                        section.method_16675(localX, localY, localZ, net.minecraft.class_2246.field_10566.method_9564());
                        sectionChanged = true;
                        changed++;
                    }
                }
            }

            if (sectionChanged) {
                section.method_12253();
            }
        }

        // The chunk is flagged once here, and only if at least one block changed.
        if (changed > 0) {
            destinationChunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Dopo aver convertito in dirt l'erba fino a quota 99, ripristina l'erba a quota 100
     * dove l'originale aveva erba e il chunk Past1B ha dirt scoperta, saltando le
     * posizioni protette.
     */
    public static int migrateGrassThresholdTo99(net.minecraft.class_3218 originalWorld,
                                                net.minecraft.class_2818 originalChunk,
                                                net.minecraft.class_2818 destinationChunk,
                                       java.util.function.Predicate<net.minecraft.class_2338> protectedPosition) {
        // Same position check as in apply. The grass-to-dirt step runs on the whole chunk first,
        // and its count is part of the returned total.
        if (!originalChunk.method_12004().equals(destinationChunk.method_12004())) {
            throw new IllegalArgumentException("I chunk sorgente e Past1B non coincidono: "
                    + originalChunk.method_12004() + " / " + destinationChunk.method_12004());
        }

        // A null predicate means no position is protected.
        java.util.function.Predicate<net.minecraft.class_2338> isProtected =
                protectedPosition == null ? position -> false : protectedPosition;

        int changed = normalizeExistingUnderwaterGrass(destinationChunk);

        net.minecraft.class_2826[] originalSections = originalChunk.method_12006();
        net.minecraft.class_2826[] destinationSections = destinationChunk.method_12006();

        // Index of the section holding height 100 in each chunk. If that height lies outside
        // either chunk's sections, only the first step's count is returned.
        int originalSectionY = originalChunk.method_31602(SEA_LEVEL);
        int destinationSectionY = destinationChunk.method_31602(SEA_LEVEL);
        if (originalSectionY < 0 || originalSectionY >= originalSections.length
                || destinationSectionY < 0 || destinationSectionY >= destinationSections.length) {
            return changed;
        }

        // The fixed offset 4 used below matches height 100 when section boundaries fall on
        // multiples of 16, for example a section from 96: 100 - 96 = 4.
        net.minecraft.class_2826 originalSection = originalSections[originalSectionY];
        net.minecraft.class_2826 destinationSection = destinationSections[destinationSectionY];
        if (originalSection == null || destinationSection == null) {
            return changed;
        }

        java.util.Map<Long, net.minecraft.class_2680> originalStates =
                com.welnevel.world.past.PlayerModificationState.get(originalWorld)
                        .getChunkModifications(originalChunk.method_12004());

        // Quota 100 all'interno della sua sezione.
        int localY = 4;
        int chunkStartX = originalChunk.method_12004().method_8326();
        int chunkStartZ = originalChunk.method_12004().method_8328();
        net.minecraft.class_2338.class_2339 protectedMutablePos = new net.minecraft.class_2338.class_2339();
        net.minecraft.class_2338.class_2339 mutableAbovePos = new net.minecraft.class_2338.class_2339();
        boolean sectionChanged = false;

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkStartX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkStartZ + localZ;

                // The same position serves both the protection test and the packed key for the
                // recorded-state lookup.
                protectedMutablePos.method_10103(worldX, SEA_LEVEL, worldZ);
                if (isProtected.test(protectedMutablePos)) {
                    continue;
                }

                net.minecraft.class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                net.minecraft.class_2680 naturalOriginal =
                        originalStates.getOrDefault(protectedMutablePos.method_10063(), originalState);
                // Grass is restored only where the natural original at height 100 is grass, the
                // destination holds dirt, and nothing covers it. Every other column is left as it
                // is.
                if (!naturalOriginal.method_27852(net.minecraft.class_2246.field_10219)) {
                    continue;
                }

                net.minecraft.class_2680 current = destinationSection.method_12254(localX, localY, localZ);
                if (!current.method_27852(net.minecraft.class_2246.field_10566)) {
                    continue;
                }

                if (isSurfaceCovered(destinationChunk, destinationSections, destinationSectionY,
                        localX, localY, localZ, worldX, SEA_LEVEL, worldZ, mutableAbovePos)) {
                    continue;
                }

                destinationSection.method_16675(localX, localY, localZ, net.minecraft.class_2246.field_10219.method_9564());
                changed++;
                sectionChanged = true;
            }
        }

        // Refresh and flag happen here only if this step wrote grass;
        // normalizeExistingUnderwaterGrass has already flagged the chunk for its own changes.
        if (sectionChanged) {
            destinationSection.method_12253();
            destinationChunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Sostituisce l'acqua rimasta tra il nuovo livello del mare (escluso) e il vecchio
     * (incluso) con il blocco trasformato dall'originale, saltando le posizioni protette.
     */
    public static int migrateSeaLevelFrom120To100(net.minecraft.class_3218 originalWorld,
                                                  net.minecraft.class_2818 originalChunk,
                                                  net.minecraft.class_2818 destinationChunk,
                                         java.util.function.Predicate<net.minecraft.class_2338> protectedPosition) {
        // Same position check as in apply. Returns the number of water blocks replaced.
        if (!originalChunk.method_12004().equals(destinationChunk.method_12004())) {
            throw new IllegalArgumentException("I chunk sorgente e Past1B non coincidono: "
                    + originalChunk.method_12004() + " / " + destinationChunk.method_12004());
        }

        java.util.function.Predicate<net.minecraft.class_2338> isProtected =
                protectedPosition == null ? position -> false : protectedPosition;

        net.minecraft.class_2826[] originalSections = originalChunk.method_12006();
        net.minecraft.class_2826[] destinationSections = destinationChunk.method_12006();
        int sharedSectionCount = Math.min(originalSections.length, destinationSections.length);
        int minSectionY = originalChunk.method_31607();
        int chunkStartX = originalChunk.method_12004().method_8326();
        int chunkStartZ = originalChunk.method_12004().method_8328();

        java.util.Map<Long, net.minecraft.class_2680> originalStates =
                com.welnevel.world.past.PlayerModificationState.get(originalWorld)
                        .getChunkModifications(originalChunk.method_12004());

        net.minecraft.class_2338.class_2339 mutablePos = new net.minecraft.class_2338.class_2339();
        int changed = 0;

        for (int sectionY = 0; sectionY < sharedSectionCount; sectionY++) {
            net.minecraft.class_2826 originalSection = originalSections[sectionY];
            net.minecraft.class_2826 destinationSection = destinationSections[sectionY];
            // Unlike apply, a missing original section does not skip the section; the original
            // block then reads as the default state of field_10124.
            if (destinationSection == null || destinationSection.method_38292()) continue;

            int sectionMinY = minSectionY + sectionY * 16;
            int sectionMaxY = sectionMinY + 15;
            // Solo le quote tra il nuovo e il vecchio livello del mare.
            if (sectionMaxY <= SEA_LEVEL || sectionMinY > PREVIOUS_SEA_LEVEL) continue;

            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionMinY + localY;
                if (worldY <= SEA_LEVEL || worldY > PREVIOUS_SEA_LEVEL) continue;

                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        net.minecraft.class_2680 currentState = destinationSection.method_12254(localX, localY, localZ);
                        // Si tocca solo l'acqua.
                        if (!currentState.method_27852(net.minecraft.class_2246.field_10382)) continue;

                        int worldX = chunkStartX + localX;
                        int worldZ = chunkStartZ + localZ;
                        mutablePos.method_10103(worldX, worldY, worldZ);
                        // Protection is tested only for water blocks, after the cheaper state
                        // check.
                        if (isProtected.test(mutablePos)) continue;

                        net.minecraft.class_2680 originalState = originalSection == null
                                ? net.minecraft.class_2246.field_10124.method_9564()
                                : originalSection.method_12254(localX, localY, localZ);

                        net.minecraft.class_2680 naturalOriginal =
                                originalStates.getOrDefault(mutablePos.method_10063(), originalState);
                        net.minecraft.class_2680 transformedState = removeSnowyProperty(com.welnevel.world.past1b.Past1BBlockRules.transformNaturalBlock(naturalOriginal, worldY));
                        // Where the rules still yield water for the natural block at this height,
                        // the water stays in place.
                        if (transformedState.method_27852(net.minecraft.class_2246.field_10382)) continue;

                        if (transformedState.equals(currentState)) continue;

                        destinationSection.method_16675(localX, localY, localZ, transformedState);
                        sectionChanged = true;
                        changed++;
                    }
                }
            }

            if (sectionChanged) {
                destinationSection.method_12253();
            }
        }

        // Flagged once for the whole chunk, only when at least one block changed.
        if (changed > 0) {
            destinationChunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Writes one natural state into the live world at pos, mapped the same way as in apply. It
     * then turns grass at y 99 or lower into dirt at pos and at the neighbour in each class_2350
     * direction. Every write goes through setWorldBlockIfDifferent. Returns true if any write
     * reported success.
     */
    public static boolean applyPropagatedChange(net.minecraft.class_3218 destinationWorld,
                                                net.minecraft.class_2338 pos,
                                                net.minecraft.class_2680 naturalState) {
        net.minecraft.class_2680 mappedState = removeSnowyProperty(com.welnevel.world.past1b.Past1BBlockRules.transformNaturalBlock(naturalState, pos.method_10264()));

        boolean changed = setWorldBlockIfDifferent(destinationWorld, pos, mappedState);
        changed |= normalizeGrassBelowSeaLevel(destinationWorld, pos);

        for (net.minecraft.class_2350 direction : net.minecraft.class_2350.values()) {
            changed |= normalizeGrassBelowSeaLevel(destinationWorld, pos.method_10093(direction));
        }

        return changed;
    }

    private static boolean normalizeGrassBelowSeaLevel(net.minecraft.class_3218 destinationWorld,
                                                       net.minecraft.class_2338 pos) {
        // Heights above 99 are never touched, whatever the block.
        int y = pos.method_10264();
        if (y > GRASS_TO_DIRT_MAX_Y) {
            return false;
        }

        net.minecraft.class_2680 currentState = destinationWorld.method_8320(pos);
        if (!currentState.method_27852(net.minecraft.class_2246.field_10219)) {
            return false;
        }

        return setWorldBlockIfDifferent(destinationWorld, pos, net.minecraft.class_2246.field_10566.method_9564());
    }

    /**
     * Reads the current state first, so an equal state costs no world update. The result is
     * whatever method_8652 returns, with flag 3, so a refused write counts as no change.
     */
    private static boolean setWorldBlockIfDifferent(net.minecraft.class_3218 destinationWorld,
                                                    net.minecraft.class_2338 pos,
                                                    net.minecraft.class_2680 newState) {
        if (destinationWorld.method_8320(pos).equals(newState)) {
            return false;
        }

        return destinationWorld.method_8652(pos, newState, 3);
    }

    /**
     * Clears the snowy property only when the state has it and it is true; otherwise the same
     * state object is returned.
     */
    private static net.minecraft.class_2680 removeSnowyProperty(net.minecraft.class_2680 state) {
        if (!state.method_28498(net.minecraft.class_2493.field_11522)) {
            return state;
        }

        if (!state.method_11654(net.minecraft.class_2493.field_11522)) {
            return state;
        }

        return state.method_11657(net.minecraft.class_2493.field_11522, false);
    }

    /**
     * Brings localY into 0 to 15 by moving between sections. For example, sectionY 3 with localY
     * 16 becomes sectionY 4 with localY 0, and localY -1 becomes sectionY 2 with 15. Indexes
     * outside the array and null sections read as the default state of field_10124.
     */
    private static net.minecraft.class_2680 getState(net.minecraft.class_2826[] sections,
                                                     int sectionY, int localX, int localY, int localZ) {
        int targetSectionY = sectionY;
        int targetLocalY = localY;

        while (targetLocalY < 0) {
            targetSectionY--;
            targetLocalY += 16;
        }

        while (targetLocalY >= 16) {
            targetSectionY++;
            targetLocalY -= 16;
        }

        if (targetSectionY < 0 || targetSectionY >= sections.length) {
            return net.minecraft.class_2246.field_10124.method_9564();
        }

        net.minecraft.class_2826 section = sections[targetSectionY];
        if (section == null) {
            return net.minecraft.class_2246.field_10124.method_9564();
        }

        return section.method_12254(localX, targetLocalY, localZ);
    }
}
