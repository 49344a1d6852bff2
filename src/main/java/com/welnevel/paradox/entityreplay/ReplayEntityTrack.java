/*
 * Holds one mob's recording: frames with strictly rising ticks and checkpoints of full entity
 * data. frameAtTick binary-searches the frames and interpolates between neighbours at most 4 ticks
 * from the asked tick; checkpointAtOrBefore picks the data to rebuild the mob from. toNbt and
 * fromNbt save and load both lists, storing numbers as raw bits so values survive exactly.
 */
package com.welnevel.paradox.entityreplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

public final class ReplayEntityTrack {
    /**
     * Bit set in the saved Flags byte when the frame was on the ground.
     */
    private static final int FLAG_ON_GROUND = 1;
    /**
     * Largest distance in ticks from the asked tick to the frames around it; a wider gap leaves no
     * frame, so the proxy is removed.
     */
    private static final int MAX_SAMPLE_GAP_TICKS = 4;

    private final UUID originalUuid;
    private final String entityTypeId;
    private final List<ReplayEntityFrame> frames = new ArrayList<>();
    private final List<Checkpoint> checkpoints = new ArrayList<>();

    public ReplayEntityTrack(UUID originalUuid, String entityTypeId) {
        this.originalUuid = originalUuid;
        // A null type is stored as an empty string.
        this.entityTypeId = entityTypeId == null ? "" : entityTypeId;
    }

    public UUID originalUuid() {
        return originalUuid;
    }

    public String entityTypeId() {
        return entityTypeId;
    }

    public List<ReplayEntityFrame> frames() {
        return Collections.unmodifiableList(frames);
    }

    public boolean isEmpty() {
        return frames.isEmpty();
    }

    public boolean hasCheckpoint() {
        return !checkpoints.isEmpty();
    }

    public int firstTick() {
        // MAX_VALUE for an empty track makes every tick fall before the range.
        return frames.isEmpty() ? Integer.MAX_VALUE : frames.get(0).tick();
    }

    public int lastTick() {
        // MIN_VALUE for an empty track makes every tick fall after the range.
        return frames.isEmpty() ? Integer.MIN_VALUE : frames.get(frames.size() - 1).tick();
    }

    /**
     * Keeps ticks strictly rising, which the binary search relies on: with frames at 10 and 12,
     * another 12 replaces the last and an 8 is dropped.
     */
    public void appendFrame(ReplayEntityFrame frame) {
        if (frame == null) {
            return;
        }
        if (!frames.isEmpty()) {
            ReplayEntityFrame last = frames.get(frames.size() - 1);
            if (frame.tick() < last.tick()) {
                return;
            }
            if (frame.tick() == last.tick()) {
                frames.set(frames.size() - 1, frame);
                return;
            }
        }
        frames.add(frame);
    }

    /**
     * Null or empty data is ignored, and a copy is stored so later changes to the caller's NBT
     * leave the checkpoint untouched.
     */
    public void addCheckpoint(int tick, class_2487 entityNbt) {
        if (entityNbt == null || entityNbt.method_33133()) {
            return;
        }
        class_2487 copy = entityNbt.method_10553();
        if (!checkpoints.isEmpty()) {
            Checkpoint last = checkpoints.get(checkpoints.size() - 1);
            // The same tick always replaces the last entry; a new tick whose data equals the last
            // checkpoint is skipped, so an unchanged mob does not pile up copies.
            if (last.tick() == tick) {
                checkpoints.set(checkpoints.size() - 1, new Checkpoint(tick, copy));
                return;
            }
            if (last.nbt().equals(copy)) {
                return;
            }
        }
        // Negative ticks are stored as 0.
        checkpoints.add(new Checkpoint(Math.max(0, tick), copy));
    }

