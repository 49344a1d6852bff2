package com.welnevel.world.future6b;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;

/**
 * Turns the copy of a Future3B chunk into its Future6B form in place. Only y >= 0 is rewritten;
 * below that the copied blocks stay as they are.
 */
public final class Future6BModifier
{
    private Future6BModifier()
    {
    }

    /**
     * future6B must already hold the copy of future3B, and its blocks are the input, so fire
     * cleared by the copy stays cleared. Each block at y >= 0 that is not a valid final state goes
     * through Future6BBlockRules.transformBlock, except a mineralized tree log, which becomes
     * field_29032's default state. Every state written passes isValidFinalState, so the chunk
     * validation accepts the result.
     */
    public static void apply(
            class_2818 future3BChunk,
            class_2818 future6BChunk,
            Set<Long> mineralizedLogs,
            Map<Long, class_2680> future3BLocalChanges)
    {
        // Sections are paired by index and positions come from the Future6B chunk, so both chunks
        // must share a position. Otherwise this throws before anything is written.
        if (!future3BChunk.method_12004().equals(future6BChunk.method_12004()))
        {
            throw new IllegalArgumentException(
                    "I chunk Future3B e Future6B non coincidono: "
                            + future3BChunk.method_12004()
                            + " / "
                            + future6BChunk.method_12004());
        }

        class_2826[] sourceSections = future3BChunk.method_12006();
        class_2826[] destinationSections = future6BChunk.method_12006();

        int bottomY = future6BChunk.method_31607();
        int startX = future6BChunk.method_12004().method_8326();
        int startZ = future6BChunk.method_12004().method_8328();

        // At y >= 0 transformBlock depends on the state alone, so one result per state instance
        // is enough.
        Map<class_2680, class_2680> transformationCache = new IdentityHashMap<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        boolean changed = false;

        for (int sectionIndex = 0; sectionIndex < destinationSections.length; sectionIndex++)
        {
            // With bottomY -64, section 3 spans -16 to -1 and is skipped; section 4 starts at 0.
            int sectionStartY = bottomY + sectionIndex * 16;

            if (sectionStartY + 15 < 0)
            {
                continue;
            }

            class_2826 destinationSection = destinationSections[sectionIndex];

            // Valid final states are left as they are, since transformBlock would give them back
            // anyway. A section that straddles 0 is judged as if it were at y 0.
            int filterY = Math.max(0, sectionStartY);

            if (destinationSection == null
                    || !destinationSection.method_19523(state -> !Future6BBlockRules.isValidFinalState(state, filterY)))
            {
                continue;
            }

            // A missing source section holds no mineralized log, so only transformBlock applies.
            class_2826 sourceSection = sectionIndex < sourceSections.length ? sourceSections[sectionIndex] : null;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++)
            {
                int worldY = sectionStartY + localY;

                if (worldY < 0)
                {
                    continue;
                }

                for (int localX = 0; localX < 16; localX++)
                {
                    int worldX = startX + localX;

                    for (int localZ = 0; localZ < 16; localZ++)
                    {
                        class_2680 currentState = destinationSection.method_12254(localX, localY, localZ);

                        if (Future6BBlockRules.isValidFinalState(currentState, worldY))
                        {
                            continue;
                        }

                        pos.method_10103(worldX, worldY, startZ + localZ);

                        class_2680 targetState = isMineralizedLog(
                                sourceSection,
                                localX,
                                localY,
                                localZ,
                                pos.method_10063(),
                                mineralizedLogs,
                                future3BLocalChanges)
                                ? class_2246.field_29032.method_9564()
                                : transformationCache.computeIfAbsent(
                                        currentState,
                                        state -> Future6BBlockRules.transformBlock(state, worldY));

                        if (currentState.equals(targetState))
                        {
                            continue;
                        }

                        writeTransformed(future6BChunk, destinationSection, pos, localX, localY, localZ, currentState, targetState);

                        sectionChanged = true;
                        changed = true;
                    }
                }
            }

            // Runs once per section after all its writes, not once per block.
            if (sectionChanged)
            {
                destinationSection.method_12253();
            }
        }

        if (changed)
        {
            future6BChunk.method_12008(true);
        }
    }

    /**
     * Chest states are written only through chunk.method_12010 and never straight into the
     * section. Other states with method_31709 first get method_12041, then the raw section write.
     * The immediate sanitizer writes its blocks the same way.
     */
    static void writeTransformed(
            class_2818 chunk,
            class_2826 section,
            class_2338 pos,
            int localX,
            int localY,
            int localZ,
            class_2680 currentState,
            class_2680 targetState)
    {
        boolean disappearingChest = currentState.method_27852(class_2246.field_10034)
                || currentState.method_27852(class_2246.field_10380);

        if (disappearingChest)
        {
            chunk.method_12010(pos, targetState, false);
        }
        else
        {
            if (currentState.method_31709())
            {
                chunk.method_12041(pos);
            }

            section.method_16675(localX, localY, localZ, targetState);
        }
    }

    /**
     * The mineralized tree rule: a log that became field_23151 in Future3B hardens further into
     * field_29032 instead of melting into field_10092. It holds only where the index lists the
     * position, Future3B still holds field_23151 there, and no Future3B player changed it.
     */
    private static boolean isMineralizedLog(
            class_2826 sourceSection,
            int localX,
            int localY,
            int localZ,
            long packedPos,
            Set<Long> mineralizedLogs,
            Map<Long, class_2680> future3BLocalChanges)
    {
        if (sourceSection == null
                || !mineralizedLogs.contains(packedPos)
                || future3BLocalChanges.containsKey(packedPos))
        {
            return false;
        }

        return sourceSection.method_12254(localX, localY, localZ).method_27852(class_2246.field_23151);
    }
}
