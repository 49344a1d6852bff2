/*
 * Clears raised or floating foundation blocks under village pieces in one destination chunk and
 * replaces them with an open-space state that depends on the era mode. apply gathers the bounding
 * boxes of source-world structure pieces that overlap the chunk and whose structure passes the
 * class_7045.field_37045 tag test. It then runs two passes over the destination chunk's sections.
 * The first pass picks a Y level per box where enough columns end in a short run of foundation
 * blocks with nothing solid under it, and clears those runs. The second pass estimates the natural
 * surface from columns outside every box and cuts down columns standing at least two blocks above
 * that estimate. Both passes write through setState, which flags each touched section so apply can
 * call method_12253 on it afterwards.
 */
package com.welnevel.world.structure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3481;
import net.minecraft.class_7045;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Stateless utility: every method is static and all working data is local to one apply call.
 */
public final class VillagePlatformRemover {
    /**
     * Used only in PAST1B mode, as an inclusive upper Y for the PAST1B fill state: Past1B's sea
     * level, 100.
     */
    private static final int PAST1B_SEA_LEVEL = 100;
    /**
     * Depth below a piece's lowest Y that surface scans reach, and the lowest value a
     * natural-surface estimate may take. With a box minimum Y of 64, scans stop at 52 and
     * estimates are clamped to at least 52.
     */
    private static final int MAX_FOUNDATION_DEPTH = 12;
    /**
     * Largest number of steps taken outward in one direction when looking for a column outside the
     * village footprint.
     */
    private static final int MAX_SAMPLE_DISTANCE = 15;
    /**
     * Head room added above a box's top Y when starting a surface scan, and the tolerance below
     * the box's lowest Y that still counts as sitting on the piece foundation.
     */
    private static final int SURFACE_SCAN_MARGIN = 4;
    /**
     * Caps a floating run at four blocks, its top included. It also sets how far below the box's
     * lowest Y the level search starts.
     */
    private static final int MAX_FLOATING_PLATFORM_THICKNESS = 4;

    /**
     * Selects the state written into cleared space in getOpenSpaceState; PAST3B additionally
     * refuses estimated surfaces below Y 0.
     */
    public enum EraMode {
        PAST3B,
        PAST1B,
        PAST400K
    }

    /**
     * Default veto used when no predicate is given or null is passed; it never protects a
     * position.
     */
    private static final Predicate<class_2338> PROTECT_NOTHING = ignored -> false;
    /**
     * Unit steps in +X, -X, +Z and -Z, shared by every neighbour and sampling loop.
     */
    private static final int[][] CARDINAL_DIRECTIONS = new int[][] {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };

    private VillagePlatformRemover() {
    }

    /**
     * Convenience overload that protects no position.
     */
    public static int apply(class_3218 sourceWorld, class_2818 destinationChunk, EraMode mode) {
        return apply(sourceWorld, destinationChunk, mode, PROTECT_NOTHING);
    }

    public static int apply(
        class_3218 sourceWorld,
        class_2818 destinationChunk,
        EraMode mode,
        Predicate<class_2338> protectedPosition
    ) {
        // A null predicate is treated the same as protecting nothing, so the later test calls
        // never see null.
        Predicate<class_2338> protection = protectedPosition == null ? PROTECT_NOTHING : protectedPosition;
        class_1923 chunkPos = destinationChunk.method_12004();
        // With no overlapping village pieces the chunk is left untouched and 0 is returned before
        // any section is read.
        List<class_3341> villageBoxes = collectVillagePieceBoxes(sourceWorld, chunkPos);
        if (villageBoxes.isEmpty()) {
            return 0;
        }

        // Source chunk at the same chunk coordinates; only the estimate pass reads it, to accept a
        // column when either world holds a foundation block there.
        class_2818 sourceChunk = sourceWorld.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        class_2826[] sections = destinationChunk.method_12006();
        boolean[] changedSections = new boolean[sections.length];
        // Built once before any block changes, so later writes do not alter which columns count as
        // village columns when sampling.
        boolean[][] villageFootprint = createVillageFootprint(destinationChunk, villageBoxes);
        int changedBlocks = 0;

        // The floating-platform pass runs first. The estimate pass then reads the states it
        // already cleared, so a column emptied here tends to fail the surface checks there.
        changedBlocks += removeDirectFloatingPlatforms(
            destinationChunk,
            sections,
            changedSections,
            villageBoxes,
            mode,
            protection
        );
        changedBlocks += removeRaisedPlatformsByEstimate(
            sourceChunk,
            destinationChunk,
            sections,
            changedSections,
            villageBoxes,
            villageFootprint,
            mode,
            protection
        );

        // Only sections that setState actually wrote to are flagged; null sections are never
        // written and are skipped here too.
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            if (changedSections[sectionIndex] && sections[sectionIndex] != null) {
                sections[sectionIndex].method_12253();
            }
        }
        // The chunk-level call is made only when at least one block was counted as changed.
        if (changedBlocks > 0) {
            destinationChunk.method_12008(true);
        }

