/*
 * Builds a small voxel snapshot of the blocks around a replay frame's position as they stood at a
 * requested tick, ready to send as a NearPastScenePayload. build first gathers, for each position
 * inside a box 25 blocks wide and up to 13 high (cut short where the box meets the world's
 * vertical limits), the latest replay action at or before that tick. It then fills a local grid
 * from those overrides, or else from the live world passed through Past10Modifier. Only non-air
 * cells with at least one air or outside face become voxels. These are sorted nearest-first,
 * capped at 4096 and given packed opaque colours.
 */
package com.welnevel.nearpast;

import com.welnevel.paradox.ReplayAction;
import com.welnevel.paradox.ReplayFrame;
import com.welnevel.paradox.TemporalParadoxState;
import com.welnevel.world.past.Past10Modifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_7923;

public final class NearPastSceneBuilder {
    private static final int RADIUS_XZ = 12;
    private static final int BELOW = 5;
    private static final int ABOVE = 7;
    /**
     * Must stay 2 * RADIUS_XZ + 1, so grid indices 0..24 map to offsets -12..12 around the centre.
     */
    private static final int WIDTH = 25;
    private static final int HEIGHT = BELOW + ABOVE + 1;
    /**
     * Same cap as NearPastScenePayload's, so everything built here also survives its write.
     */
    private static final int MAX_VOXELS = 4096;

    private NearPastSceneBuilder() {
    }

