package com.welnevel.client.nearpast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_310;

/**
 * Client store for the 320x180 preview frames of each near-past recording, keyed by recording key
 * and replay tick.
 *
 * Frames of saved tracks are files under the game directory, in
 * welnevel/near_past/<key>/frames/<tick>.frame, and checkpoint covers in .../covers/<tick>.frame.
 * Frames outside every saved track are kept only in a volatile memory buffer of the last 5
 * minutes, so a new checkpoint can still save the 5 minutes before it. All disk work runs in order
 * on one background thread; the callbacks run on that thread and receive null when nothing could
 * be loaded.
 */
@Environment(EnvType.CLIENT)
public final class NearPastVisualFrameStore {
    static final int FRAME_WIDTH = 320;
    static final int FRAME_HEIGHT = 180;
    /**
     * A saved track reaches 6000 ticks (5 minutes) either side of its checkpoint, the same window
     * the server uses to mark captures as persistent.
     */
    private static final int TRACK_HALF_LENGTH_TICKS = 6000;
    /**
     * Captures arrive every 100 ticks, so 5 minutes is 61 frames; the checkpoint's own capture
     * and a little slack make 64. A frame is 320 * 180 * 4 bytes, about 225 KiB.
     */
    private static final int MAX_BUFFERED_FRAMES = 64;
    /**
     * "WNPF". The file holds the magic, width and height, then width * height colours, all
     * gzipped.
     */
    private static final int FILE_MAGIC = 0x574E5046;
    private static final String FRAME_EXTENSION = ".frame";

    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WelneVel Near Past Frames");
        // A daemon thread never keeps the game running after it closes.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Oldest first. Guarded by its own lock, since the render thread adds to it and the disconnect
     * handler clears it.
     */
    private static final Deque<BufferedFrame> VOLATILE_BUFFER = new ArrayDeque<>();

    private NearPastVisualFrameStore() {}

    /**
     * Called by the recorder on the render thread. The pixels are copied, so the caller keeps and
     * closes the image. A persistent frame is also written to disk.
     */
    static void storeFrame(long recordingKey, int tick, class_1011 image, boolean persistent) {
        if (image == null || tick < 0) return;
        BufferedFrame frame = new BufferedFrame(recordingKey, tick, copyPixels(image));

        synchronized (VOLATILE_BUFFER) {
            // Only the current recording is buffered. A repeated tick replaces the older copy.
            VOLATILE_BUFFER.removeIf(buffered -> buffered.recordingKey() != recordingKey || buffered.tick() == tick);
            VOLATILE_BUFFER.addLast(frame);
            int newestTick = VOLATILE_BUFFER.stream().mapToInt(BufferedFrame::tick).max().orElse(tick);
            VOLATILE_BUFFER.removeIf(buffered -> buffered.tick() < newestTick - TRACK_HALF_LENGTH_TICKS);
            while (VOLATILE_BUFFER.size() > MAX_BUFFERED_FRAMES) {
                VOLATILE_BUFFER.removeFirst();
            }
        }

        if (persistent) {
            submit(() -> writeFrame(framePath(recordingKey, tick), frame.pixels()));
        }
    }

    /**
     * Saves the buffered frames that fall in the new checkpoint's track. Frames captured later in
     * the track arrive as persistent and are written as they come.
     */
    public static void persistBufferedWindow(long recordingKey, int checkpointTick) {
        List<BufferedFrame> window = new ArrayList<>();
        synchronized (VOLATILE_BUFFER) {
            for (BufferedFrame frame : VOLATILE_BUFFER) {
                if (frame.recordingKey() == recordingKey && isInTrack(frame.tick(), checkpointTick)) {
                    window.add(frame);
                }
            }
        }

        for (BufferedFrame frame : window) {
            submit(() -> writeFrame(framePath(recordingKey, frame.tick()), frame.pixels()));
        }
    }

    /**
     * Ticks of the frames on disk for a recording, ascending. This reads the directory on the
     * calling thread; an unreadable or missing directory gives an empty list.
     */
    public static List<Integer> listTicks(long recordingKey) {
        return listStoredTicks(recordingDirectory(recordingKey).resolve("frames"));
    }

    /**
     * Loads a frame from disk, or from the volatile buffer when it was never saved.
     */
    public static void loadFrameAsync(long recordingKey, int tick, Consumer<class_1011> callback) {
        submitLoad(callback, () -> {
            class_1011 image = readFrame(framePath(recordingKey, tick));
            return image != null ? image : bufferedImage(recordingKey, tick);
        });
    }