        return changedBlocks;
    }

    /**
     * For each box, clips it to the chunk, finds its best platform level and clears qualifying
     * columns at that level. A column is cleared when its foundation run hangs over non-solid
     * space, or when it sits on solid ground but has at least two same-level surface neighbours.
     * In the second case only the top block is removed. Returns how many block states were
     * replaced.
     */
    private static int removeDirectFloatingPlatforms(
        class_2818 destinationChunk,
        class_2826[] sections,
        boolean[] changedSections,
        List<class_3341> villageBoxes,
        EraMode mode,
        Predicate<class_2338> protectedPosition
    ) {
        int changedBlocks = 0;
        int chunkMinX = destinationChunk.method_12004().method_8326();
        int chunkMaxX = destinationChunk.method_12004().method_8327();
        int chunkMinZ = destinationChunk.method_12004().method_8328();
        int chunkMaxZ = destinationChunk.method_12004().method_8329();
        // Keys include the platform Y, so overlapping boxes can process the same column again only
        // if they chose different levels.
        Set<Long> processedColumns = new HashSet<>();

        for (class_3341 box : villageBoxes) {
            int minX = Math.max(chunkMinX, box.method_35415());
            int maxX = Math.min(chunkMaxX, box.method_35418());
            int minZ = Math.max(chunkMinZ, box.method_35417());
            int maxZ = Math.min(chunkMaxZ, box.method_35420());
            // An empty clip means the box touches the chunk in neither X nor Z, so it is skipped.
            if (minX > maxX || minZ > maxZ) {
                continue;
            }

            PlatformLevel platformLevel = detectFloatingPlatformLevel(
                destinationChunk,
                sections,
                box,
                minX,
                maxX,
                minZ,
                maxZ
            );
            if (platformLevel == null) {
                continue;
            }

            int platformY = platformLevel.worldY();
            for (int worldX = minX; worldX <= maxX; worldX++) {
                for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                    long columnKey = class_2338.method_10064(worldX, platformY, worldZ);
                    if (!processedColumns.add(columnKey)) {
                        continue;
                    }
                    if (!isPlatformSurfaceCandidate(destinationChunk, sections, worldX, platformY, worldZ)) {
                        continue;
                    }

                    int bottomY = findFoundationRunBottom(destinationChunk, sections, worldX, platformY, worldZ);
                    // The block just below the run decides support: anything that is not solid
                    // terrain, including positions outside the section array, counts as floating.
                    boolean floating = !isSolidTerrain(getState(destinationChunk, sections, worldX, bottomY - 1, worldZ));
                    int sameLevelNeighbours = countSameLevelSurfaceNeighbours(
                        destinationChunk,
                        sections,
                        box,
                        worldX,
                        platformY,
                        worldZ
                    );
                    // A supported column is still trimmed when it is part of a flat top, at least
                    // two neighbours being surface candidates at the same Y.
                    if (!floating && sameLevelNeighbours < 2) {
                        continue;
                    }

                    // Floating columns lose the whole run, up to four blocks; supported ones lose
                    // only the surface block.
                    int removalBottomY = floating ? bottomY : platformY;
                    // The whole Y range that might change is tested, so one protected block keeps
                    // the entire column intact.
                    if (hasProtectedPosition(protectedPosition, worldX, worldZ, removalBottomY, platformY)) {
                        continue;
                    }

                    for (int worldY = platformY; worldY >= removalBottomY; worldY--) {
                        class_2680 currentState = getState(destinationChunk, sections, worldX, worldY, worldZ);
                        // Within the range only foundation candidates are replaced; other blocks
                        // keep their state.
                        if (!isFoundationCandidate(currentState)) {
                            continue;
                        }
                        class_2680 targetState = getOpenSpaceState(mode, destinationChunk, sections, worldX, worldY, worldZ);
                        // Skipping states already equal to the fill keeps the count from including
                        // blocks that did not change.
                        if (currentState.equals(targetState)) {
                            continue;
                        }

                        class_2338 position = new class_2338(worldX, worldY, worldZ);
                        // When currentState.method_31709() holds, the position is passed to
                        // method_12041 on the chunk before the state is overwritten.
                        if (currentState.method_31709()) {
                            destinationChunk.method_12041(position);
                        }
                        setState(destinationChunk, sections, changedSections, worldX, worldY, worldZ, targetState);
                        changedBlocks++;
                    }
                }
            }
        }

        return changedBlocks;
    }

    /**
     * Scans each Y from two above the box's lowest Y down to four below it, clamped to the chunk's
     * height range. At each Y it counts surface-candidate columns and those whose run has no solid
     * block beneath. A level qualifies with at least 4 surface columns, at least 2 floating ones,
     * and floating columns making up at least a fifth. For example, 2 of 10 passes but 2 of 11
     * does not. Returns null when no level qualifies.
     */
    private static PlatformLevel detectFloatingPlatformLevel(
        class_2818 chunk,
        class_2826[] sections,
        class_3341 box,
        int minX,
        int maxX,
        int minZ,
        int maxZ
    ) {
        PlatformLevel best = null;
        // Keeps the search one block above the chunk bottom so findFoundationRunBottom can still
        // look below. With a box minimum Y of 64 the scan covers 66 down to 60.
        int minimumY = Math.max(chunk.method_31607() + 1, box.method_35416() - MAX_FLOATING_PLATFORM_THICKNESS);
        int maximumY = Math.min(chunk.method_31600() - 2, box.method_35416() + 2);
        for (int worldY = maximumY; worldY >= minimumY; worldY--) {
            int surfaceColumns = 0;
            int floatingColumns = 0;
            for (int worldX = minX; worldX <= maxX; worldX++) {
                for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                    if (!isPlatformSurfaceCandidate(chunk, sections, worldX, worldY, worldZ)) {
                        continue;
                    }
                    surfaceColumns++;
                    int bottomY = findFoundationRunBottom(chunk, sections, worldX, worldY, worldZ);
                    if (!isSolidTerrain(getState(chunk, sections, worldX, bottomY - 1, worldZ))) {
                        floatingColumns++;
                    }
                }
            }
            if (surfaceColumns < 4 || floatingColumns < 2 || floatingColumns * 5 < surfaceColumns) {
                continue;
            }
            PlatformLevel candidate = new PlatformLevel(worldY, surfaceColumns, floatingColumns);
            // Scores compare as floating*1000 + surface, so 3 floating of 20 (3020) beats 2
            // floating of 200 (2200). Because the comparison is strict and Y is scanned downward,
            // equal scores keep the higher level.
            if (best == null || candidate.score() > best.score()) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * A surface candidate is a foundation block whose block above is not solid terrain, so snow,
     * ice, fluids and empty space above still count as open.
     */
    private static boolean isPlatformSurfaceCandidate(class_2818 chunk, class_2826[] sections, int worldX, int worldY, int worldZ) {
        class_2680 state = getState(chunk, sections, worldX, worldY, worldZ);
        if (!isFoundationCandidate(state)) {
            return false;
        }
        class_2680 above = getState(chunk, sections, worldX, worldY + 1, worldZ);
        return !isSolidTerrain(above);
    }

    /**
     * Walks down from topY while blocks stay foundation candidates and returns the lowest one
     * reached, at most three below topY. For example, with candidates at 70, 69 and 68 and
     * something else at 67, it returns 68. It stops before reaching the chunk's bottom Y, and
     * returns topY when the block below it is not a candidate.
     */
    private static int findFoundationRunBottom(class_2818 chunk, class_2826[] sections, int worldX, int topY, int worldZ) {
        int bottomY = topY;
        for (int depth = 1; depth < MAX_FLOATING_PLATFORM_THICKNESS; depth++) {
            int checkY = topY - depth;
            if (checkY <= chunk.method_31607()
                || !isFoundationCandidate(getState(chunk, sections, worldX, checkY, worldZ))
            ) {
                break;
            }
            bottomY = checkY;
        }
        return bottomY;
    }

    /**
     * Counts cardinal neighbours that lie inside both the box and the chunk and are surface
     * candidates at the same Y, giving 0 to 4. A column on a box corner can score at most 2.
     */
    private static int countSameLevelSurfaceNeighbours(
        class_2818 chunk,
        class_2826[] sections,
        class_3341 box,
        int worldX,
        int worldY,
        int worldZ
    ) {
        int matchingNeighbours = 0;
        for (int[] direction : CARDINAL_DIRECTIONS) {
            int neighbourX = worldX + direction[0];
            int neighbourZ = worldZ + direction[1];
            if (neighbourX < box.method_35415()
                || neighbourX > box.method_35418()
                || neighbourZ < box.method_35417()
                || neighbourZ > box.method_35420()
                || !isInsideChunk(chunk, neighbourX, neighbourZ)
            ) {
                continue;
            }
            if (isPlatformSurfaceCandidate(chunk, sections, neighbourX, worldY, neighbourZ)) {
                matchingNeighbours++;
            }
        }
        return matchingNeighbours;
    }

    /**
     * For each clipped box column, finds the current top solid block and estimates where natural
     * ground would be. When the top is near the piece's foundation, locally flat and at least two
     * above the estimate, it replaces every block above the estimate up to the current surface.
     * Each column is handled once across all boxes, judged against the first box that contains it.
     */
    private static int removeRaisedPlatformsByEstimate(
        class_2818 sourceChunk,
        class_2818 destinationChunk,
        class_2826[] sections,
        boolean[] changedSections,
        List<class_3341> villageBoxes,
        boolean[][] villageFootprint,
        EraMode mode,
        Predicate<class_2338> protectedPosition
    ) {
        Set<Long> processedColumns = new HashSet<>();
        int changedBlocks = 0;
        int chunkMinX = destinationChunk.method_12004().method_8326();
        int chunkMaxX = destinationChunk.method_12004().method_8327();
        int chunkMinZ = destinationChunk.method_12004().method_8328();
        int chunkMaxZ = destinationChunk.method_12004().method_8329();

        for (class_3341 box : villageBoxes) {
            int minX = Math.max(chunkMinX, box.method_35415());
            int maxX = Math.min(chunkMaxX, box.method_35418());
            int minZ = Math.max(chunkMinZ, box.method_35417());
            int maxZ = Math.min(chunkMaxZ, box.method_35420());
            if (minX > maxX || minZ > maxZ) {
                continue;
            }

            for (int worldX = minX; worldX <= maxX; worldX++) {
                for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                    // Y is fixed at 0 in the key, so the first box containing a column claims it
                    // for this pass.
                    long columnKey = class_2338.method_10064(worldX, 0, worldZ);
                    if (!processedColumns.add(columnKey)) {
                        continue;
                    }

                    // Scans from four above the box top down to twelve below the box bottom;
                    // Integer.MIN_VALUE means nothing solid in that window, and
                    // isNearPieceFoundation rejects it.
                    int currentSurfaceY = findSurfaceY(destinationChunk, sections, worldX, worldZ, box.method_35419() + SURFACE_SCAN_MARGIN, box.method_35416() - MAX_FOUNDATION_DEPTH);
                    if (!isNearPieceFoundation(currentSurfaceY, box) || !isLocallyFlat(destinationChunk, sections, box, worldX, worldZ, currentSurfaceY)) {
                        continue;
                    }

                    SurfaceEstimate estimate = estimateNaturalSurface(destinationChunk, sections, villageFootprint, box, worldX, worldZ);
                    if (estimate == null) {
                        continue;
                    }

                    int targetSurfaceY = estimate.surfaceY();
                    // Requires a drop of at least two blocks; a surface one above the estimate is
                    // left alone.
                    if (currentSurfaceY - targetSurfaceY < 2) {
                        continue;
                    }
                    if (targetSurfaceY < box.method_35416() - MAX_FOUNDATION_DEPTH) {
                        continue;
                    }
                    if (mode == EraMode.PAST3B && targetSurfaceY < 0) {
                        continue;
                    }
                    // The estimated surface block must itself be solid, so the cut ends on
                    // existing ground rather than leaving a gap below.
                    if (!isSolidTerrain(getState(destinationChunk, sections, worldX, targetSurfaceY, worldZ))) {
                        continue;
                    }
                    // Checks two blocks above the current surface as well as the range to be
                    // cleared.
                    if (hasProtectedPosition(protectedPosition, worldX, worldZ, targetSurfaceY, currentSurfaceY + 2)) {
                        continue;
                    }
                    // Every block from just above the estimate up to the current surface must be
                    // solid here and be a foundation candidate in either the source or the
                    // destination, otherwise the column is kept.
                    if (!isRemovableFoundationColumn(sourceChunk, destinationChunk, sections, worldX, worldZ, targetSurfaceY + 1, currentSurfaceY)) {
                        continue;
                    }

                    // Unlike the first pass, every state in the range is replaced, not only
                    // foundation candidates. For example, surface 66 and estimate 62 clears 63
                    // through 66.
                    for (int worldY = currentSurfaceY; worldY > targetSurfaceY; worldY--) {
                        class_2680 currentState = getState(destinationChunk, sections, worldX, worldY, worldZ);
                        class_2680 targetState = getOpenSpaceState(mode, destinationChunk, sections, worldX, worldY, worldZ);
                        if (currentState.equals(targetState)) {
                            continue;
                        }

                        class_2338 position = new class_2338(worldX, worldY, worldZ);
                        if (currentState.method_31709()) {
                            destinationChunk.method_12041(position);
                        }
                        setState(destinationChunk, sections, changedSections, worldX, worldY, worldZ, targetState);
                        changedBlocks++;
                    }
                }
            }
        }

        return changedBlocks;
    }

    /**
     * Returns the distinct boxes of village pieces that overlap the chunk in X and Z, ignoring Y.
     * Returns an empty list when no start matches.
     */
    private static List<class_3341> collectVillagePieceBoxes(class_3218 sourceWorld, class_1923 chunkPos) {
        class_2378<class_3195> structureRegistry = sourceWorld.method_30349().method_30530(class_7924.field_41246);
        List<class_3449> villageStarts = sourceWorld.method_27056().method_41035(
            chunkPos,
            structure -> structureRegistry.method_47983(structure).method_40220(class_7045.field_37045)
        );
        if (villageStarts.isEmpty()) {
            return List.of();
        }

        int chunkMinX = chunkPos.method_8326();
        int chunkMaxX = chunkPos.method_8327();
        int chunkMinZ = chunkPos.method_8328();
        int chunkMaxZ = chunkPos.method_8329();
        List<class_3341> boxes = new ArrayList<>();
        Set<String> boxKeys = new HashSet<>();

        for (class_3449 start : villageStarts) {
            // Starts that are null or fail method_16657 contribute no pieces.
            if (start == null || !start.method_16657()) {
                continue;
            }
            for (class_3443 piece : start.method_14963()) {
                if (piece == null) {
                    continue;
                }
                class_3341 box = piece.method_14935();
                if (box.method_35418() < chunkMinX
                    || box.method_35415() > chunkMaxX
                    || box.method_35420() < chunkMinZ
                    || box.method_35417() > chunkMaxZ
                ) {
                    continue;
                }

                // The key joins all six bounds in a fixed order, so pieces with identical boxes,
                // even from different starts, are kept only once.
                String key = box.method_35415()
                    + ":"
                    + box.method_35416()
                    + ":"
                    + box.method_35417()
                    + ":"
                    + box.method_35418()
                    + ":"
                    + box.method_35419()
                    + ":"
                    + box.method_35420();
                if (boxKeys.add(key)) {
                    boxes.add(box);
                }
            }
        }

        return boxes;
    }

    /**
     * Marks, in a 16 by 16 grid indexed from the chunk's lowest X and Z, each column covered by
     * any clipped box. When a box's clip is empty its loops do not run, so indices stay in range.
     */
    private static boolean[][] createVillageFootprint(class_2818 chunk, List<class_3341> boxes) {
        boolean[][] footprint = new boolean[16][16];
        int chunkMinX = chunk.method_12004().method_8326();
        int chunkMaxX = chunk.method_12004().method_8327();
        int chunkMinZ = chunk.method_12004().method_8328();
        int chunkMaxZ = chunk.method_12004().method_8329();

        for (class_3341 box : boxes) {
            int minX = Math.max(chunkMinX, box.method_35415());
            int maxX = Math.min(chunkMaxX, box.method_35418());
            int minZ = Math.max(chunkMinZ, box.method_35417());
            int maxZ = Math.min(chunkMaxZ, box.method_35420());
            for (int worldX = minX; worldX <= maxX; worldX++) {
                for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                    footprint[worldX - chunkMinX][worldZ - chunkMinZ] = true;
                }
            }
        }

        return footprint;
    }

    /**
     * Accepts a surface between four below and two above the box's lowest Y, inclusive; for a
     * lowest Y of 64 that is 60 to 66.
     */
    private static boolean isNearPieceFoundation(int surfaceY, class_3341 box) {
        return surfaceY != Integer.MIN_VALUE
            && surfaceY >= box.method_35416() - SURFACE_SCAN_MARGIN
            && surfaceY <= box.method_35416() + 2;
    }

    /**
     * Requires at least two cardinal neighbours, inside both box and chunk, whose scanned surface
     * Y equals this column's.
     */
    private static boolean isLocallyFlat(
        class_2818 chunk,
        class_2826[] sections,
        class_3341 box,
        int worldX,
        int worldZ,
        int surfaceY
    ) {
        int matchingNeighbours = 0;
        for (int[] direction : CARDINAL_DIRECTIONS) {
            int neighbourX = worldX + direction[0];
            int neighbourZ = worldZ + direction[1];
            if (neighbourX < box.method_35415()
                || neighbourX > box.method_35418()
                || neighbourZ < box.method_35417()
                || neighbourZ > box.method_35420()
                || !isInsideChunk(chunk, neighbourX, neighbourZ)
            ) {
                continue;
            }
            int neighbourSurfaceY = findSurfaceY(chunk, sections, neighbourX, neighbourZ, box.method_35419() + SURFACE_SCAN_MARGIN, box.method_35416() - MAX_FOUNDATION_DEPTH);
            if (neighbourSurfaceY == surfaceY) {
                matchingNeighbours++;
            }
        }
        return matchingNeighbours >= 2;
    }

    /**
     * Walks outward in each cardinal direction, up to MAX_SAMPLE_DISTANCE steps or until it leaves
     * the chunk. In each direction it takes the first column outside the village footprint that
     * has a surface in the scan window. It needs samples from at least two directions, otherwise
     * it returns null.
     */
    private static SurfaceEstimate estimateNaturalSurface(
        class_2818 chunk,
        class_2826[] sections,
        boolean[][] villageFootprint,
        class_3341 box,
        int worldX,
        int worldZ
    ) {
        List<SurfaceSample> samples = new ArrayList<>(4);
        int chunkMinX = chunk.method_12004().method_8326();
        int chunkMinZ = chunk.method_12004().method_8328();
        for (int[] direction : CARDINAL_DIRECTIONS) {
            for (int distance = 1; distance <= MAX_SAMPLE_DISTANCE; distance++) {
                int sampleX = worldX + direction[0] * distance;
                int sampleZ = worldZ + direction[1] * distance;
                if (!isInsideChunk(chunk, sampleX, sampleZ)) {
                    break;
                }
                int localX = sampleX - chunkMinX;
                int localZ = sampleZ - chunkMinZ;
                if (villageFootprint[localX][localZ]) {
                    // Footprint columns are stepped over rather than ending the walk, so a sample
                    // can come from beyond a neighbouring piece.
                    continue;
                }
                int surfaceY = findSurfaceY(chunk, sections, sampleX, sampleZ, box.method_35419() + SURFACE_SCAN_MARGIN, box.method_35416() - MAX_FOUNDATION_DEPTH);
                if (surfaceY == Integer.MIN_VALUE) {
                    continue;
                }
                samples.add(new SurfaceSample(surfaceY, distance));
                break;
            }
        }

        if (samples.size() < 2) {
            return null;
        }

        // Inverse-distance weighted average of the nearest natural surface heights
        double weightedHeight = 0.0D;
        double totalWeight = 0.0D;
        for (SurfaceSample sample : samples) {
            double weight = 1.0D / sample.distance();
            weightedHeight += sample.surfaceY() * weight;
            totalWeight += weight;
        }
        // Example: samples at Y 60 (distance 1) and Y 68 (distance 3) give (60 + 68/3) / (1 + 1/3)
        // = 62.
        int estimatedY = (int) Math.round(weightedHeight / totalWeight);
        // Clamps the estimate to between twelve below and one above the box's lowest Y; for a
        // lowest Y of 64, that range is 52 to 65.
        estimatedY = Math.max(box.method_35416() - MAX_FOUNDATION_DEPTH, Math.min(box.method_35416() + 1, estimatedY));
        return new SurfaceEstimate(estimatedY);
    }

    /**
     * Returns the highest Y in the requested range, clamped to the chunk's height, whose state is
     * solid terrain, or Integer.MIN_VALUE if none.
     */
    private static int findSurfaceY(class_2818 chunk, class_2826[] sections, int worldX, int worldZ, int requestedMaxY, int requestedMinY) {
        int maxY = Math.min(chunk.method_31600() - 1, requestedMaxY);
        int minY = Math.max(chunk.method_31607(), requestedMinY);
        for (int worldY = maxY; worldY >= minY; worldY--) {
            class_2680 state = getState(chunk, sections, worldX, worldY, worldZ);
            if (isSolidTerrain(state)) {
                return worldY;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks the inclusive range from maxY down to minY and fails at the first block that is not
     * solid in the destination, or that is not a foundation candidate in either world. An empty
     * range returns true.
     */
    private static boolean isRemovableFoundationColumn(
        class_2818 sourceChunk,
        class_2818 destinationChunk,
        class_2826[] sections,
        int worldX,
        int worldZ,
        int minY,
        int maxY
    ) {
        // One mutable position is reused for the source lookup at each Y.
        class_2338.class_2339 position = new class_2338.class_2339();
        for (int worldY = maxY; worldY >= minY; worldY--) {
            position.method_10103(worldX, worldY, worldZ);
            class_2680 currentState = getState(destinationChunk, sections, worldX, worldY, worldZ);
            if (!isSolidTerrain(currentState)) {
                return false;
            }
            class_2680 sourceState = sourceChunk.method_8320(position);
            if (!isFoundationCandidate(sourceState) && !isFoundationCandidate(currentState)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts solid terrain that is in one of three block tags or in the explicit block list, or
     * whose registry path matches one of the name patterns below.
     */
    private static boolean isFoundationCandidate(class_2680 state) {
        if (!isSolidTerrain(state)) {
            return false;
        }

        if (state.method_26164(class_3481.field_15471)
            || state.method_26164(class_3481.field_15475)
            || state.method_26164(class_3481.field_36265)
        ) {
            return true;
        }

        if (state.method_27852(class_2246.field_10566)
            || state.method_27852(class_2246.field_10219)
            || state.method_27852(class_2246.field_10253)
            || state.method_27852(class_2246.field_10520)
            || state.method_27852(class_2246.field_10402)
            || state.method_27852(class_2246.field_28685)
            || state.method_27852(class_2246.field_37576)
            || state.method_27852(class_2246.field_37547)
            || state.method_27852(class_2246.field_10362)
            || state.method_27852(class_2246.field_10194)
            || state.method_27852(class_2246.field_10340)
            || state.method_27852(class_2246.field_28888)
            || state.method_27852(class_2246.field_10474)
            || state.method_27852(class_2246.field_10508)
            || state.method_27852(class_2246.field_10115)
            || state.method_27852(class_2246.field_27165)
            || state.method_27852(class_2246.field_27114)
            || state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_9989)
            || state.method_27852(class_2246.field_10102)
            || state.method_27852(class_2246.field_10534)
            || state.method_27852(class_2246.field_10255)
            || state.method_27852(class_2246.field_10460)
            || state.method_27852(class_2246.field_9979)
            || state.method_27852(class_2246.field_10344)
            || state.method_27852(class_2246.field_10491)
        ) {
            return true;
        }

        // Uses the path of the block's identifier in the class_7923.field_41175 registry, without
        // its namespace.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.endsWith("_planks")
            || path.endsWith("_stairs")
            || path.endsWith("_slab")
            || path.endsWith("_wall")
            || path.endsWith("_bricks")
            || path.contains("_brick_")
            || path.endsWith("_tiles")
            || path.contains("_tile_")
            || path.startsWith("polished_")
            || path.startsWith("smooth_")
            || path.startsWith("cut_")
            || path.startsWith("chiseled_")
            || path.startsWith("cracked_");
    }

    /**
     * Tests each Y from minY to maxY inclusive. The predicate receives the same mutable position
     * object each time, updated in place, so it must not keep the reference.
     */
    private static boolean hasProtectedPosition(
        Predicate<class_2338> protectedPosition,
        int worldX,
        int worldZ,
        int minY,
        int maxY
    ) {
        class_2338.class_2339 position = new class_2338.class_2339();
        for (int worldY = minY; worldY <= maxY; worldY++) {
            position.method_10103(worldX, worldY, worldZ);
            if (protectedPosition.test(position)) {
                return true;
            }
        }
        return false;
    }

    /**
     * PAST1B fills at or below Y 100 with the field_10382 default state, and PAST400K uses the
     * field_10295 default state where the frozen-water test passes. Every other case gets the
     * field_10124 default state.
     */
    private static class_2680 getOpenSpaceState(EraMode mode, class_2818 chunk, class_2826[] sections, int worldX, int worldY, int worldZ) {
        if (mode == EraMode.PAST1B && worldY <= PAST1B_SEA_LEVEL) {
            return class_2246.field_10382.method_9564();
        }
        if (mode == EraMode.PAST400K && isInsideFrozenWater(chunk, sections, worldX, worldY, worldZ)) {
            return class_2246.field_10295.method_9564();
        }
        return class_2246.field_10124.method_9564();
    }

    /**
     * Counts the six face neighbours that pass isWaterOrIce and needs at least two. Neighbours
     * outside the chunk read as the field_10124 default state and never count.
     */
    private static boolean isInsideFrozenWater(class_2818 chunk, class_2826[] sections, int worldX, int worldY, int worldZ) {
        int frozenNeighbours = 0;
        for (int[] direction : CARDINAL_DIRECTIONS) {
            class_2680 neighbour = getState(chunk, sections, worldX + direction[0], worldY, worldZ + direction[1]);
            if (isWaterOrIce(neighbour)) {
                frozenNeighbours++;
            }
        }

        class_2680 above = getState(chunk, sections, worldX, worldY + 1, worldZ);
        class_2680 below = getState(chunk, sections, worldX, worldY - 1, worldZ);
        if (isWaterOrIce(above)) {
            frozenNeighbours++;
        }
        if (isWaterOrIce(below)) {
            frozenNeighbours++;
        }
        return frozenNeighbours >= 2;
    }

    private static boolean isWaterOrIce(class_2680 state) {
        return state.method_27852(class_2246.field_10382)
            || state.method_27852(class_2246.field_10295)
            || state.method_27852(class_2246.field_10225)
            || state.method_27852(class_2246.field_10384)
            || state.method_27852(class_2246.field_10110);
    }

    /**
     * Solid means the state fails method_26215, its method_26227 result passes method_15769, and
     * it is not in the snow-or-ice list.
     */
    private static boolean isSolidTerrain(class_2680 state) {
        return !state.method_26215()
            && state.method_26227().method_15769()
            && !isSnowOrIce(state);
    }

    private static boolean isSnowOrIce(class_2680 state) {
        return state.method_27852(class_2246.field_10477)
            || state.method_27852(class_2246.field_10491)
            || state.method_27852(class_2246.field_27879)
            || state.method_27852(class_2246.field_10295)
            || state.method_27852(class_2246.field_10225)
            || state.method_27852(class_2246.field_10384)
            || state.method_27852(class_2246.field_10110);
    }

    /**
     * Arithmetic shift floors negatives, so X = -1 maps to chunk X -1 rather than 0.
     */
    private static boolean isInsideChunk(class_2818 chunk, int worldX, int worldZ) {
        return (worldX >> 4) == chunk.method_12004().field_9181
            && (worldZ >> 4) == chunk.method_12004().field_9180;
    }

    /**
     * Reads straight from the section array. Positions outside the chunk's columns, outside the
     * section range, or in a null section all read as the field_10124 default state. With a bottom
     * Y of -64, Y 70 lands in section (70 + 64) >> 4 = 8.
     */
    private static class_2680 getState(class_2818 chunk, class_2826[] sections, int worldX, int worldY, int worldZ) {
        if (!isInsideChunk(chunk, worldX, worldZ)) {
            return class_2246.field_10124.method_9564();
        }
        int sectionIndex = (worldY - chunk.method_31607()) >> 4;
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return class_2246.field_10124.method_9564();
        }
        class_2826 section = sections[sectionIndex];
        if (section == null) {
            return class_2246.field_10124.method_9564();
        }
        // Masking with 15 gives the local coordinate for negatives too, as in -1 & 15 = 15.
        return section.method_12254(worldX & 15, worldY & 15, worldZ & 15);
    }

    /**
     * Writes only when the position falls in an existing section of this chunk and silently does
     * nothing otherwise. The changed flag is set only after a real write.
     */
    private static void setState(class_2818 chunk, class_2826[] sections, boolean[] changedSections, int worldX, int worldY, int worldZ, class_2680 targetState) {
        if (!isInsideChunk(chunk, worldX, worldZ)) {
            return;
        }
        int sectionIndex = (worldY - chunk.method_31607()) >> 4;
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return;
        }
        class_2826 section = sections[sectionIndex];
        if (section == null) {
            return;
        }
        section.method_16675(worldX & 15, worldY & 15, worldZ & 15, targetState);
        changedSections[sectionIndex] = true;
    }

    /**
     * One directional sample: the surface Y found and how many steps away it was.
     */
    private record SurfaceSample(int surfaceY, int distance) {
    }

    private record SurfaceEstimate(int surfaceY) {
    }

    /**
     * Candidate level from the floating-platform search with the column counts its score is built
     * from.
     */
    private record PlatformLevel(int worldY, int surfaceColumns, int floatingColumns) {
        // Floating columns dominate; surface columns only break ties
        private int score() {
            return floatingColumns * 1000 + surfaceColumns;
        }
    }
}