    public static NearPastScenePayload build(class_3218 world, TemporalParadoxState state, ReplayFrame frame, int requestedTick) {
        int cx = class_3532.method_15357(frame.x());
        int cy = class_3532.method_15357(frame.y());
        int cz = class_3532.method_15357(frame.z());
        // The vertical range is clamped to the world's limits, and the offsets below and above
        // shrink to match; for example, with cy two blocks above the lowest level, actualBelow is
        // 2 and actualHeight is 2 + 7 + 1 = 10.
        int minY = Math.max(world.method_31607(), cy - BELOW);
        int maxY = Math.min(world.method_31600() - 1, cy + ABOVE);
        int actualBelow = cy - minY;
        int actualAbove = maxY - cy;
        // Math.max keeps the array size from going negative when the clamped minY ends up above
        // maxY.
        int actualHeight = Math.max(0, actualBelow + actualAbove + 1);

        // Overrides are limited to the same box, so every key in the map can be hit by the grid
        // loop below.
        Map<Long, TimedState> replayOverrides = collectReplayOverrides(state.actions(), requestedTick, cx, cy, cz, actualBelow, actualAbove);
        class_2680[][][] localStates = new class_2680[WIDTH][actualHeight][WIDTH];
        // One mutable position is reused for every cell; its packed long key is made by the same
        // method that collectReplayOverrides uses, so the map lookups match.
        class_2338.class_2339 scratch = new class_2338.class_2339();
        for (int x = 0; x < WIDTH; x++) {
            int dx = x - RADIUS_XZ;
            for (int z = 0; z < WIDTH; z++) {
                int dz = z - RADIUS_XZ;
                for (int y = 0; y < actualHeight; y++) {
                    int worldY = minY + y;
                    scratch.method_10103(cx + dx, worldY, cz + dz);
                    long key = scratch.method_10063();
                    // A recorded replay state wins over whatever the world holds now.
                    TimedState replay = replayOverrides.get(key);
                    if (replay != null) {
                        localStates[x][y][z] = replay.state();
                    } else {
                        class_2680 current = world.method_8320(scratch);
                        localStates[x][y][z] = Past10Modifier.transformSyncedBlock(world, scratch, current);
                    }
                }
            }
        }

        List<VoxelCandidate> candidates = new ArrayList<>();
        for (int x = 0; x < WIDTH; x++) {
            for (int z = 0; z < WIDTH; z++) {
                for (int y = 0; y < actualHeight; y++) {
                    class_2680 localState = localStates[x][y][z];
                    // Null and air cells are skipped, and so are solid cells hidden on all six
                    // sides, because they could not be seen.
                    if (localState == null || localState.method_26215() || !isExposed(localStates, x, y, z)) {
                        continue;
                    }
                    int dx = x - RADIUS_XZ;
                    // dy runs from -actualBelow to actualAbove, so at most -5..7.
                    int dy = minY + y - cy;
                    int dz = z - RADIUS_XZ;
                    scratch.method_10103(cx + dx, cy + dy, cz + dz);
                    candidates.add(new VoxelCandidate(dx, dy, dz, blockColor(localState, world, scratch)));
                }
            }
        }
        // Sorting nearest-first means the cap below drops the farthest voxels; for example,
        // offsets (3, -1, 4) give 9 + 16 + 1 = 26.
        candidates.sort(Comparator.comparingInt(VoxelCandidate::distanceSquared));
        int count = Math.min(MAX_VOXELS, candidates.size());
        List<NearPastScenePayload.Voxel> voxels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            VoxelCandidate candidate = candidates.get(i);
            // The byte casts keep their values because all offsets lie within -12..12.
            voxels.add(new NearPastScenePayload.Voxel((byte) candidate.dx(), (byte) candidate.dy(), (byte) candidate.dz(), candidate.color()));
        }
        // List.copyOf hands the payload an unmodifiable voxel list.
        return new NearPastScenePayload(Math.max(0, requestedTick), Math.max(0, frame.tick()), cx, cy, cz,
                frame.x(), frame.y(), frame.z(), frame.yaw(), frame.pitch(), frame.heldItemId(), List.copyOf(voxels));
    }

    /**
     * Keeps, for each in-box position, the action with the highest tick not above targetTick.
     * Actions with a null action, state or position are ignored, and an empty list yields an empty
     * map.
     */
    private static Map<Long, TimedState> collectReplayOverrides(List<ReplayAction> actions, int targetTick, int cx, int cy, int cz, int below, int above) {
        Map<Long, TimedState> result = new HashMap<>();
        int minX = cx - RADIUS_XZ;
        int maxX = cx + RADIUS_XZ;
        int minY = cy - below;
        int maxY = cy + above;
        int minZ = cz - RADIUS_XZ;
        int maxZ = cz + RADIUS_XZ;
        for (ReplayAction action : actions) {
            if (action == null || action.tick() > targetTick || action.newState() == null || action.pos() == null) {
                continue;
            }
            class_2338 pos = action.pos();
            if (pos.method_10263() < minX || pos.method_10263() > maxX
                    || pos.method_10264() < minY || pos.method_10264() > maxY
                    || pos.method_10260() < minZ || pos.method_10260() > maxZ) {
                continue;
            }
            long key = pos.method_10063();
            TimedState previous = result.get(key);
            // With >=, the later of two actions at the same tick replaces the earlier one.
            if (previous == null || action.tick() >= previous.tick()) {
                result.put(key, new TimedState(action.tick(), action.newState()));
            }
        }
        return result;
    }

    /**
     * Cells on the grid's boundary always count as exposed, since a neighbour outside the grid
     * counts as open.
     */
    private static boolean isExposed(class_2680[][][] states, int x, int y, int z) {
        return isAirOrOutside(states, x - 1, y, z)
                || isAirOrOutside(states, x + 1, y, z)
                || isAirOrOutside(states, x, y - 1, z)
                || isAirOrOutside(states, x, y + 1, z)
                || isAirOrOutside(states, x, y, z - 1)
                || isAirOrOutside(states, x, y, z + 1);
    }

    private static boolean isAirOrOutside(class_2680[][][] states, int x, int y, int z) {
        // The height and depth are read from the first slices, which the array creation in build
        // makes equal for every slice.
        if (x < 0 || x >= states.length || y < 0 || y >= states[0].length || z < 0 || z >= states[0][0].length) {
            return true;
        }
        class_2680 state = states[x][y][z];
        return state == null || state.method_26215();
    }

    /**
     * Uses the state's map colour when its RGB part is non-zero. Otherwise it derives a stable
     * grey-ish tone from the block's registry id hash, with each channel in 96..159; for example,
     * a hash low byte of 42 gives blue 96 + 42 = 138. The alpha byte is always set to 0xff.
     */
    private static int blockColor(class_2680 state, class_3218 world, class_2338 pos) {
        int color = state.method_26205(world, pos).method_15820(class_3620.class_6594.field_34760) & 0xffffff;
        if (color == 0) {
            class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
            // A missing id hashes to 0, giving the flat colour (96, 96, 96).
            int h = id == null ? 0 : id.toString().hashCode();
            int r = 96 + (h >>> 16 & 63);
            int g = 96 + (h >>> 8 & 63);
            int b = 96 + (h & 63);
            color = (r << 16) | (g << 8) | b;
        }
        return 0xff000000 | color;
    }

    /**
     * Pairs an action's tick with its state so later actions can be compared against the one
     * already kept.
     */
    private record TimedState(int tick, class_2680 state) {
    }

    private record VoxelCandidate(int dx, int dy, int dz, int color) {
        /**
         * The squared distance is enough for sorting and avoids a square root.
         */
        private int distanceSquared() {
            return dx * dx + dz * dz + dy * dy;
        }
    }
}
