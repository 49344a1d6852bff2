/*
 * Rewrites one destination chunk so that structures found in the matching chunk of a source world
 * are replaced by era-appropriate terrain or open space. process reads the source chunk and
 * gathers boxes from structure pieces, spawner-style markers and well shapes. In PAST1B mode it
 * also adds margin boxes and village footprint boxes, then sorts the boxes. It then optionally
 * restores natural terrain outside the boxes, rebuilds every position inside them, and refreshes
 * only the sections it wrote to. Recorded original states from PlayerModificationState take the
 * place of current source states wherever one exists, so earlier player edits do not leak into the
 * result.
 */
package com.welnevel.world.structure;

import com.welnevel.world.past.PlayerModificationState;
import com.welnevel.world.past1b.Past1BBlockRules;
import com.welnevel.world.past3b.Past3BBlockRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_7923;

/**
 * Static-only utility: the private constructor and static methods keep all state local to one
 * process call, so concurrent calls on different chunks share nothing except the constants below.
 */
public final class EraStructureRemover {
    /**
     * In PAST1B, open space at or below this Y uses the same block the desert-well check looks
     * for, and open space above it uses the default state getState returns for missing sections.
     */
    private static final int PAST1B_SEA_LEVEL = 100;
    /**
     * A box whose clamped top Y is below this value counts as underground, and every column it
     * covers is filled with solid terrain instead of being opened up.
     */
    private static final int UNDERGROUND_Y_LIMIT = 55;
    /**
     * How far findLocalFillState scans down a column before it falls back to horizontal samples
     * and then to defaultSolidState.
     */
    private static final int MAX_FILL_SEARCH_DEPTH = 20;
    /**
     * PAST1B margins for expanded structure boxes: one block on each horizontal side, two below
     * and two above.
     */
    private static final int PAST1B_STRUCTURE_HORIZONTAL_MARGIN = 1;
    private static final int PAST1B_STRUCTURE_BELOW_MARGIN = 2;
    private static final int PAST1B_STRUCTURE_ABOVE_MARGIN = 2;

    /**
     * Selects which block-rule set is used: Past1BBlockRules or Past3BBlockRules. It also changes
     * the underground test, the fill choice and the open-space state.
     */
    public enum EraMode {
        PAST1B,
        PAST3B
    }

    /**
     * Default predicate used when the caller passes none; it lets every position be rewritten.
     */
    private static final Predicate<class_2338> PROTECT_NOTHING = pos -> false;

    private EraStructureRemover() {
    }

    /**
     * Rebuilds only the structure boxes and leaves terrain outside them untouched. Returns the
     * number of block writes.
     */
    public static int apply(class_3218 sourceWorld, class_2818 destinationChunk, EraMode mode) {
        return process(sourceWorld, destinationChunk, mode, false, PROTECT_NOTHING);
    }

    /**
     * Also runs the terrain-restoration pass before rebuilding the boxes. A null predicate is
     * replaced with PROTECT_NOTHING so later protectedPosition.test calls never see null.
     */
    public static int migrateAndApply(class_3218 sourceWorld, class_2818 destinationChunk, EraMode mode,
                                      Predicate<class_2338> protectedPosition) {
        return process(sourceWorld, destinationChunk, mode, true, protectedPosition == null ? PROTECT_NOTHING : protectedPosition);
    }