    /**
     * Loads the cover chosen for a checkpoint. Without a chosen cover, the frame stored at the
     * checkpoint tick is used, and failing that the stored frame of its track nearest to it.
     */
    public static void loadCheckpointCoverAsync(long recordingKey, int checkpointTick, Consumer<class_1011> callback) {
        submitLoad(callback, () -> {
            class_1011 cover = readFrame(coverPath(recordingKey, checkpointTick));
            if (cover != null) return cover;

            Path frames = recordingDirectory(recordingKey).resolve("frames");
            Integer nearest = null;
            for (int tick : listStoredTicks(frames)) {
                if (!isInTrack(tick, checkpointTick)) continue;
                // On equal distance the earlier tick wins, since the list is ascending.
                if (nearest == null || Math.abs((long) tick - checkpointTick) < Math.abs((long) nearest - checkpointTick)) {
                    nearest = tick;
                }
            }
            return nearest == null ? null : readFrame(framePath(recordingKey, nearest));
        });
    }

    /**
     * Makes the stored frame at frameTick the cover of the checkpoint. The callback gets false
     * when that frame is missing or the cover could not be written.
     */
    public static void saveCheckpointCoverAsync(long recordingKey, int checkpointTick, int frameTick, Consumer<Boolean> callback) {
        Runnable task = () -> {
            boolean saved = false;
            try {
                int[] pixels = readPixels(framePath(recordingKey, frameTick));
                if (pixels == null) {
                    BufferedFrame buffered = bufferedFrame(recordingKey, frameTick);
                    pixels = buffered == null ? null : buffered.pixels();
                }
                saved = pixels != null && writeFrame(coverPath(recordingKey, checkpointTick), pixels);
            } finally {
                callback.accept(saved);
            }
        };
        if (!submit(task)) {
            callback.accept(false);
        }
    }

    /**
     * Deletes the frames that lie in no remaining checkpoint's track and the covers of checkpoints
     * that no longer exist. An empty list deletes everything stored for the recording. May be
     * called from any thread; the work runs on the store's thread.
     */
    public static void pruneStoredFrames(long recordingKey, List<Integer> keepTicks) {
        List<Integer> checkpoints = List.copyOf(keepTicks);
        submit(() -> {
            Path directory = recordingDirectory(recordingKey);
            Path frames = directory.resolve("frames");
            Path covers = directory.resolve("covers");

            for (int tick : listStoredTicks(frames)) {
                boolean kept = checkpoints.stream().anyMatch(checkpointTick -> isInTrack(tick, checkpointTick));
                if (!kept) deleteQuietly(framePath(recordingKey, tick));
            }
            for (int tick : listStoredTicks(covers)) {
                if (!checkpoints.contains(tick)) deleteQuietly(coverPath(recordingKey, tick));
            }

            // Empty directories are removed; deleting a directory that still holds files fails
            // and leaves it in place.
            deleteQuietly(frames);
            deleteQuietly(covers);
            deleteQuietly(directory);
        });
    }

    /**
     * Drops the frames that were never saved. Files on disk are kept.
     */
    public static void clearVolatileBuffer() {
        synchronized (VOLATILE_BUFFER) {
            VOLATILE_BUFFER.clear();
        }
    }

    private static boolean isInTrack(int tick, int checkpointTick) {
        // Widened to long so far-apart ticks cannot overflow; exactly 6000 still counts.
        return Math.abs((long) tick - checkpointTick) <= TRACK_HALF_LENGTH_TICKS;
    }

    private static Path recordingDirectory(long recordingKey) {
        return class_310.method_1551().field_1697.toPath()
                .resolve("welnevel")
                .resolve("near_past")
                .resolve(String.format("%016x", recordingKey));
    }

    private static Path framePath(long recordingKey, int tick) {
        return recordingDirectory(recordingKey).resolve("frames").resolve(tick + FRAME_EXTENSION);
    }

    private static Path coverPath(long recordingKey, int checkpointTick) {
        return recordingDirectory(recordingKey).resolve("covers").resolve(checkpointTick + FRAME_EXTENSION);
    }

