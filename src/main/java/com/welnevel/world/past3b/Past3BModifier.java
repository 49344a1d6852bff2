/*
 * Rebuilds a Past3B chunk from the chunk at the same position in the source world by working
 * directly on their section arrays. Each public method pairs sections by index, up to the shorter
 * array, and walks every 16x16x16 grid. It writes only where the target state differs, removing
 * the block entity at that spot first, then recounts touched sections and flags the chunk for
 * saving. apply, removeSourceFlowers and migrateGrassBlocksToStone work only at Y >= 0 and let a
 * state stored for the position in PlayerModificationState override the source chunk's own state.
 * restoreBelowZero works only at Y < 0 and copies the source chunk as it is.
 */
package com.welnevel.world.past3b;

import com.welnevel.world.past.PlayerModificationState;

import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

/**
 * Trasforma i chunk Past3B a partire dall'overworld originale.
 *
 * Sopra Y0 i blocchi naturali vengono convertiti tramite Past3BBlockRules;
 * sotto Y0 i blocchi vengono copiati esattamente dalla vera overworld.
 */
public final class Past3BModifier
{
    private Past3BModifier()
    {
    }

    /**
     * Sets every position at Y >= 0 to Past3BBlockRules.transformNaturalBlock of the reference
     * state, overwriting whatever Past3B holds there. A second call on the same chunk finds no
     * differences and reports 0 changed blocks.
     */
    public static void apply(class_3218 sourceWorld, class_2818 originalChunk, class_2818 past3bChunk)
    {
        // Sections and local coordinates are matched one to one, so both chunks must sit at the
        // same chunk position. A mismatch throws before anything is written.
        if (!originalChunk.method_12004().equals(past3bChunk.method_12004()))
        {
            throw new IllegalArgumentException(
                    "I chunk sorgente e Past3B non coincidono: "
                            + originalChunk.method_12004() + " / " + past3bChunk.method_12004()
            );
        }

        class_2826[] originalSections = originalChunk.method_12006();
        class_2826[] past3bSections = past3bChunk.method_12006();

        // If the two chunks have different section counts, only the common lower sections are
        // processed and any extra sections are left alone.
        int sectionCount = Math.min(originalSections.length, past3bSections.length);

        int startX = originalChunk.method_12004().method_8326();
        int startZ = originalChunk.method_12004().method_8328();
        // Bottom Y of the source chunk; section i starts at baseY + 16 * i, so with baseY -64
        // section 4 starts at Y 0. The Past3B chunk is assumed to share this bottom.
        int baseY = originalChunk.method_31607();

        // A single mutable position is reused for all lookups, so it must be set to the current x,
        // y and z before each use.
        class_2338.class_2339 pos = new class_2338.class_2339();
        int blocksChanged = 0;
        // Fetched once per chunk. Keys are packed block positions (pos.method_10063()) and values
        // are states that replace what the source chunk holds at that spot.
        Map<Long, class_2680> naturalReference = PlayerModificationState.get(sourceWorld)
                .getChunkModifications(originalChunk.method_12004());

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++)
        {
            class_2826 originalSection = originalSections[sectionIndex];
            class_2826 past3bSection = past3bSections[sectionIndex];

            // A position is skipped when its section is null in either chunk.
            if (originalSection == null || past3bSection == null)
            {
                continue;
            }

            int sectionBaseY = baseY + (sectionIndex * 16);
            boolean anythingChanged = false;

            for (int localY = 0; localY < 16; localY++)
            {
                int y = sectionBaseY + localY;

                // Positions below Y 0 are left as they are, since restoreBelowZero covers that
                // range. With baseY -64, every Y in sections 0 to 3 is skipped here.
                if (y < 0)
                {
                    continue;
                }

                for (int localX = 0; localX < 16; localX++)
                {
                    int x = startX + localX;

                    for (int localZ = 0; localZ < 16; localZ++)
                    {
                        int z = startZ + localZ;

                        class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                        pos.method_10103(x, y, z);
                        // A stored entry for this position wins. Without one, the state currently
                        // in the source chunk is transformed.
                        class_2680 naturalOriginalState = naturalReference.getOrDefault(pos.method_10063(), originalState);
                        class_2680 newState = Past3BBlockRules.transformNaturalBlock(naturalOriginalState);
                        class_2680 currentPast3BState = past3bSection.method_12254(localX, localY, localZ);

                        // Only differing positions are written, so blocksChanged counts real
                        // changes and sections without changes are not recounted.
                        if (!currentPast3BState.equals(newState))
                        {
                            // When the replaced state has a block entity, it is removed from the
                            // chunk first so it does not stay behind after the block changes.
                            if (currentPast3BState.method_31709())
                            {
                                past3bChunk.method_12041(pos);
                            }

                            past3bSection.method_16675(localX, localY, localZ, newState);
                            anythingChanged = true;
                            blocksChanged++;
                        }
                    }
                }
            }

            // The section's counters are refreshed once, after all of its writes.
            if (anythingChanged)
            {
                past3bSection.method_12253();
            }
        }

