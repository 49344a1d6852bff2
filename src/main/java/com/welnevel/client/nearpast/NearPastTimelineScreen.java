/*
 * Shows a draggable timeline over a window of up to 6000 ticks either side of a chosen checkpoint,
 * with a preview image of the recorded frame nearest the selected tick. Pressing, dragging and
 * releasing on the bar moves selectedTick. Each move asks requestVisualFrame for a frame, which
 * loads it through NearPastVisualFrameStore and copies its pixels into one reused texture, with
 * the result passed through the client's execute queue. requestedFrameTick and loadedFrameTick tie
 * each asynchronous load to the current request, so stale results are dropped and failed ticks are
 * skipped. The buttons send the selected tick to the server, go back to checkpoint selection, or
 * save the nearest frame as the checkpoint cover.
 */
package com.welnevel.client.nearpast;

import com.welnevel.nearpast.OpenNearPastTimelinePayload;
import com.welnevel.nearpast.SelectNearPastReplayPointPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class NearPastTimelineScreen extends class_437 {
    /**
     * Horizontal inset of the bar from each edge; drawTimeline, isOnTimeline and updateFromMouse
     * all use it, so the drawn bar and the hit area line up.
     */
    private static final int TIMELINE_MARGIN = 36;
    private static final int TIMELINE_HEIGHT = 8;
    /**
     * Minimum gap between unforced frame loads, so a drag does not start a load for every mouse
     * event.
     */
    private static final long FRAME_REQUEST_INTERVAL_MS = 70L;
    private static final int SCREEN_BACKGROUND = 0xFF0B0D12;
    private static final int PREVIEW_BORDER = 0xFF6E7480;

    private final OpenNearPastTimelinePayload payload;
    private final OpenNearPastTimelinePayload.Checkpoint checkpoint;
    private final int firstTick;
    private final int lastTick;

    private int selectedTick;
    private boolean dragging;
    private class_4185 travelButton;
    /**
     * Recorded frame ticks inside [firstTick, lastTick]. nearestVisualTick's binary search needs
     * them in ascending order and non-empty, and every caller checks for empty first.
     */
    private List<Integer> visualTicks = List.of();
    private class_1043 frameTexture;
    private class_2960 frameTextureId;
    /**
     * Integer.MIN_VALUE means no frame has been copied in yet. Once one has, it stays on screen
     * while a newer frame is requested.
     */
    private int loadedFrameTick = Integer.MIN_VALUE;
    /**
     * Tick of the one load in flight, or Integer.MIN_VALUE; a finished load whose tick no longer
     * matches is discarded.
     */
    private int requestedFrameTick = Integer.MIN_VALUE;
    private long lastFrameRequestMs;
    private long lastVisualIndexRefreshMs;
    private static final long VISUAL_INDEX_REFRESH_MS = 1500L;

    public NearPastTimelineScreen(OpenNearPastTimelinePayload payload, OpenNearPastTimelinePayload.Checkpoint checkpoint) {
        super(class_2561.method_43470("Near Past - " + Objects.requireNonNull(checkpoint).name()));
        this.payload = payload;
        this.checkpoint = checkpoint;
        // Limits the window to 6000 ticks (05:00 as formatTime shows it) on each side of the
        // checkpoint, inside the payload's range. For example, checkpoint 10000 with a payload
        // range of 2000..30000 gives 4000..16000. The outer max keeps lastTick >= firstTick even
        // if the payload ends before the window starts.
        this.firstTick = Math.max(payload.firstTick(), checkpoint.tick() - 6000);
        this.lastTick = Math.max(this.firstTick, Math.min(payload.lastTick(), checkpoint.tick() + 6000));
        // The cursor starts on the checkpoint itself, clamped into the window.
        this.selectedTick = class_3532.method_15340(checkpoint.tick(), this.firstTick, this.lastTick);
    }

    @Override
    protected void method_25426() {
        this.refreshVisualIndex();
        // The null check on frameTexture means a repeated call keeps the existing texture and id
        // instead of creating another.
        if (this.field_22787 != null && this.frameTexture == null) {
            this.frameTexture = new class_1043(NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT, false);
            this.frameTextureId = this.field_22787.method_1531().method_4617("welnevel_near_past_frame", this.frameTexture);
        }

        int buttonWidth = Math.min(230, Math.max(150, this.field_22789 - 72));
        this.travelButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Travel to this moment"), button -> this.confirmSelection())
                .method_46434(this.field_22789 / 2 - buttonWidth / 2, this.field_22790 - 30, buttonWidth, 20)
                .method_46431());

        int backWidth = 68;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> this.backToCheckpoints())
                .method_46434(8, 6, backWidth, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Set as cover"), button -> this.setCheckpointCover())
                .method_46434(this.field_22789 - 112, 6, 104, 20)
                .method_46431());

        // Travel is enabled only when the payload reports travelAvailable.
        this.travelButton.field_22763 = this.payload.travelAvailable() && this.firstTick <= this.lastTick;
        // Forced, so the first preview starts loading at once instead of waiting out the throttle.
        this.requestVisualFrame(true);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, SCREEN_BACKGROUND);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);

        // While no frames are known, the store is re-read every 1.5 seconds so frames recorded
        // after opening can appear. Once any are found, the list is no longer refreshed here.
        if (this.visualTicks.isEmpty() && System.currentTimeMillis() - this.lastVisualIndexRefreshMs >= VISUAL_INDEX_REFRESH_MS) {
            this.refreshVisualIndex();
        }
        // An unforced request on every render picks up a selection the throttle skipped during a
        // drag, once 70 ms have passed.
        this.requestVisualFrame(false);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFFFF);
        this.drawRecordedVideo(context);
        this.drawTimeline(context);
    }

    private void refreshVisualIndex() {
        // Keeps only ticks inside the window, so the preview never loads a frame outside the span
        // the timeline shows.
        this.visualTicks = NearPastVisualFrameStore.listTicks(this.payload.recordingKey()).stream()
                .filter(tick -> tick >= this.firstTick && tick <= this.lastTick)
                .toList();
        this.lastVisualIndexRefreshMs = System.currentTimeMillis();
    }

    private void drawRecordedVideo(class_332 context) {
        int outerLeft = 24;
        int outerRight = this.field_22789 - 24;
        int outerTop = 28;
        int timelineY = this.field_22790 - 58;
        int maxBottom = timelineY - 24;
        int availableWidth = outerRight - outerLeft - 6;
        // The floor of 90 keeps the preview visible on very short screens.
        int availableHeight = Math.max(90, maxBottom - outerTop - 6);
        double aspect = 16.0D / 9.0D;
        // Fits a 16:9 box into the free area: full width first, then fit by height if that is too
        // tall. For example, a 400x300 screen gives 346 width and 184 height available; 346 wide
        // needs 195 high, so the box becomes 327x184 at left 37, top 28.
        int drawWidth = availableWidth;
        int drawHeight = (int) Math.round(drawWidth / aspect);
        if (drawHeight > availableHeight) {
            drawHeight = availableHeight;
            drawWidth = (int) Math.round(drawHeight * aspect);
        }
        int left = this.field_22789 / 2 - drawWidth / 2;
        int top = outerTop + Math.max(0, (availableHeight - drawHeight) / 2);
        int right = left + drawWidth;
        int bottom = top + drawHeight;

        context.method_25294(left - 3, top - 3, right + 3, bottom + 3, PREVIEW_BORDER);
        context.method_25294(left, top, right, bottom, 0xFF000000);
        // The texture is drawn only after some frame has been copied in. Until then a message
        // shows, and it reports no frames once visualTicks is empty.
        if (this.frameTextureId != null && this.loadedFrameTick != Integer.MIN_VALUE) {
            context.method_25293(this.frameTextureId, left, top, drawWidth, drawHeight, 0.0F, 0.0F,
                    NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT,
                    NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT);
            return;
        }

        String message = this.visualTicks.isEmpty() ? "No recorded frames were found for this replay" : "Loading recorded gameplay preview...";
        context.method_27534(this.field_22793, class_2561.method_43470(message), this.field_22789 / 2, (top + bottom) / 2 - 4, 0xFFDDDDDD);
    }

    private void drawTimeline(class_332 context) {
        int left = TIMELINE_MARGIN;
        int right = this.field_22789 - TIMELINE_MARGIN;
        int y = this.field_22790 - 58;

        context.method_25294(left - 3, y - 5, right + 3, y + TIMELINE_HEIGHT + 5, 0xCC0C1018);
        context.method_25294(left - 1, y - 1, right + 1, y + TIMELINE_HEIGHT + 1, 0xFF1B2230);
        context.method_25294(left, y, right, y + TIMELINE_HEIGHT, 0xFF566072);

        // Cursor x is progress times the bar width; with a bar from 36 to 364, half progress puts
        // it at 200. The blue fill runs from the left end to the cursor.
        double progress = this.progressForTick(this.selectedTick);
        int cursorX = left + (int) Math.round(progress * (right - left));
        context.method_25294(left, y, cursorX, y + TIMELINE_HEIGHT, 0xFF7AB7FF);
        context.method_25294(cursorX - 2, y - 6, cursorX + 3, y + TIMELINE_HEIGHT + 6, 0xFFFFFFFF);

        // Labels are relative to firstTick: 00:00 at the left, elapsed time in the middle, and the
        // window length right-aligned by subtracting its text width.
        context.method_27535(this.field_22793, class_2561.method_43470(formatTime(0)), left, y - 12, 0xFFBBBBBB);
        String current = formatTime(this.selectedTick - this.firstTick);
        context.method_27534(this.field_22793, class_2561.method_43470(current), this.field_22789 / 2, y - 12, 0xFFFFFFFF);
        String duration = formatTime(this.lastTick - this.firstTick);
        context.method_27535(this.field_22793, class_2561.method_43470(duration), right - this.field_22793.method_1727(duration), y - 12, 0xFFBBBBBB);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A left-button press on the bar starts a drag and jumps the selection straight to the
        // click point.
        if (button == 0 && this.isOnTimeline(mouseX, mouseY)) {
            this.dragging = true;
            this.updateFromMouse(mouseX);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Follows the mouse only during a drag that began on the bar, even after the pointer
        // leaves the bar.
        if (this.dragging && button == 0) {
            this.updateFromMouse(mouseX);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Ends the drag and forces a load, so the final position gets its frame despite the
        // throttle.
        if (button == 0 && this.dragging) {
            this.dragging = false;
            this.updateFromMouse(mouseX);
            this.requestVisualFrame(true);
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_25432() {
        // When an id was obtained, the texture is given back through method_4615 by id; otherwise
        // it is closed directly. Nulling both fields makes requestVisualFrame and
        // acceptLoadedFrame ignore any load that finishes later.
        if (this.field_22787 != null && this.frameTextureId != null) {
            this.field_22787.method_1531().method_4615(this.frameTextureId);
        } else if (this.frameTexture != null) {
            this.frameTexture.close();
        }
        this.frameTexture = null;
        this.frameTextureId = null;
        super.method_25432();
    }

    private boolean isOnTimeline(double mouseX, double mouseY) {
        // Uses the same y as drawTimeline; the hit band reaches 8 pixels above and below the bar.
        int y = this.field_22790 - 58;
        return mouseX >= TIMELINE_MARGIN
                && mouseX <= this.field_22789 - TIMELINE_MARGIN
                && mouseY >= y - 8
                && mouseY <= y + TIMELINE_HEIGHT + 8;
    }

    private void updateFromMouse(double mouseX) {
        int left = TIMELINE_MARGIN;
        int right = this.field_22789 - TIMELINE_MARGIN;
        // Maps x to 0..1 across the bar, then to a tick. For example, width 400 and mouseX 200
        // give 164/328 = 0.5, which for 4000..16000 is tick 10000. Positions past either end clamp
        // to firstTick or lastTick.
        double progress = class_3532.method_15350((mouseX - left) / (right - left), 0.0D, 1.0D);
        this.selectedTick = this.firstTick + (int) Math.round(progress * (this.lastTick - this.firstTick));
        // selectedTick stays exact; only the preview snaps to a recorded tick.
        this.requestVisualFrame(false);
    }

    private void requestVisualFrame(boolean force) {
        // Does nothing before the texture exists or while no frames are known.
        if (this.field_22787 == null || this.frameTexture == null || this.visualTicks.isEmpty()) {
            return;
        }
        int targetTick = this.nearestVisualTick(this.selectedTick);
        // A target already shown or in flight is not requested again, even when forced; forcing
        // only skips the 70 ms wait.
        if (targetTick == this.loadedFrameTick || targetTick == this.requestedFrameTick) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - this.lastFrameRequestMs < FRAME_REQUEST_INTERVAL_MS) {
            return;
        }
        this.requestedFrameTick = targetTick;
        this.lastFrameRequestMs = now;
        // A null image means the load failed. Both outcomes are queued through execute, and the
        // image is closed here if field_1787's client is gone.
        NearPastVisualFrameStore.loadFrameAsync(this.payload.recordingKey(), targetTick, image -> {
            if (this.field_22787 == null) {
                if (image != null) {
                    image.close();
                }
                return;
            }
            if (image == null) {
                this.field_22787.execute(() -> this.handleFailedFrame(targetTick));
                return;
            }
            this.field_22787.execute(() -> this.acceptLoadedFrame(targetTick, image));
        });
    }

    private void handleFailedFrame(int tick) {
        // Ignores results that arrive after field_1755 stops referring to this screen.
        if (this.field_22787 == null || this.field_22787.field_1755 != this) {
            return;
        }
        if (tick == this.requestedFrameTick) {
            this.requestedFrameTick = Integer.MIN_VALUE;
        }
        // Drops the failed tick, so the forced retry below picks the next nearest recorded frame.
        // Each failure shrinks the list; once it is empty, requesting stops.
        if (!this.visualTicks.isEmpty()) {
            ArrayList<Integer> remaining = new ArrayList<>(this.visualTicks);
            remaining.remove(Integer.valueOf(tick));
            this.visualTicks = List.copyOf(remaining);
        }
        this.requestVisualFrame(true);
    }

    private void acceptLoadedFrame(int tick, class_1011 image) {
        try {
            // Only the load that is still the current request is used. An older result is dropped,
            // and the finally block closes the image in every case.
            if (this.field_22787 == null || this.field_22787.field_1755 != this || this.frameTexture == null || tick != this.requestedFrameTick) {
                return;
            }
            class_1011 target = this.frameTexture.method_4525();
            if (target == null) {
                return;
            }
            // Copies pixel by pixel over the overlap of both sizes, so a source of another size is
            // cropped rather than read out of bounds.
            int width = Math.min(target.method_4307(), image.method_4307());
            int height = Math.min(target.method_4323(), image.method_4323());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    target.method_4305(x, y, image.method_4315(x, y));
                }
            }
            this.frameTexture.method_4524();
            // Marks the frame as shown and clears the in-flight slot so the next selection can be
            // requested.
            this.loadedFrameTick = tick;
            this.requestedFrameTick = Integer.MIN_VALUE;
        } finally {
            image.close();
        }
    }

    // Binary search over the sorted recorded ticks for the one closest to the given tick.
    private int nearestVisualTick(int tick) {
        int low = 0;
        int high = this.visualTicks.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = this.visualTicks.get(mid);
            if (value < tick) {
                low = mid + 1;
            } else if (value > tick) {
                high = mid - 1;
            } else {
                return value;
            }
        }
        // After the search, low is the insertion point: 0 means before every entry, size means
        // after every entry, otherwise the tick lies between low-1 and low. For example, ticks
        // 100, 200, 300 with tick 240 end at low 2 and compare 200 (distance 40) with 300
        // (distance 60), returning 200. A tie goes to the earlier tick.
        if (low <= 0) {
            return this.visualTicks.get(0);
        }
        if (low >= this.visualTicks.size()) {
            return this.visualTicks.get(this.visualTicks.size() - 1);
        }
        int before = this.visualTicks.get(low - 1);
        int after = this.visualTicks.get(low);
        return Math.abs(tick - before) <= Math.abs(after - tick) ? before : after;
    }

    private double progressForTick(int tick) {
        // The floor of 1 avoids dividing by zero for a one-tick window, where progress is always
        // 0.
        int duration = Math.max(1, this.lastTick - this.firstTick);
        return class_3532.method_15350((double) (tick - this.firstTick) / duration, 0.0D, 1.0D);
    }

    private void backToCheckpoints() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new NearPastCheckpointSelectionScreen(this.payload));
        }
    }

    private void setCheckpointCover() {
        if (this.visualTicks.isEmpty()) {
            return;
        }
        // The cover uses the nearest recorded frame rather than the exact selected tick, stored
        // against the checkpoint's tick.
        int frameTick = this.nearestVisualTick(this.selectedTick);
        NearPastVisualFrameStore.saveCheckpointCoverAsync(this.payload.recordingKey(), this.checkpoint.tick(), frameTick, saved -> {
            // The result message is queued through execute and shown only while field_1724 is set.
            if (this.field_22787 != null) {
                this.field_22787.execute(() -> {
                    if (this.field_22787.field_1724 != null) {
                        this.field_22787.field_1724.method_7353(class_2561.method_43470(saved
                                ? "Checkpoint cover updated."
                                : "Could not save this cover. Try another recorded frame."), true);
                    }
                });
            }
        });
    }

    private void confirmSelection() {
        // Sends the exact selectedTick, not a snapped frame tick, together with the payload's
        // mainHand, then passes null to method_1507.
        ClientPlayNetworking.send(new SelectNearPastReplayPointPayload(this.selectedTick, this.payload.mainHand()));
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }

    private static String formatTime(int ticks) {
        // Counts 20 ticks per second. For example, 1250 ticks is 62 seconds, shown as 01:02;
        // negative input shows 00:00.
        int seconds = Math.max(0, ticks) / 20;
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        return String.format("%02d:%02d", minutes, remainingSeconds);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