    /**
     * Null for an empty track or a tick outside the first and last frame.
     */
    public ReplayEntityFrame frameAtTick(int tick) {
        if (frames.isEmpty() || tick < firstTick() || tick > lastTick()) {
            return null;
        }

        int low = 0;
        int high = frames.size() - 1;
        int best = -1;
        // Finds the last frame whose tick is at or before the asked tick.
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int sampleTick = frames.get(mid).tick();
            if (sampleTick <= tick) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }

        if (best < 0) {
            return null;
        }
        ReplayEntityFrame previous = frames.get(best);
        ReplayEntityFrame next = best + 1 < frames.size() ? frames.get(best + 1) : null;
        // Given the range check, this is reached only when the tick equals the last frame's tick,
        // so that frame is returned.
        if (next == null) {
            return tick - previous.tick() <= MAX_SAMPLE_GAP_TICKS ? previous : null;
        }
        // Example: frames at 10 and 20 with tick 13 give 3 before but 7 after, above 4, so null.
        if (tick - previous.tick() > MAX_SAMPLE_GAP_TICKS || next.tick() - tick > MAX_SAMPLE_GAP_TICKS) {
            return null;
        }
        // An exact hit returns the stored frame; the span test keeps the division below from using
        // zero or a negative span.
        if (next.tick() <= previous.tick() || tick <= previous.tick()) {
            return previous;
        }