        // Unlike the other methods, this one flags the chunk for saving even when blocksChanged is
        // 0.
        past3bChunk.method_12008(true);

        System.out.println("[WelneVel Past3B] Chunk trasformato: "
                + past3bChunk.method_12004().field_9181 + ", "
                + past3bChunk.method_12004().field_9180
                + " | Blocchi cambiati: " + blocksChanged);
    }


    /**
     * Rimuove dal chunk Past3B i blocchi che nell'overworld originale erano fiori.
     */
    public static int removeSourceFlowers(class_3218 sourceWorld, class_2818 originalChunk, class_2818 past3bChunk)
    {
        // The same position check as apply, because sections are matched by index.
        if (!originalChunk.method_12004().equals(past3bChunk.method_12004()))
        {
            throw new IllegalArgumentException(
                    "I chunk sorgente e Past3B non coincidono: "
                            + originalChunk.method_12004() + " / " + past3bChunk.method_12004()
            );
        }

        class_2826[] originalSections = originalChunk.method_12006();
        class_2826[] past3bSections = past3bChunk.method_12006();
        int sectionCount = Math.min(originalSections.length, past3bSections.length);
        int startX = originalChunk.method_12004().method_8326();
        int startZ = originalChunk.method_12004().method_8328();
        int baseY = originalChunk.method_31607();

        Map<Long, class_2680> naturalReference = PlayerModificationState.get(sourceWorld)
                .getChunkModifications(originalChunk.method_12004());
        class_2338.class_2339 pos = new class_2338.class_2339();
        int removed = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++)
        {
            class_2826 originalSection = originalSections[sectionIndex];
            class_2826 past3bSection = past3bSections[sectionIndex];
            // Besides null sections, a Past3B section reported empty by method_38292 is skipped,
            // since it has nothing to clear.
            if (originalSection == null || past3bSection == null || past3bSection.method_38292())
            {
                continue;
            }

            int sectionBaseY = baseY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++)
            {
                int y = sectionBaseY + localY;
                if (y < 0)
                {
                    continue;
                }

                for (int localX = 0; localX < 16; localX++)
                {
                    int x = startX + localX;
                    for (int localZ = 0; localZ < 16; localZ++)
                    {
                        int z = startZ + localZ;
                        pos.method_10103(x, y, z);
                        class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                        class_2680 naturalState = naturalReference.getOrDefault(pos.method_10063(), originalState);
                        // The flower test uses the reference source state, not the Past3B state,
                        // so whatever now stands where a flower was is cleared, even if another
                        // pass changed it.
                        if (!Past3BBlockRules.isFlowerLike(naturalState))
                        {
                            continue;
                        }

                        class_2680 current = past3bSection.method_12254(localX, localY, localZ);
                        // Positions that are already air are neither written nor counted, so the
                        // returned number is the count of blocks actually cleared.
                        if (!current.method_26215())
                        {
                            if (current.method_31709())
                            {
                                past3bChunk.method_12041(pos);
                            }
                            past3bSection.method_16675(localX, localY, localZ, class_2246.field_10124.method_9564());
                            sectionChanged = true;
                            removed++;
                        }
                    }
                }
            }

            if (sectionChanged)
            {
                past3bSection.method_12253();
            }
        }

        // The chunk is flagged for saving only when something was removed.
        if (removed > 0)
        {
            past3bChunk.method_12008(true);
        }
        return removed;
    }

    /**
     * Ogni grass_block naturale sopra Y0 diventa stone.
     * Le posizioni già modificate in Past3B restano intatte.
     */
    public static int migrateGrassBlocksToStone(class_3218 sourceWorld, class_2818 originalChunk,
                                                class_3218 past3bWorld, class_2818 past3bChunk)
    {
        if (!originalChunk.method_12004().equals(past3bChunk.method_12004()))
        {
            throw new IllegalArgumentException(
                    "I chunk sorgente e Past3B non coincidono: "
                            + originalChunk.method_12004() + " / " + past3bChunk.method_12004()
            );
        }

        class_2826[] originalSections = originalChunk.method_12006();
        class_2826[] past3bSections = past3bChunk.method_12006();
        int sectionCount = Math.min(originalSections.length, past3bSections.length);
        int startX = originalChunk.method_12004().method_8326();
        int startZ = originalChunk.method_12004().method_8328();
        int baseY = originalChunk.method_31607();

        Map<Long, class_2680> naturalReference = PlayerModificationState.get(sourceWorld)
                .getChunkModifications(originalChunk.method_12004());
        // Positions already edited in the Past3B world are looked up here, and any position found
        // in it is left untouched by this pass.
        Past3BModificationState localModifications = Past3BModificationState.get(past3bWorld);

        int changed = 0;
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++)
        {
            class_2826 originalSection = originalSections[sectionIndex];
            class_2826 past3bSection = past3bSections[sectionIndex];
            if (originalSection == null || past3bSection == null)
            {
                continue;
            }

            int sectionBaseY = baseY + sectionIndex * 16;
            // Whole sections that end below Y 0 are skipped before the block loops. For example,
            // baseY -64 and index 3 give a start of -16 and a top of -1.
            if (sectionBaseY + 15 < 0)
            {
                continue;
            }

            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++)
            {
                int y = sectionBaseY + localY;
                if (y < 0)
                {
                    continue;
                }

                for (int localX = 0; localX < 16; localX++)
                {
                    int x = startX + localX;
                    for (int localZ = 0; localZ < 16; localZ++)
                    {
                        int z = startZ + localZ;
                        pos.method_10103(x, y, z);
                        // This is checked before any state is read, so recorded Past3B edits
                        // always take precedence over the migration.
                        if (localModifications.hasModification(pos))
                        {
                            continue;
                        }

                        class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                        class_2680 naturalOriginalState = naturalReference.getOrDefault(pos.method_10063(), originalState);
                        // Only positions whose reference source state is field_10219 qualify; what
                        // Past3B currently holds there plays no part in this test.
                        if (!naturalOriginalState.method_27852(class_2246.field_10219))
                        {
                            continue;
                        }

                        class_2680 currentPast3B = past3bSection.method_12254(localX, localY, localZ);
                        // The target is the default state of field_10340.
                        class_2680 target = class_2246.field_10340.method_9564();
                        // Positions that already hold exactly the target state are skipped, so a
                        // repeated call returns 0.
                        if (!currentPast3B.equals(target))
                        {
                            if (currentPast3B.method_31709())
                            {
                                past3bChunk.method_12041(pos);
                            }
                            past3bSection.method_16675(localX, localY, localZ, target);
                            sectionChanged = true;
                            changed++;
                        }
                    }
                }
            }

            if (sectionChanged)
            {
                past3bSection.method_12253();
            }
        }

        // The chunk is flagged for saving only when at least one block was converted.
        if (changed > 0)
        {
            past3bChunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Copies every state below Y 0 from the source chunk, with no reference map and no rules, and
     * returns how many positions differed. Unlike the other methods, it does not check that both
     * chunks share a position, so callers must pass a matching pair.
     */
    public static int restoreBelowZero(class_2818 originalChunk, class_2818 past3bChunk)
    {
        class_2826[] originalSections = originalChunk.method_12006();
        class_2826[] past3bSections = past3bChunk.method_12006();

        int sectionCount = Math.min(originalSections.length, past3bSections.length);
        int baseY = originalChunk.method_31607();

        class_2338.class_2339 pos = new class_2338.class_2339();
        int changed = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++)
        {
            int sectionBaseY = baseY + (sectionIndex * 16);

            // With baseY -64, only sections 0 to 3 are visited before this exit.
            if (sectionBaseY >= 0)
            {
                // Sezioni progressivamente sopra Y0: si possono saltare.
                break;
            }

            class_2826 originalSection = originalSections[sectionIndex];
            class_2826 past3bSection = past3bSections[sectionIndex];

            if (originalSection == null || past3bSection == null)
            {
                continue;
            }

            boolean anythingChanged = false;

            for (int localY = 0; localY < 16; localY++)
            {
                int y = sectionBaseY + localY;

                if (y >= 0)
                {
                    // Non dovrebbe succedere dentro una sola sezione, ma per sicurezza.
                    break;
                }

                for (int localX = 0; localX < 16; localX++)
                {
                    for (int localZ = 0; localZ < 16; localZ++)
                    {
                        class_2680 originalState = originalSection.method_12254(localX, localY, localZ);
                        class_2680 past3bState = past3bSection.method_12254(localX, localY, localZ);

                        // Full states are compared, so a difference in a property alone also
                        // causes a copy.
                        if (!past3bState.equals(originalState))
                        {
                            if (past3bState.method_31709())
                            {
                                // The world position is built only in this branch, because it is
                                // needed only to remove the block entity; the chunk's start X and
                                // Z are added to the local offsets.
                                pos.method_10103(
                                        past3bChunk.method_12004().method_8326() + localX,
                                        y,
                                        past3bChunk.method_12004().method_8328() + localZ
                                );

                                past3bChunk.method_12041(pos);
                            }

                            past3bSection.method_16675(localX, localY, localZ, originalState);
                            anythingChanged = true;
                            changed++;
                        }
                    }
                }
            }

            if (anythingChanged)
            {
                past3bSection.method_12253();
            }
        }

        // The chunk is flagged for saving only when at least one state was copied.
        if (changed > 0)
        {
            past3bChunk.method_12008(true);
        }

        return changed;
    }
}
