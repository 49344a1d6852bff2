/*
 * Scans a freshly loaded chunk section by section and rewrites each block at y >= 0 that fails
 * Future6BBlockRules.isValidFinalState, is not fire and was not changed by the player. The new
 * state comes from Future6BBlockRules.transformBlock and is written through
 * Future6BModifier.writeTransformed. Once every section is done, the changed sections are
 * finalized and the chunk is updated a single time.
 */
package com.welnevel.world.future6b;

import com.welnevel.world.past.PlayerModificationState;
import com.welnevel.world.sync.EraFireIsolation;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Rewrites, as soon as a chunk loads, every block at y >= 0 that is not an allowed final state, so
 * nothing from an older build shows while the full initialization waits in the queue.
 */
public final class Future6BImmediateSanitizer
{
    private Future6BImmediateSanitizer()
    {
    }

    /**
     * Returns how many blocks were rewritten. A result of 0 means nothing in the chunk was
     * touched, not even its flags.
     */
    public static int sanitize(class_3218 world, class_2818 chunk)
    {
        // Positions the player changed in this world are never touched.
        Map<Long, class_2680> localPlayerChanges =
                PlayerModificationState.getFuture6B(world).getChunkModifications(chunk.method_12004());

        class_2826[] sections = chunk.method_12006();
        // Indexed like sections, so each changed section is finalized once after its writes rather
        // than after every block.
        boolean[] changedSections = new boolean[sections.length];

        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();

        class_2338.class_2339 pos = new class_2338.class_2339();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
        {
            // For example, with bottomY -64, index 3 starts at y -16 and ends at -1, so it is
            // skipped whole; index 4 starts at y 0.
            int sectionStartY = bottomY + sectionIndex * 16;

            if (sectionStartY + 15 < 0)
            {
                continue;
            }

            class_2826 section = sections[sectionIndex];

            // As in the chunk validation, a section that straddles 0 is judged as if it were at
            // y 0. The loop below still skips y < 0.
            int filterY = Math.max(0, sectionStartY);

            // The predicate is tested against the section's palette first, so a section holding no
            // state to sanitize costs no per-block scan.
            if (section == null || !section.method_19523(state -> needsSanitizing(state, filterY)))
            {
                continue;
            }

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
                        class_2680 currentState = section.method_12254(localX, localY, localZ);

                        if (!needsSanitizing(currentState, worldY))
                        {
                            continue;
                        }

                        pos.method_10103(worldX, worldY, startZ + localZ);

                        // The lookup uses the packed long of the world position, which is the key
                        // form getChunkModifications returns.
                        if (localPlayerChanges.containsKey(pos.method_10063()))
                        {
                            continue;
                        }

                        class_2680 transformedState = Future6BBlockRules.transformBlock(currentState, worldY);

                        // transformBlock may give back an equal state, and such a block is neither
                        // written nor counted.
                        if (currentState.equals(transformedState))
                        {
                            continue;
                        }

                        Future6BModifier.writeTransformed(chunk, section, pos, localX, localY, localZ, currentState, transformedState);

                        changedSections[sectionIndex] = true;
                        changedBlocks++;
                    }
                }
            }
        }

        // Returning early skips the section finalization, the class_2902 call and both chunk
        // calls, so a clean chunk is left exactly as loaded.
        if (changedBlocks == 0)
        {
            return 0;
        }

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++)
        {
            if (changedSections[sectionIndex] && sections[sectionIndex] != null)
            {
                sections[sectionIndex].method_12253();
            }
        }

        // Called once for the whole chunk, with the four listed types, after all writes are done.
        class_2902.method_16684(
                chunk,
                EnumSet.of(
                        class_2902.class_2903.field_13202,
                        class_2902.class_2903.field_13200,
                        class_2902.class_2903.field_13197,
                        class_2902.class_2903.field_13203));

        chunk.method_51522();
        chunk.method_12008(true);

        return changedBlocks;
    }

    /**
     * Fire is left alone, as in the chunk validation, because the initializer keeps local fire
     * across rebuilds.
     */
    private static boolean needsSanitizing(class_2680 state, int worldY)
    {
        // Both tests must hold. An invalid fire state is kept, and a valid non-fire state is kept
        // too.
        return !Future6BBlockRules.isValidFinalState(state, worldY)
                && !EraFireIsolation.isFire(state);
    }
}
