package com.welnevel.world.copy;

import com.welnevel.temporal.ChunkBlockCopier;
import com.welnevel.world.sync.EraFireIsolation;

import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

/**
 * Copies a chunk's blocks into the chunk at the same position of another era, and keeps dirt and
 * grass in step with what covers them.
 */
public final class ChunkCopier {
    private ChunkCopier() {
    }

    /**
     * Copies every block state of src to the same position in dst, whose world must have the same
     * height. Fire is never carried between eras, so copied fire is cleared afterwards; callers
     * that keep their own fire snapshot it before the copy and restore it after.
     */
    public static void copy(class_2818 src, class_2818 dst) {
        ChunkBlockCopier.copyBlocks(src, dst);

        // After the copy every position matches src, so any fire now in dst came from src.
        Map<class_2338, class_2680> copiedFire = EraFireIsolation.snapshotFire(dst);
        for (Map.Entry<class_2338, class_2680> entry : copiedFire.entrySet()) {
            dst.method_12010(entry.getKey(), EraFireIsolation.withoutCopiedFire(entry.getValue()), false);
        }
    }

    /**
     * Applies the surface rule to every field_10566 and field_10219 in the chunk: uncovered
     * field_10566 becomes field_10219 and covered field_10219 becomes field_10566. Returns how many
     * blocks changed; the chunk is flagged only when that number is above 0. Nothing is sent to
     * players, so this suits chunks that are not shown yet.
     */
    public static int normalizeDirtAndGrass(class_2818 chunk) {
        return normalizeChunk(null, chunk);
    }

    /**
     * Same pass for a live chunk: every changed position is also reported with method_14128, so
     * players already watching the chunk see the change.
     */
    public static int normalizeDirtAndGrass(class_3218 world, class_2818 chunk) {
        return normalizeChunk(world, chunk);
    }

    /**
     * Applies the surface rule at pos and at each class_2350 neighbour, the positions whose
     * coverage a change at pos can affect. Positions outside this chunk are skipped. Returns how
     * many blocks changed.
     */
    public static int normalizeDirtAndGrassAround(class_3218 world, class_2818 chunk, class_2338 pos) {
        int changedBlocks = normalizeAt(world, chunk, pos);
        for (class_2350 direction : class_2350.values()) {
            changedBlocks += normalizeAt(world, chunk, pos.method_10093(direction));
        }
        return changedBlocks;
    }

    /**
     * A null world means no position is reported.
     */
    private static int normalizeChunk(class_3218 world, class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // Sections whose palette holds neither block are skipped without a per-block scan.
            if (section == null || !section.method_19523(ChunkCopier::isDirtOrGrass)) {
                continue;
            }

            // With bottomY -64, section 5 starts at -64 + 5 * 16 = 16.
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;
            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 currentState = section.method_12254(localX, localY, localZ);
                        if (!isDirtOrGrass(currentState)) {
                            continue;
                        }

                        pos.method_10103(startX + localX, worldY, startZ + localZ);
                        class_2680 targetState = surfaceState(chunk, pos, currentState);
                        if (targetState.equals(currentState)) {
                            continue;
                        }

                        // Both blocks are full and neither holds a block entity, so a raw section
                        // write is enough and the coverage of other positions does not change.
                        section.method_16675(localX, localY, localZ, targetState);
                        if (world != null) {
                            world.method_14178().method_14128(pos.method_10062());
                        }
                        sectionChanged = true;
                        changedBlocks++;
                    }
                }
            }

            if (sectionChanged) {
                // Runs once per changed section, after all its writes.
                section.method_12253();
            }
        }

        if (changedBlocks > 0) {
            chunk.method_12008(true);
        }
        return changedBlocks;
    }

    private static int normalizeAt(class_3218 world, class_2818 chunk, class_2338 pos) {
        if (pos.method_10263() >> 4 != chunk.method_12004().field_9181
                || pos.method_10260() >> 4 != chunk.method_12004().field_9180
                || pos.method_10264() < chunk.method_31607()
                || pos.method_10264() >= chunk.method_31600()) {
            return 0;
        }

        class_2680 currentState = chunk.method_8320(pos);
        if (!isDirtOrGrass(currentState)) {
            return 0;
        }

        class_2680 targetState = surfaceState(chunk, pos, currentState);
        if (targetState.equals(currentState)) {
            return 0;
        }

        chunk.method_12010(pos, targetState, false);
        world.method_14178().method_14128(pos);
        return 1;
    }

    /**
     * The rule of Past1BModifier's surface pass, without its sea-level band. A state that needs no
     * change is returned as it is.
     */
    private static class_2680 surfaceState(class_2818 chunk, class_2338 pos, class_2680 state) {
        boolean covered = isSurfaceCovered(chunk, pos);
        if (state.method_27852(class_2246.field_10566) && !covered) {
            return class_2246.field_10219.method_9564();
        }
        if (state.method_27852(class_2246.field_10219) && covered) {
            return class_2246.field_10566.method_9564();
        }
        return state;
    }

    /**
     * Covered means a fluid above, or a block above whose collision shape fills its bottom face. A
     * position at the top of the chunk is uncovered.
     */
    private static boolean isSurfaceCovered(class_2818 chunk, class_2338 pos) {
        class_2338 abovePos = pos.method_10084();
        if (abovePos.method_10264() >= chunk.method_31600()) {
            return false;
        }

        class_2680 aboveState = chunk.method_8320(abovePos);
        if (!aboveState.method_26227().method_15769()) {
            return true;
        }
        return class_2248.method_9501(aboveState.method_26220(chunk, abovePos), class_2350.field_11033);
    }

    private static boolean isDirtOrGrass(class_2680 state) {
        return state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10219);
    }
}