    private static List<Integer> listStoredTicks(Path directory) {
        List<Integer> ticks = new ArrayList<>();
        if (!Files.isDirectory(directory)) return List.of();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*" + FRAME_EXTENSION)) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                try {
                    ticks.add(Integer.parseInt(name.substring(0, name.length() - FRAME_EXTENSION.length())));
                } catch (NumberFormatException ignored) {
                    // Files with other names are not frames of this store.
                }
            }
        } catch (IOException exception) {
            return List.of();
        }
        ticks.sort(null);
        return List.copyOf(ticks);
    }

    /**
     * Returns false when the executor no longer accepts work.
     */
    private static boolean submit(Runnable task) {
        try {
            IO_EXECUTOR.execute(task);
            return true;
        } catch (RejectedExecutionException exception) {
            return false;
        }
    }

    /**
     * The callback is always called exactly once, with null when the load failed.
     */
    private static void submitLoad(Consumer<class_1011> callback, ImageLoader loader) {
        Runnable task = () -> {
            class_1011 image = null;
            try {
                image = loader.load();
            } catch (RuntimeException exception) {
                System.err.println("[WelneVel Near Past] Frame could not be loaded: " + exception);
            }
            callback.accept(image);
        };
        if (!submit(task)) {
            callback.accept(null);
        }
    }

    private static BufferedFrame bufferedFrame(long recordingKey, int tick) {
        synchronized (VOLATILE_BUFFER) {
            for (BufferedFrame frame : VOLATILE_BUFFER) {
                if (frame.recordingKey() == recordingKey && frame.tick() == tick) return frame;
            }
        }
        return null;
    }

    private static class_1011 bufferedImage(long recordingKey, int tick) {
        BufferedFrame frame = bufferedFrame(recordingKey, tick);
        return frame == null ? null : toImage(FRAME_WIDTH, FRAME_HEIGHT, frame.pixels());
    }

    /**
     * Copies an image into a 320x180 colour array. An image of another size is scaled to it by
     * nearest-neighbour sampling.
     */
    private static int[] copyPixels(class_1011 image) {
        int sourceWidth = image.method_4307();
        int sourceHeight = image.method_4323();
        int[] pixels = new int[FRAME_WIDTH * FRAME_HEIGHT];
        if (sourceWidth <= 0 || sourceHeight <= 0) return pixels;
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            int sourceY = y * sourceHeight / FRAME_HEIGHT;
            for (int x = 0; x < FRAME_WIDTH; x++) {
                pixels[y * FRAME_WIDTH + x] = image.method_4315(x * sourceWidth / FRAME_WIDTH, sourceY);
            }
        }
        return pixels;
    }

    private static class_1011 toImage(int width, int height, int[] pixels) {
        class_1011 image = new class_1011(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.method_4305(x, y, pixels[y * width + x]);
            }
        }
        return image;
    }

    /**
     * Written to a temporary file first and then moved into place, so a reader never sees half a
     * frame. Returns false when the write failed.
     */
    private static boolean writeFrame(Path path, int[] pixels) {
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(temporary))))) {
                output.writeInt(FILE_MAGIC);
                output.writeInt(FRAME_WIDTH);
                output.writeInt(FRAME_HEIGHT);
                for (int pixel : pixels) {
                    output.writeInt(pixel);
                }
            }
            try {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            System.err.println("[WelneVel Near Past] Frame could not be saved to " + path + ": " + exception);
            deleteQuietly(temporary);
            return false;
        }
    }

    private static class_1011 readFrame(Path path) {
        int[] pixels = readPixels(path);
        return pixels == null ? null : toImage(FRAME_WIDTH, FRAME_HEIGHT, pixels);
    }

    /**
     * Returns the colours of a 320x180 frame file, or null when the file is missing, damaged or
     * of another size.
     */
    private static int[] readPixels(Path path) {
        if (!Files.isRegularFile(path)) return null;
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(path))))) {
            if (input.readInt() != FILE_MAGIC) return null;
            int width = input.readInt();
            int height = input.readInt();
            if (width != FRAME_WIDTH || height != FRAME_HEIGHT) {
                return null;
            }
            int[] pixels = new int[width * height];
            for (int index = 0; index < pixels.length; index++) {
                pixels[index] = input.readInt();
            }
            return pixels;
        } catch (IOException exception) {
            return null;
        }
    }

    private static void deleteQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
            // A file or directory that cannot be deleted now is tried again on the next prune.
        }
    }

    @FunctionalInterface
    private interface ImageLoader {
        class_1011 load();
    }

    @Environment(EnvType.CLIENT)
    private record BufferedFrame(long recordingKey, int tick, int[] pixels) {}
}