    /**
     * The steps run in a fixed order. Boxes must be complete and sorted before restoration,
     * because restoration skips anything inside a box. The section refresh and the chunk flag come
     * last so they cover every write.
     */
    private static int process(class_3218 sourceWorld, class_2818 destinationChunk, EraMode mode,
                               boolean restoreOldTerrain, Predicate<class_2338> protectedPosition) {
        class_1923 chunkPos = destinationChunk.method_12004();
        class_2818 sourceChunk = sourceWorld.method_8497(chunkPos.field_9181, chunkPos.field_9180);
        NaturalStateLookup naturalStateLookup = new NaturalStateLookup(PlayerModificationState.get(sourceWorld), chunkPos);
        // Dungeon and well collection run after the structure pieces so that collectDungeonBoxes
        // can skip markers already covered by a structure box.
        List<class_3341> boxes = collectStructurePieceBoxes(sourceWorld, chunkPos);
        collectDungeonBoxes(sourceChunk, boxes);
        collectDesertWellBoxes(sourceWorld, sourceChunk, boxes);
        // Keys are captured before expansion, so only the unexpanded structure boxes count as
        // destructive. Their expanded copies are rebuilt from transformed original states instead
        // of being cleared.
        Set<String> past1BDestructiveBoxKeys = new HashSet<String>();
        if (mode == EraMode.PAST1B) {
            for (class_3341 box : boxes) {
                past1BDestructiveBoxKeys.add(boxKey(box));
            }
            // Footprint boxes are added after expansion, so the margins are never applied to them
            // a second time.
            expandPast1BStructureBoxes(boxes);
            collectPast1BVillageFootprintBoxes(sourceChunk, boxes, naturalStateLookup, past1BDestructiveBoxKeys);
            prioritizePast1BDestructiveBoxes(boxes, past1BDestructiveBoxKeys);
        }

        // The section array is read once and passed to getState and setState, which write straight
        // into it. changedSections records which sections need a refresh.
        class_2826[] sections = destinationChunk.method_12006();
        boolean[] changedSections = new boolean[sections.length];
        int changedBlocks = 0;
        // Restoration only touches positions outside every box, and reconstruction only touches
        // positions inside one. So the two passes never write the same position in one call.
        if (restoreOldTerrain) {
            changedBlocks += restoreNaturalTerrainOutsideBoxes(sourceChunk, destinationChunk, sections, changedSections,
                    boxes, mode, protectedPosition, naturalStateLookup);
        }
        if (!boxes.isEmpty()) {
            changedBlocks += reconstructBoxes(sourceChunk, destinationChunk, sections, changedSections, boxes, mode,
                    protectedPosition, naturalStateLookup, past1BDestructiveBoxKeys);
        }
        // method_12253 runs once per touched section after all writes rather than once per block.
        // Null sections are skipped; setState never writes to them anyway.
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            if (changedSections[sectionIndex] && sections[sectionIndex] != null) {
                sections[sectionIndex].method_12253();
            }
        }
        // The chunk is flagged through method_12008(true) only when at least one block actually
        // changed.
        if (changedBlocks > 0) {
            destinationChunk.method_12008(true);
        }
        return changedBlocks;
    }

    /**
     * Collects the bounding box of every piece whose box overlaps this chunk's X/Z range, from
     * every structure start the source world reports for the chunk. Duplicate bounds are kept only
     * once.
     */
    private static List<class_3341> collectStructurePieceBoxes(class_3218 sourceWorld, class_1923 chunkPos) {
        List<class_3449> starts = sourceWorld.method_27056().method_41035(chunkPos, structure -> true);
        List<class_3341> boxes = new ArrayList<class_3341>();
        if (starts.isEmpty()) {
            return boxes;
        }

        Set<String> keys = new HashSet<String>();
        for (class_3449 start : starts) {
            // Starts for which method_16657 returns false are skipped together with all their
            // pieces.
            if (start == null || !start.method_16657()) {
                continue;
            }
            for (class_3443 piece : start.method_14963()) {
                if (piece == null) {
                    continue;
                }
                class_3341 box = piece.method_14935();
                // The overlap test passes the chunk's min X, min Z, max X and max Z in that order,
                // matching the bounds reconstructBoxes clamps to. Pieces that lie entirely in
                // neighbouring chunks are dropped.
                if (!box.method_14669(chunkPos.method_8326(), chunkPos.method_8328(), chunkPos.method_8327(), chunkPos.method_8329())) {
                    continue;
                }
                addBoxIfMissing(boxes, keys, box);
            }
        }
        return boxes;
    }

    /**
     * Adds a grown copy of each existing box and keeps the original. For example, box
     * (0,60,0)-(10,70,10) gains (-1,58,-1)-(11,72,11).
     */
    private static void expandPast1BStructureBoxes(List<class_3341> boxes) {
        if (boxes.isEmpty()) {
            return;
        }

        Set<String> keys = createBoxKeySet(boxes);
        // The loop runs over a snapshot, so boxes appended during the loop are not expanded again.
        // Without the copy, iterating the list while adding to it would throw
        // ConcurrentModificationException.
        List<class_3341> originalBoxes = new ArrayList<class_3341>(boxes);
        for (class_3341 box : originalBoxes) {
            addBoxIfMissing(boxes, keys, new class_3341(
                    box.method_35415() - PAST1B_STRUCTURE_HORIZONTAL_MARGIN,
                    box.method_35416() - PAST1B_STRUCTURE_BELOW_MARGIN,
                    box.method_35417() - PAST1B_STRUCTURE_HORIZONTAL_MARGIN,
                    box.method_35418() + PAST1B_STRUCTURE_HORIZONTAL_MARGIN,
                    box.method_35419() + PAST1B_STRUCTURE_ABOVE_MARGIN,
                    box.method_35420() + PAST1B_STRUCTURE_HORIZONTAL_MARGIN));
        }
    }

    // Destructive boxes go first so they claim shared positions before the other boxes.
    private static void prioritizePast1BDestructiveBoxes(List<class_3341> boxes, Set<String> destructiveBoxKeys) {
        boxes.sort((first, second) -> Boolean.compare(!destructiveBoxKeys.contains(boxKey(first)),
                !destructiveBoxKeys.contains(boxKey(second))));
    }

    /**
     * Two passes find marker positions. The first visits source blocks whose current state is a
     * marker and checks each one against its recorded original. The second visits every recorded
     * original, which catches markers a player has since replaced.
     */
    private static void collectPast1BVillageFootprintBoxes(class_2818 sourceChunk, List<class_3341> boxes,
                                                           NaturalStateLookup naturalStateLookup,
                                                           Set<String> destructiveBoxKeys) {
        Set<String> keys = createBoxKeySet(boxes);
        Set<Long> visitedPositions = new HashSet<Long>();
        // The shared visitedPositions set lets a position handled in the first pass be skipped in
        // the second, so each position yields at most one box.
        sourceChunk.method_51525(
                EraStructureRemover::isPast1BVillageFootprintMarker,
                (pos, sourceState) -> addPast1BVillageFootprintBox(sourceChunk, boxes, keys, visitedPositions,
                        pos, naturalStateLookup.originalOr(pos, sourceState), destructiveBoxKeys));
        for (Map.Entry<Long, class_2680> entry : naturalStateLookup.getChunkOriginalStates().entrySet()) {
            addPast1BVillageFootprintBox(sourceChunk, boxes, keys, visitedPositions,
                    class_2338.method_10092(entry.getKey()), entry.getValue(), destructiveBoxKeys);
        }
    }

    /**
     * Builds a small destructive box around one marker, provided its recorded or current original
     * state is a marker and the position lies inside the source chunk.
     */
    private static void addPast1BVillageFootprintBox(class_2818 sourceChunk, List<class_3341> boxes, Set<String> keys,
                                                     Set<Long> visitedPositions, class_2338 pos,
                                                     class_2680 originalState, Set<String> destructiveBoxKeys) {
        if (!isPositionInsideChunk(sourceChunk, pos)) {
            return;
        }
        // The position is marked visited before the marker test. A non-marker position therefore
        // also counts as handled and is not tested again in the second pass.
        if (!visitedPositions.add(pos.method_10063()) || !isPast1BVillageFootprintMarker(originalState)) {
            return;
        }

        // The field_10194 marker gets zero horizontal margin, so its box is a single column. Every
        // other marker gets a 3x3 column area.
        int horizontalMargin = originalState.method_27852(class_2246.field_10194)
                ? 0
                : PAST1B_STRUCTURE_HORIZONTAL_MARGIN;
        int minimumY;
        int maximumY;
        // Vertical extent depends on the marker. For a crop at (3,70,4) the box is
        // (2,69,3)-(4,71,5). For field_10194 at the same spot it is (3,70,4)-(3,71,4). For other
        // non-crop markers such as beds it spans Y 69 to 72.
        if (isPast1BCropPlant(originalState)) {
            minimumY = pos.method_10264() - 1;
            maximumY = pos.method_10264() + 1;
        } else if (originalState.method_27852(class_2246.field_10362)
                || originalState.method_27852(class_2246.field_10194)
                || originalState.method_27852(class_2246.field_46283)
                || originalState.method_27852(class_2246.field_46282)) {
            minimumY = pos.method_10264();
            maximumY = pos.method_10264() + 1;
        } else {
            minimumY = pos.method_10264() - 1;
            maximumY = pos.method_10264() + 2;
        }
        // Every footprint box is recorded as destructive even when an identical box already
        // existed. PAST1B reconstruction then clears it to open space instead of copying the
        // original.
        class_3341 footprintBox = new class_3341(
                pos.method_10263() - horizontalMargin,
                minimumY,
                pos.method_10260() - horizontalMargin,
                pos.method_10263() + horizontalMargin,
                maximumY,
                pos.method_10260() + horizontalMargin);
        addBoxIfMissing(boxes, keys, footprintBox);
        destructiveBoxKeys.add(boxKey(footprintBox));
    }

    /**
     * The eight crop states listed here are also part of the marker list in
     * isPast1BVillageFootprintMarker. They get a box from one below to one above the marker.
     */
    private static boolean isPast1BCropPlant(class_2680 state) {
        return state.method_27852(class_2246.field_10293)
                || state.method_27852(class_2246.field_10609)
                || state.method_27852(class_2246.field_10247)
                || state.method_27852(class_2246.field_10341)
                || state.method_27852(class_2246.field_46287)
                || state.method_27852(class_2246.field_46285)
                || state.method_27852(class_2246.field_46286)
                || state.method_27852(class_2246.field_46284);
    }

    /**
     * A state counts as a footprint marker if it matches one of the listed blocks, or if its
     * registry path ends with "_bed".
     */
    private static boolean isPast1BVillageFootprintMarker(class_2680 state) {
        if (state.method_27852(class_2246.field_10362)
                || state.method_27852(class_2246.field_10194)
                || state.method_27852(class_2246.field_10293)
                || state.method_27852(class_2246.field_10609)
                || state.method_27852(class_2246.field_10247)
                || state.method_27852(class_2246.field_10341)
                || state.method_27852(class_2246.field_46283)
                || state.method_27852(class_2246.field_46282)
                || state.method_27852(class_2246.field_46287)
                || state.method_27852(class_2246.field_46285)
                || state.method_27852(class_2246.field_46286)
                || state.method_27852(class_2246.field_46284)
                || state.method_27852(class_2246.field_17563)
                || state.method_27852(class_2246.field_10359)
                || state.method_27852(class_2246.field_16332)
                || state.method_27852(class_2246.field_16333)
                || state.method_27852(class_2246.field_16334)
                || state.method_27852(class_2246.field_10333)
                || state.method_27852(class_2246.field_16335)
                || state.method_27852(class_2246.field_16337)
                || state.method_27852(class_2246.field_16329)
                || state.method_27852(class_2246.field_16336)
                || state.method_27852(class_2246.field_16331)
                || state.method_27852(class_2246.field_10083)
                || state.method_27852(class_2246.field_16330)) {
            return true;
        }

        // The suffix test on the registry path covers every bed block whose id follows that
        // naming, without listing each one.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.endsWith("_bed");
    }

    /**
     * Scans the positions returned by the source chunk's method_12021 for field_10260 states and
     * boxes each one. Positions already inside any box, including dungeon boxes added earlier in
     * this loop, are skipped.
     */
    private static void collectDungeonBoxes(class_2818 sourceChunk, List<class_3341> boxes) {
        Set<String> keys = createBoxKeySet(boxes);
        for (class_2338 pos : sourceChunk.method_12021()) {
            if (!sourceChunk.method_8320(pos).method_27852(class_2246.field_10260) || isInsideAnyBox(boxes, pos)) {
                continue;
            }
            // The box reaches 4 blocks out on each horizontal side, 1 below and 4 above. For
            // example, (5,30,7) gives (1,29,3)-(9,34,11).
            class_3341 box = new class_3341(
                    pos.method_10263() - 4, pos.method_10264() - 1, pos.method_10260() - 4,
                    pos.method_10263() + 4, pos.method_10264() + 4, pos.method_10260() + 4);
            addBoxIfMissing(boxes, keys, box);
        }
    }

    /**
     * Searches each of the 256 columns from the heightmap top down for a well-shaped pattern. Each
     * column records at most one hit.
     */
    private static void collectDesertWellBoxes(class_3218 sourceWorld, class_2818 sourceChunk, List<class_3341> boxes) {
        Set<String> keys = createBoxKeySet(boxes);
        int startX = sourceChunk.method_12004().method_8326();
        int startZ = sourceChunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int localX = 0; localX < 16; localX++) {
            int worldX = startX + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = startZ + localZ;
                // The height comes from the source world's field_13202 heightmap at this column,
                // so the scan starts at its surface.
                int topY = sourceWorld.method_8624(class_2902.class_2903.field_13202, worldX, worldZ);
                // The scan goes at most 7 blocks below topY, and never lower than one above the
                // chunk bottom. That keeps center.method_10074() inside the chunk for
                // looksLikeDesertWellCenter.
                int minimumY = Math.max(sourceChunk.method_31607() + 1, topY - 7);
                for (int worldY = topY; worldY >= minimumY; worldY--) {
                    pos.method_10103(worldX, worldY, worldZ);
                    if (!looksLikeDesertWellCenter(sourceChunk, pos)) {
                        continue;
                    }

                    // The box is 5 by 5 around the center and runs from one below it to four
                    // above. For example, center (8,64,8) gives (6,63,6)-(10,68,10).
                    addBoxIfMissing(boxes, keys, new class_3341(worldX - 2, worldY - 1, worldZ - 2,
                            worldX + 2, worldY + 4, worldZ + 2));
                    // Stops after the highest matching Y in this column so a deeper match cannot
                    // add a second box for the same column.
                    break;
                }
            }
        }
    }

    /**
     * A center matches when these all hold: it holds field_10382, the state above satisfies
     * method_26215, and the state below is sandstone-like. All four cardinal neighbours must also
     * hold field_10382, and at least three of the four diagonals must be sandstone-like.
     */
    private static boolean looksLikeDesertWellCenter(class_2818 sourceChunk, class_2338 center) {
        if (!isPositionInsideChunk(sourceChunk, center)
                || !sourceChunk.method_8320(center).method_27852(class_2246.field_10382)
                || !sourceChunk.method_8320(center.method_10084()).method_26215()
                || !isSandstoneLike(sourceChunk.method_8320(center.method_10074()))) {
            return false;
        }

        // A cardinal neighbour outside the chunk fails the test. So a candidate on a chunk edge,
        // such as local X 0 whose west neighbour lies in the next chunk, can never match.
        int[][] cardinal = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] offset : cardinal) {
            class_2338 check = center.method_10069(offset[0], 0, offset[1]);
            if (!isPositionInsideChunk(sourceChunk, check)
                    || !sourceChunk.method_8320(check).method_27852(class_2246.field_10382)) {
                return false;
            }
        }

        // Three of four diagonals are enough, so one missing or outside-the-chunk corner still
        // matches.
        int sandstoneCorners = 0;
        int[][] diagonals = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int[] offset : diagonals) {
            class_2338 check = center.method_10069(offset[0], 0, offset[1]);
            if (isPositionInsideChunk(sourceChunk, check) && isSandstoneLike(sourceChunk.method_8320(check))) {
                sandstoneCorners++;
            }
        }
        return sandstoneCorners >= 3;
    }

    /**
     * Any block whose registry path contains "sandstone" counts, whatever its variant prefix or
     * shape suffix.
     */
    private static boolean isSandstoneLike(class_2680 state) {
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.contains("sandstone");
    }

    /**
     * Puts transformed natural terrain back at positions outside all boxes. It runs two passes,
     * like the footprint search: one over current source states that are restorable, one over
     * recorded originals that are restorable. A shared visited set limits each position to one
     * attempt.
     */
    private static int restoreNaturalTerrainOutsideBoxes(class_2818 sourceChunk, class_2818 destinationChunk,
                                                         class_2826[] sections, boolean[] changedSections,
                                                         List<class_3341> boxes, EraMode mode,
                                                         Predicate<class_2338> protectedPosition,
                                                         NaturalStateLookup naturalStateLookup) {
        // Single-element array so the lambda below can update the count.
        int[] restoredBlocks = new int[] {0};
        Set<Long> visited = new HashSet<Long>();

        sourceChunk.method_51525(
                state -> isRestorableNaturalTerrain(mode, state),
                (pos, sourceState) -> restoreSingleNaturalPosition(destinationChunk, sections, changedSections,
                        boxes, mode, protectedPosition, visited, pos, sourceState, restoredBlocks, naturalStateLookup));

        // The recorded original is tested here before the call, and restoreSingleNaturalPosition
        // tests it again through originalOr. Both checks see the same state for recorded
        // positions.
        for (Map.Entry<Long, class_2680> entry : naturalStateLookup.getChunkOriginalStates().entrySet()) {
            if (!isRestorableNaturalTerrain(mode, entry.getValue())) {
                continue;
            }

            restoreSingleNaturalPosition(destinationChunk, sections, changedSections,
                    boxes, mode, protectedPosition, visited, class_2338.method_10092(entry.getKey()),
                    entry.getValue(), restoredBlocks, naturalStateLookup);
        }
        return restoredBlocks[0];
    }

    /**
     * Writes one restored state only when the destination position is inside the chunk, unclaimed,
     * outside every box and unprotected. Its recorded or current natural state must also be
     * restorable, and the destination must currently look cleared.
     */
    private static void restoreSingleNaturalPosition(class_2818 destinationChunk, class_2826[] sections,
                                                     boolean[] changedSections, List<class_3341> boxes, EraMode mode,
                                                     Predicate<class_2338> protectedPosition, Set<Long> visited,
                                                     class_2338 pos, class_2680 sourceState,
                                                     int[] restoredBlocks, NaturalStateLookup naturalStateLookup) {
        if (!isPositionInsideChunk(destinationChunk, pos)) {
            return;
        }
        // visited.add runs first, so a position rejected here for lying in a box or being
        // protected is still marked. The later pass does not retry it.
        if (!visited.add(pos.method_10063())
                || isInsideAnyBox(boxes, pos)
                || protectedPosition.test(pos)) {
            return;
        }

        class_2680 naturalState = naturalStateLookup.originalOr(pos, sourceState);
        if (!isRestorableNaturalTerrain(mode, naturalState)) {
            return;
        }

        // A transformed state that satisfies method_26215 is never written, so this pass only adds
        // blocks and never removes them.
        class_2680 targetState = transformNatural(mode, naturalState, pos.method_10264());
        if (targetState.method_26215()) {
            return;
        }
        // Masking with 15 gives the local coordinate for negative world coordinates too; for
        // example, -1 & 15 is 15.
        int localX = pos.method_10263() & 15;
        int localZ = pos.method_10260() & 15;
        class_2680 currentState = getState(destinationChunk, sections, localX, pos.method_10264(), localZ);
        // Only positions the destination shows as method_26215, or in PAST1B as field_10382, are
        // overwritten. Any other current block is left as it is.
        boolean oldRuleCouldHaveRemoved = currentState.method_26215()
                || (mode == EraMode.PAST1B && currentState.method_27852(class_2246.field_10382));
        if (!oldRuleCouldHaveRemoved || currentState.equals(targetState)) {
            return;
        }

        setState(destinationChunk, sections, changedSections, localX, pos.method_10264(), localZ, targetState);
        restoredBlocks[0]++;
    }

    /**
     * Rebuilds every position inside each box after clamping it to this chunk and its height
     * range. The first box to reach a position decides its final state, which is why destructive
     * PAST1B boxes are sorted first.
     */
    private static int reconstructBoxes(class_2818 sourceChunk, class_2818 destinationChunk, class_2826[] sections,
                                        boolean[] changedSections, List<class_3341> boxes, EraMode mode,
                                        Predicate<class_2338> protectedPosition,
                                        NaturalStateLookup naturalStateLookup,
                                        Set<String> past1BDestructiveBoxKeys) {
        int changedBlocks = 0;
        Set<Long> reconstructedPositions = new HashSet<Long>();
        int chunkMinX = destinationChunk.method_12004().method_8326();
        int chunkMaxX = destinationChunk.method_12004().method_8327();
        int chunkMinZ = destinationChunk.method_12004().method_8328();
        int chunkMaxZ = destinationChunk.method_12004().method_8329();
        int bottomY = destinationChunk.method_31607();
        int topY = destinationChunk.method_31600();
        class_2338.class_2339 mutablePos = new class_2338.class_2339();

        for (class_3341 box : boxes) {
            // A box is destructive when its exact bounds appear in the key set. An expanded copy
            // that happens to equal another destructive box also counts.
            boolean destructivePast1BBox = mode == EraMode.PAST1B && past1BDestructiveBoxKeys.contains(boxKey(box));
            int minX = Math.max(chunkMinX, box.method_35415());
            int maxX = Math.min(chunkMaxX, box.method_35418());
            int minZ = Math.max(chunkMinZ, box.method_35417());
            int maxZ = Math.min(chunkMaxZ, box.method_35420());
            int minY = Math.max(bottomY, box.method_35416());
            // The top is clamped to topY - 1 because method_31600 is exclusive, matching the bound
            // isPositionInsideChunk uses.
            int maxY = Math.min(topY - 1, box.method_35419());
            if (minX > maxX || minZ > maxZ || minY > maxY) {
                continue;
            }

            for (int worldX = minX; worldX <= maxX; worldX++) {
                int localX = worldX - chunkMinX;
                for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                    int localZ = worldZ - chunkMinZ;
                    // In PAST1B only the height limit decides this. In PAST3B a natural roof
                    // within four blocks above the clamped box top also makes the column
                    // underground.
                    boolean underground = mode == EraMode.PAST1B
                            ? maxY < UNDERGROUND_Y_LIMIT
                            : maxY < UNDERGROUND_Y_LIMIT
                                || hasNaturalRoof(sourceChunk, naturalStateLookup, mode, worldX, worldZ, maxY, topY);
                    // The fill is sampled from just below the box's clamped bottom, so filled
                    // columns continue the terrain the box sits on.
                    class_2680 fillState = findLocalFillState(sourceChunk, naturalStateLookup, mode, worldX, worldZ, minY - 1);

                    for (int worldY = minY; worldY <= maxY; worldY++) {
                        mutablePos.method_10103(worldX, worldY, worldZ);
                        // The position is claimed before the protection test. A protected position
                        // is therefore still claimed, and later boxes leave it alone too.
                        if (!reconstructedPositions.add(mutablePos.method_10063())
                                || protectedPosition.test(mutablePos)) {
                            continue;
                        }

                        class_2680 targetState;
                        // Target choice: underground columns become all fill. Destructive PAST1B
                        // boxes become open space, and other PAST1B boxes become their transformed
                        // originals. PAST3B surface boxes keep one fill layer at the bottom with
                        // open space above it.
                        if (underground) {
                            targetState = fillState;
                        } else if (mode == EraMode.PAST1B && destructivePast1BBox) {
                            targetState = getOpenSpaceState(mode, worldY);
                        } else if (mode == EraMode.PAST1B) {
                            targetState = transformedOriginalState(sourceChunk, naturalStateLookup, mode, mutablePos);
                        } else if (worldY == minY) {
                            targetState = fillState;
                        } else {
                            targetState = getOpenSpaceState(mode, worldY);
                        }

                        class_2680 currentState = getState(destinationChunk, sections, localX, worldY, localZ);
                        if (currentState.equals(targetState)) {
                            continue;
                        }
                        // When the current state reports method_31709, the chunk's method_12041
                        // runs for the position before the new state is written.
                        if (currentState.method_31709()) {
                            destinationChunk.method_12041(mutablePos);
                        }
                        setState(destinationChunk, sections, changedSections, localX, worldY, localZ, targetState);
                        changedBlocks++;
                    }
                }
            }
        }
        return changedBlocks;
    }

    /**
     * Reports whether any of the up to four positions above the box top has a transformed original
     * state that isSolidTerrain accepts. For example, a box top of 70 probes Y 71 to 74, capped at
     * topY - 1.
     */
    private static boolean hasNaturalRoof(class_2818 sourceChunk, NaturalStateLookup naturalStateLookup, EraMode mode,
                                          int worldX, int worldZ, int boxMaxY, int topY) {
        class_2338.class_2339 probe = new class_2338.class_2339();
        int maximumY = Math.min(topY - 1, boxMaxY + 4);
        for (int worldY = boxMaxY + 1; worldY <= maximumY; worldY++) {
            probe.method_10103(worldX, worldY, worldZ);
            class_2680 naturalState = naturalStateLookup.originalOr(probe, sourceChunk.method_8320(probe));
            class_2680 transformedState = transformNatural(mode, naturalState, worldY);
            if (isSolidTerrain(transformedState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds a solid state for filling. First it scans the column downward from startY, then it
     * samples eight nearby columns at startY, and finally it uses defaultSolidState.
     */
    private static class_2680 findLocalFillState(class_2818 sourceChunk, NaturalStateLookup naturalStateLookup, EraMode mode,
                                                 int worldX, int worldZ, int startY) {
        class_2338.class_2339 probe = new class_2338.class_2339();
        // The downward scan covers at most MAX_FILL_SEARCH_DEPTH + 1 positions and stops at the
        // chunk bottom. For example, startY 63 probes Y 63 down to 43.
        int minimumY = Math.max(sourceChunk.method_31607(), startY - MAX_FILL_SEARCH_DEPTH);
        for (int worldY = startY; worldY >= minimumY; worldY--) {
            probe.method_10103(worldX, worldY, worldZ);
            class_2680 candidate = transformedOriginalState(sourceChunk, naturalStateLookup, mode, probe);
            if (isSolidTerrain(candidate)) {
                return candidate;
            }
        }

        // The samples lie 1 and then 2 blocks away on each axis, nearest first, so the closest
        // solid neighbour wins.
        int[][] offsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        for (int[] offset : offsets) {
            int sampleX = worldX + offset[0];
            int sampleZ = worldZ + offset[1];
            // Samples whose chunk coordinates, found by shifting X and Z right by 4, differ from
            // the source chunk are skipped. They would fall in a different chunk.
            if ((sampleX >> 4) != sourceChunk.method_12004().field_9181
                    || (sampleZ >> 4) != sourceChunk.method_12004().field_9180) {
                continue;
            }
            probe.method_10103(sampleX, startY, sampleZ);
            class_2680 candidate = transformedOriginalState(sourceChunk, naturalStateLookup, mode, probe);
            if (isSolidTerrain(candidate)) {
                return candidate;
            }
        }
        // Reached only when no solid state turned up, for example when a column and its neighbours
        // are open below the box.
        return defaultSolidState(mode, startY);
    }

    /**
     * Prefers the recorded original over the current source state, then applies the era's
     * transform at the position's Y.
     */
    private static class_2680 transformedOriginalState(class_2818 sourceChunk, NaturalStateLookup naturalStateLookup,
                                                       EraMode mode, class_2338 pos) {
        class_2680 sourceState = sourceChunk.method_8320(pos);
        class_2680 naturalState = naturalStateLookup.originalOr(pos, sourceState);
        return transformNatural(mode, naturalState, pos.method_10264());
    }

    /**
     * PAST3B always returns field_10340. PAST1B returns field_28888 below Y 0 and field_10566 from
     * Y 0 up.
     */
    private static class_2680 defaultSolidState(EraMode mode, int worldY) {
        if (mode == EraMode.PAST3B) {
            return class_2246.field_10340.method_9564();
        }
        return worldY < 0 ? class_2246.field_28888.method_9564() : class_2246.field_10566.method_9564();
    }

    /**
     * PAST1B positions at or below PAST1B_SEA_LEVEL get field_10382. All other cases get
     * field_10124.
     */
    private static class_2680 getOpenSpaceState(EraMode mode, int worldY) {
        if (mode == EraMode.PAST1B && worldY <= PAST1B_SEA_LEVEL) {
            return class_2246.field_10382.method_9564();
        }
        return class_2246.field_10124.method_9564();
    }

    /**
     * Only PAST1B's rule set receives the Y value; PAST3B transforms the state alone.
     */
    private static class_2680 transformNatural(EraMode mode, class_2680 state, int worldY) {
        return switch (mode) {
            case PAST1B -> Past1BBlockRules.transformNaturalBlock(state, worldY);
            case PAST3B -> Past3BBlockRules.transformNaturalBlock(state);
        };
    }

    /**
     * Delegates the restorable test to the rule set of the chosen era.
     */
    private static boolean isRestorableNaturalTerrain(EraMode mode, class_2680 state) {
        return switch (mode) {
            case PAST1B -> Past1BBlockRules.isRestorableNaturalTerrain(state);
            case PAST3B -> Past3BBlockRules.isRestorableNaturalTerrain(state);
        };
    }

    /**
     * A state counts as solid here only if method_26215 is false, its fluid state is empty per
     * method_15769, and it is not one of the seven states in isSnowOrIce.
     */
    private static boolean isSolidTerrain(class_2680 state) {
        return !state.method_26215()
                && state.method_26227().method_15769()
                && !isSnowOrIce(state);
    }

    /**
     * These seven states are excluded from solid terrain, so roof and fill searches pass over
     * them.
     */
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
     * Linear scan over all boxes; the first box containing the position ends it.
     */
    private static boolean isInsideAnyBox(List<class_3341> boxes, class_2338 pos) {
        for (class_3341 box : boxes) {
            if (box.method_14662(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the chunk column through shifting X and Z right by 4, and the Y range with an
     * inclusive bottom and exclusive top.
     */
    private static boolean isPositionInsideChunk(class_2818 chunk, class_2338 pos) {
        return (pos.method_10263() >> 4) == chunk.method_12004().field_9181
                && (pos.method_10260() >> 4) == chunk.method_12004().field_9180
                && pos.method_10264() >= chunk.method_31607()
                && pos.method_10264() < chunk.method_31600();
    }

    /**
     * Appends only when the key set lacks the box's bounds. The key set must already hold the keys
     * of every box in the list, which createBoxKeySet ensures.
     */
    private static void addBoxIfMissing(List<class_3341> boxes, Set<String> keys, class_3341 box) {
        String key = boxKey(box);
        if (keys.add(key)) {
            boxes.add(box);
        }
    }

    /**
     * Each collector builds its key set from the current list so that boxes added by earlier
     * collectors are not added again.
     */
    private static Set<String> createBoxKeySet(List<class_3341> boxes) {
        Set<String> keys = new HashSet<String>();
        for (class_3341 box : boxes) {
            keys.add(boxKey(box));
        }
        return keys;
    }

    // Identifies a box by its six bounds so duplicates can be skipped.
    private static String boxKey(class_3341 box) {
        return box.method_35415() + ":" + box.method_35416() + ":" + box.method_35417() + ":"
                + box.method_35418() + ":" + box.method_35419() + ":" + box.method_35420();
    }

    /**
     * An out-of-range or null section reads as field_10124's default state rather than failing.
     * Restoration then treats that position as a candidate for writing.
     */
    private static class_2680 getState(class_2818 chunk, class_2826[] sections, int localX, int worldY, int localZ) {
        int sectionIndex = chunk.method_31602(worldY);
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return class_2246.field_10124.method_9564();
        }
        class_2826 section = sections[sectionIndex];
        if (section == null) {
            return class_2246.field_10124.method_9564();
        }
        // worldY & 15 gives the Y inside the section and stays correct for negative Y.
        return section.method_12254(localX, worldY & 15, localZ);
    }

    /**
     * Writes straight into the section and flags it for the later refresh. Writes to an
     * out-of-range or null section are dropped without flagging, even though callers may still
     * count them as changed.
     */
    private static void setState(class_2818 chunk, class_2826[] sections, boolean[] changedSections,
                                 int localX, int worldY, int localZ, class_2680 state) {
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

    // Recorded original block states of one chunk, keyed by packed block position.
    private static final class NaturalStateLookup {
        /**
         * The map from PlayerModificationState for this chunk, keyed by method_10063-packed
         * positions that method_10092 unpacks. It is held as returned and read on every lookup.
         */
        private final Map<Long, class_2680> originalStates;

        private NaturalStateLookup(PlayerModificationState modificationState, class_1923 chunkPos) {
            this.originalStates = modificationState.getChunkModifications(chunkPos);
        }

        private Map<Long, class_2680> getChunkOriginalStates() {
            return originalStates;
        }

        /**
         * Returns the recorded original for the position, or the caller's fallback when none was
         * recorded.
         */
        private class_2680 originalOr(class_2338 pos, class_2680 fallback) {
            return originalStates.getOrDefault(pos.method_10063(), fallback);
        }
    }
}