        // Example: frames at 10 with x 0 and 14 with x 8, tick 12, give alpha 0.5 and x 4;
        // onGround comes from the earlier frame only while alpha is below 0.5.
        double alpha = (double) (tick - previous.tick()) / (double) (next.tick() - previous.tick());
        return new ReplayEntityFrame(
            tick,
            lerp(previous.x(), next.x(), alpha),
            lerp(previous.y(), next.y(), alpha),
            lerp(previous.z(), next.z(), alpha),
            lerpAngle(previous.yaw(), next.yaw(), alpha),
            (float) lerp(previous.pitch(), next.pitch(), alpha),
            lerpAngle(previous.headYaw(), next.headYaw(), alpha),
            alpha < 0.5 ? previous.onGround() : next.onGround(),
            (float) lerp(previous.health(), next.health(), alpha)
        );
    }

    /**
     * Returns a copy so callers such as spawnProxy can strip keys freely; with checkpoints at 200
     * and 400, tick 100 gets the one at 200, because the earliest is used when none is at or
     * before the tick.
     */
    public class_2487 checkpointAtOrBefore(int tick) {
        if (checkpoints.isEmpty()) {
            return null;
        }
        int low = 0;
        int high = checkpoints.size() - 1;
        int best = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (checkpoints.get(mid).tick() <= tick) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        if (best < 0) {
            best = 0;
        }
        return checkpoints.get(best).nbt().method_10553();
    }

    /**
     * Frames go into parallel arrays indexed by frame, with doubles and floats as raw bits, so
     * loading gets identical values back; checkpoints become a list of Tick and Data compounds.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_25927("Uuid", originalUuid);
        nbt.method_10582("Type", entityTypeId);

        int count = frames.size();
        int[] ticks = new int[count];
        long[] x = new long[count];
        long[] y = new long[count];
        long[] z = new long[count];
        int[] yaw = new int[count];
        int[] pitch = new int[count];
        int[] headYaw = new int[count];
        int[] health = new int[count];
        byte[] flags = new byte[count];
        for (int index = 0; index < count; index++) {
            ReplayEntityFrame frame = frames.get(index);
            ticks[index] = frame.tick();
            x[index] = Double.doubleToRawLongBits(frame.x());
            y[index] = Double.doubleToRawLongBits(frame.y());
            z[index] = Double.doubleToRawLongBits(frame.z());
            yaw[index] = Float.floatToRawIntBits(frame.yaw());
            pitch[index] = Float.floatToRawIntBits(frame.pitch());
            headYaw[index] = Float.floatToRawIntBits(frame.headYaw());
            health[index] = Float.floatToRawIntBits(frame.health());
            flags[index] = (byte) (frame.onGround() ? FLAG_ON_GROUND : 0);
        }
        nbt.method_10539("Ticks", ticks);
        nbt.method_10564("X", x);
        nbt.method_10564("Y", y);
        nbt.method_10564("Z", z);
        nbt.method_10539("Yaw", yaw);
        nbt.method_10539("Pitch", pitch);
        nbt.method_10539("HeadYaw", headYaw);
        nbt.method_10539("Health", health);
        nbt.method_10570("Flags", flags);

        class_2499 checkpointList = new class_2499();
        for (Checkpoint checkpoint : checkpoints) {
            class_2487 checkpointNbt = new class_2487();
            checkpointNbt.method_10569("Tick", checkpoint.tick());
            checkpointNbt.method_10566("Data", checkpoint.nbt().method_10553());
            checkpointList.add(checkpointNbt);
        }
        nbt.method_10566("Checkpoints", checkpointList);
        return nbt;
    }

    /**
     * Null when there is no Uuid. The frame count is the shortest array's length, so extra entries
     * in longer arrays are ignored; ticks and health below 0 are raised to 0.
     */
    public static ReplayEntityTrack fromNbt(class_2487 nbt) {
        if (nbt == null || !nbt.method_25928("Uuid")) {
            return null;
        }

        ReplayEntityTrack track = new ReplayEntityTrack(nbt.method_25926("Uuid"), nbt.method_10558("Type"));
        int[] ticks = nbt.method_10561("Ticks");
        long[] x = nbt.method_10565("X");
        long[] y = nbt.method_10565("Y");
        long[] z = nbt.method_10565("Z");
        int[] yaw = nbt.method_10561("Yaw");
        int[] pitch = nbt.method_10561("Pitch");
        int[] headYaw = nbt.method_10561("HeadYaw");
        int[] health = nbt.method_10561("Health");
        byte[] flags = nbt.method_10547("Flags");
        int count = ticks.length;
        count = Math.min(count, x.length);
        count = Math.min(count, y.length);
        count = Math.min(count, z.length);
        count = Math.min(count, yaw.length);
        count = Math.min(count, pitch.length);
        count = Math.min(count, headYaw.length);
        count = Math.min(count, health.length);
        count = Math.min(count, flags.length);
        for (int index = 0; index < count; index++) {
            track.frames.add(new ReplayEntityFrame(
                Math.max(0, ticks[index]),
                Double.longBitsToDouble(x[index]),
                Double.longBitsToDouble(y[index]),
                Double.longBitsToDouble(z[index]),
                Float.intBitsToFloat(yaw[index]),
                Float.intBitsToFloat(pitch[index]),
                Float.intBitsToFloat(headYaw[index]),
                (flags[index] & FLAG_ON_GROUND) != 0,
                Math.max(0.0F, Float.intBitsToFloat(health[index]))
            ));
        }

        // 10 is the NBT compound tag type
        class_2499 checkpointList = nbt.method_10554("Checkpoints", 10);
        // Entries without a compound Data are skipped; the rest are stored as copies with ticks
        // raised to at least 0.
        for (int index = 0; index < checkpointList.size(); index++) {
            class_2487 checkpointNbt = checkpointList.method_10602(index);
            if (!checkpointNbt.method_10573("Data", 10)) {
                continue;
            }
            track.checkpoints.add(new Checkpoint(
                Math.max(0, checkpointNbt.method_10550("Tick")),
                checkpointNbt.method_10562("Data").method_10553()
            ));
        }
        return track;
    }

    private static double lerp(double a, double b, double alpha) {
        return a + (b - a) * alpha;
    }

    /**
     * Turns the short way round: a = 350 and b = 10 give delta 20, so alpha 0.5 yields 360, which
     * is not wrapped back to 0.
     */
    private static float lerpAngle(float a, float b, double alpha) {
        float delta = (((b - a + 540.0F) % 360.0F) - 180.0F);
        return a + delta * (float) alpha;
    }

    private record Checkpoint(int tick, class_2487 nbt) { }
}
