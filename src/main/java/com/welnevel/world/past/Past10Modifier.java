/*
 * Uses the overworld's PlayerModificationState to put stored states back at their positions in
 * Past10. apply writes the stored state for each recorded position straight into a Past10 chunk's
 * sections. transformSyncedBlock swaps in the stored state for one position during syncing.
 */
package com.welnevel.world.past;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

public final class Past10Modifier {
    private Past10Modifier() {
    }

    /**
     * Positions outside the chunk, out of section range, in a null section or already matching are
     * skipped. method_12008(true) is called only if something was written, but the log line prints
     * even when nothing was restored.
     */
    public static void apply(class_3218 overworld, class_2818 past10Chunk) {
        PlayerModificationState modificationState = PlayerModificationState.get(overworld);
        Map<Long, class_2680> modifications = modificationState.getChunkModifications(
            past10Chunk.method_12004()
        );

        if (modifications.isEmpty()) {
            return;
        }

        class_2826[] sections = past10Chunk.method_12006();
        int restoredBlocks = 0;

        for (Map.Entry<Long, class_2680> entry : modifications.entrySet()) {
            class_2338 pos = class_2338.method_10092(entry.getKey());

            // A guard that an entry's block coordinates fall inside this chunk, even though
            // entries are looked up by this chunk.
            if ((pos.method_10263() >> 4) != past10Chunk.method_12004().field_9181
                    || (pos.method_10260() >> 4) != past10Chunk.method_12004().field_9180) {
                continue;
            }

            // method_31602 maps the block y to a section index; an index outside the array is
            // skipped.
            int sectionIndex = past10Chunk.method_31602(pos.method_10264());

            if (sectionIndex < 0 || sectionIndex >= sections.length) {
                continue;
            }

            class_2826 section = sections[sectionIndex];

            if (section == null) {
                continue;
            }

            // Masking with 15 gives the coordinate inside the section, also for negatives: x = -1
            // gives local 15.
            int localX = pos.method_10263() & 15;
            int localY = pos.method_10264() & 15;
            int localZ = pos.method_10260() & 15;

            class_2680 originalState = entry.getValue();
            class_2680 currentState = section.method_12254(localX, localY, localZ);

            if (currentState.equals(originalState)) {
                continue;
            }

            // Writes into section storage through method_16675 instead of a world-level block
            // write.
            section.method_16675(localX, localY, localZ, originalState);
            restoredBlocks++;
        }

        if (restoredBlocks > 0) {
            past10Chunk.method_12008(true);
        }

        System.out.println(
            "[WelneVel Past10] Chunk ripristinato "
                    + past10Chunk.method_12004().field_9181
                    + ", "
                    + past10Chunk.method_12004().field_9180
                    + " | Blocchi ripristinati: "
                    + restoredBlocks
        );
    }

    /**
     * Returns the PlayerModificationState state for pos when present, otherwise the overworld
     * state that was passed in.
     */
    public static class_2680 transformSyncedBlock(
        class_3218 overworld,
        class_2338 pos,
        class_2680 overworldState
    ) {
        PlayerModificationState modificationState = PlayerModificationState.get(overworld);

        return modificationState.getOriginalState(pos).orElse(overworldState);
    }
}
