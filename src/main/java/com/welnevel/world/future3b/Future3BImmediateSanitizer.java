/*
 * Rewrites blocks of one loaded chunk in place through Future3BBlockRules and returns how many
 * blocks changed. Blocks the player changed in this world, as recorded by
 * PlayerModificationState.getFuture3B, are never touched. Blocks changed in the FUTURE_400K_WORLD
 * at the same chunk position go through transformPlayerModifiedBlock. Every other block that
 * requiresImmediateSanitization goes through transformNaturalBlock. Once anything changed, section
 * counts, four heightmaps and the save flag are refreshed.
 */
package com.welnevel.world.future3b;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.past.PlayerModificationState;

import java.util.EnumSet;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

public final class Future3BImmediateSanitizer {
    private Future3BImmediateSanitizer() {
    }

    public static int sanitize(class_3218 world, class_2818 chunk) {
        Map<Long, class_2680> localPlayerChanges = PlayerModificationState.getFuture3B(world)
                .getChunkModifications(chunk.method_12004());
        // When the FUTURE_400K_WORLD is not loaded, the upstream map is empty, so only blocks that
        // need immediate sanitization are rewritten.
        class_3218 future400kWorld = world.method_8503().method_3847(ModDimensions.FUTURE_400K_WORLD);
        Map<Long, class_2680> upstreamPlayerChanges = future400kWorld == null
                ? Map.of()
                : PlayerModificationState.getFuture400k(future400kWorld).getChunkModifications(chunk.method_12004());

        class_2826[] sections = chunk.method_12006();
        boolean[] changedSections = new boolean[sections.length];
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // A section is scanned only if it holds at least one block that needs immediate
            // sanitization. Null sections and sections with no such block are skipped, even when
            // they hold upstream player changes.
            if (section == null || !section.method_19523(Future3BBlockRules::requiresImmediateSanitization)) {
                continue;
            }

            // Sections are stacked 16 blocks high from the chunk's bottom; with bottomY -64,
            // section 5 covers Y 16 to 31.
            int sectionStartY = bottomY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    int worldX = startX + localX;
                    for (int localZ = 0; localZ < 16; localZ++) {
                        int worldZ = startZ + localZ;
                        class_2680 currentState = section.method_12254(localX, localY, localZ);
                        pos.method_10103(worldX, worldY, worldZ);
                        // The packed long form is the key format of both modification maps.
                        long packedPos = pos.method_10063();

                        // The player's own edits in this world take priority over any
                        // transformation.
                        if (localPlayerChanges.containsKey(packedPos)) {
                            continue;
                        }

                        boolean upstreamPlayerModified = upstreamPlayerChanges.containsKey(packedPos);
                        if (!upstreamPlayerModified && !Future3BBlockRules.requiresImmediateSanitization(currentState)) {
                            continue;
                        }

                        class_2680 transformedState = upstreamPlayerModified
                                ? Future3BBlockRules.transformPlayerModifiedBlock(currentState, worldX, worldY, worldZ)
                                : Future3BBlockRules.transformNaturalBlock(currentState, worldX, worldY, worldZ);
                        // A transform that returns an equal state is neither written nor counted.
                        if (currentState.equals(transformedState)) {
                            continue;
                        }

                        // For chests and trapped chests, the chunk-level method_12010 call writes
                        // the new state itself, so the section write below is skipped for them.
                        // Other blocks that carry a block entity have it removed before their
                        // state is overwritten in the section.
                        boolean disappearingChest = currentState.method_27852(class_2246.field_10034)
                                || currentState.method_27852(class_2246.field_10380);
                        if (disappearingChest) {
                            chunk.method_12010(pos, transformedState, false);
                        } else if (currentState.method_31709()) {
                            chunk.method_12041(pos);
                        }

                        if (!disappearingChest) {
                            section.method_16675(localX, localY, localZ, transformedState);
                        }
                        changedSections[sectionIndex] = true;
                        changedBlocks++;
                    }
                }
            }
        }

        // Returning early avoids recounting, rebuilding heightmaps and flagging a save when
        // nothing changed.
        if (changedBlocks == 0) {
            return 0;
        }

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            if (changedSections[sectionIndex] && sections[sectionIndex] != null) {
                // Only sections that were written are recounted, because direct section writes
                // bypass the chunk's own bookkeeping.
                sections[sectionIndex].method_12253();
            }
        }

        // Block changes can shift surface heights, so these four heightmap types are rebuilt for
        // the whole chunk.
        class_2902.method_16684(chunk, EnumSet.of(
                class_2902.class_2903.field_13202,
                class_2902.class_2903.field_13200,
                class_2902.class_2903.field_13197,
                class_2902.class_2903.field_13203
        ));
        chunk.method_51522();
        chunk.method_12008(true);
        return changedBlocks;
    }
}
