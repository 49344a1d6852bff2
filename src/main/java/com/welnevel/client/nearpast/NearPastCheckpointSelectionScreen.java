/*
 * Shows the checkpoints from an OpenNearPastTimelinePayload as pages of rows, each with a cover
 * thumbnail, a name and a relative time. The player can select a track, rename it, delete it with
 * a confirming second click, or open it in NearPastTimelineScreen. Covers load asynchronously from
 * NearPastVisualFrameStore, are handed to the client thread, copied into a texture and cached by
 * slot index. A generation counter discards results that arrive after a page change, deletion or
 * close. Rename and delete send payloads to the server and patch the local list, and syncButtons
 * must follow any change to selection, page or list.
 */
package com.welnevel.client.nearpast;

import com.welnevel.nearpast.DeleteNearPastCheckpointPayload;
import com.welnevel.nearpast.NearPastCheckpoint;
import com.welnevel.nearpast.OpenNearPastTimelinePayload;
import com.welnevel.nearpast.RenameNearPastCheckpointPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class NearPastCheckpointSelectionScreen extends class_437 {
    /**
     * Layout in pixels: each row is ROW_HEIGHT 90 high (a 78 thumbnail plus 12), and rows start
     * 102 apart below TOP_MARGIN. BOTTOM_RESERVED keeps the rows clear of the controls placed in
     * the bottom 118 pixels.
     */
    private static final int TOP_MARGIN = 38;
    private static final int BOTTOM_RESERVED = 118;
    private static final int ROW_GAP = 12;
    private static final int THUMB_SIZE = 78;
    private static final int ROW_HEIGHT = THUMB_SIZE + 12;
    private static final int SIDE_MARGIN = 26;

    /**
     * Not final, because updatePayload replaces it after each rename or delete so that a timeline
     * opened later carries the edited list.
     */
    private OpenNearPastTimelinePayload payload;
    /**
     * Mutable copy of the payload's list. An index into it is the "slot" used as the key of the
     * cover maps below, so removing an entry shifts every later slot.
     */
    private final List<OpenNearPastTimelinePayload.Checkpoint> checkpoints;
    private final Map<Integer, PreviewTexture> loadedCovers = new HashMap<>();
    /**
     * Slots whose cover load is in flight. This stops requestCover, which drawRow calls on every
     * frame, from starting a duplicate load.
     */
    private final Set<Integer> pendingCovers = new HashSet<>();
    /**
     * Wall-clock millis before which a slot whose load returned no image is not requested again.
     */
    private final Map<Integer, Long> coverRetryAfter = new HashMap<>();
    /**
     * Bumped by clearCovers. Each request captures the value, and a callback whose captured value
     * no longer matches drops its image.
     */
    private int coverGeneration;
    /**
     * Index into checkpoints, or -1 when the list is empty.
     */
    private int selectedSlot;
    private int page;
    /**
     * Set by the first Delete click, and only a second click while it is set actually deletes.
     * Selecting a row, changing page or deleting clears it.
     */
    private boolean deleteArmed;

    private class_4185 openButton;
    private class_4185 previousButton;
    private class_4185 nextButton;
    private class_4185 renameButton;
    private class_4185 deleteButton;
    private class_342 renameField;

    public NearPastCheckpointSelectionScreen(OpenNearPastTimelinePayload payload) {
        super(class_2561.method_43470("Near Past - Saved Tracks"));
        this.payload = payload;
        this.checkpoints = new ArrayList<>(payload.checkpoints());
        // Starts on the first track, or with no selection when there are no tracks.
        this.selectedSlot = checkpoints.isEmpty() ? -1 : 0;
    }

    @Override
    protected void method_25426() {
        int center = this.field_22789 / 2;
        previousButton = method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> changePage(-1))
                .method_46434(center - 95, this.field_22790 - 116, 30, 20)
                .method_46431());
        nextButton = method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> changePage(1))
                .method_46434(center + 65, this.field_22790 - 116, 30, 20)
                .method_46431());

        // The rename field takes what is left after 260 pixels, clamped to 95..260: a width of 400
        // gives 140, 300 gives 95 and 600 gives 260. The field and two 70-wide buttons with
        // 8-pixel gaps are then centred as one row.
        int fieldWidth = Math.min(260, Math.max(95, this.field_22789 - 260));
        int buttonWidth = 70;
        int rowWidth = fieldWidth + 8 + buttonWidth + 8 + buttonWidth;
        int x = (this.field_22789 - rowWidth) / 2;
        renameField = new class_342(this.field_22793, x, this.field_22790 - 83, fieldWidth, 20, class_2561.method_43470("Track name"));
        renameField.method_1880(48);
        method_37063(renameField);
        renameButton = method_37063(class_4185.method_46430(class_2561.method_43470("Rename"), button -> renameSelected())
                .method_46434(x + fieldWidth + 8, this.field_22790 - 83, buttonWidth, 20)
                .method_46431());
        deleteButton = method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), button -> deleteSelected())
                .method_46434(x + fieldWidth + 8 + buttonWidth + 8, this.field_22790 - 83, buttonWidth, 20)
                .method_46431());

        openButton = method_37063(class_4185.method_46430(class_2561.method_43470("Open Timeline"), button -> openSelected())
                .method_46434(center - 115, this.field_22790 - 43, 150, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> method_25419())
                .method_46434(center + 43, this.field_22790 - 43, 72, 20)
                .method_46431());
        // Runs last because it reads and sets every widget just created, restoring their state and
        // the selected name.
        syncButtons();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // Paints an opaque dark background over the whole screen.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0B0D12);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFFFF);
        context.method_27534(this.field_22793,
                class_2561.method_43470("Click a cover image to open its timeline"),
                this.field_22789 / 2, 23, 0xFFBBBBBB);

        // Slots shown on this page: with 3 rows per page and 7 tracks, page index 2 covers only
        // slot 6.
        int first = page * itemsPerPage();
        int last = Math.min(checkpoints.size(), first + itemsPerPage());
        for (int slot = first; slot < last; slot++) {
            drawRow(context, slot, mouseX, mouseY);
        }

        // An empty range means either no tracks at all or a page past the end of the list, and
        // each case gets its own message.
        if (first >= last) {
            if (checkpoints.isEmpty()) {
                context.method_27534(this.field_22793, class_2561.method_43470("No saved tracks yet"), this.field_22789 / 2, this.field_22790 / 2 - 8, 0xFFFFFFFF);
                context.method_27534(this.field_22793, class_2561.method_43470("Shift + Right-click to save a 10-minute track"), this.field_22789 / 2, this.field_22790 / 2 + 7, 0xFFAAAAAA);
            } else {
                context.method_27534(this.field_22793, class_2561.method_43470("No saved tracks on this page"), this.field_22789 / 2, this.field_22790 / 2, 0xFFAAAAAA);
            }
        }

        context.method_27534(this.field_22793,
                class_2561.method_43470("Page " + (page + 1) + " / " + pages()), this.field_22789 / 2, this.field_22790 - 110, 0xFFCCCCCC);
    }

    /**
     * Row position comes from the slot's index within the page. Row 2 spans y 242 to 332 (38 + 2 *
     * 102, plus 90), with the frame drawn 2 pixels outside it.
     */
    private void drawRow(class_332 context, int slot, int mouseX, int mouseY) {
        int rowIndex = slot - page * itemsPerPage();
        int left = gridLeft();
        int top = TOP_MARGIN + rowIndex * (ROW_HEIGHT + ROW_GAP);
        int right = this.field_22789 - SIDE_MARGIN;
        int bottom = top + ROW_HEIGHT;
        boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        // Selection outranks hover when choosing the frame colour.
        int frame = slot == selectedSlot ? 0xFF6AB7FF : hovered ? 0xFF687387 : 0xFF303646;
        context.method_25294(left - 2, top - 2, right + 2, bottom + 2, frame);
        context.method_25294(left, top, right, bottom, 0xFF1C202A);

        int imageLeft = left + 8;
        int imageTop = top + 6;
        int imageRight = imageLeft + THUMB_SIZE;
        int imageBottom = imageTop + THUMB_SIZE;
        context.method_25294(imageLeft - 1, imageTop - 1, imageRight + 1, imageBottom + 1, 0xFF000000);
        context.method_25294(imageLeft, imageTop, imageRight, imageBottom, 0xFF080A10);
        // A missing cover is requested on every frame its row is drawn, and requestCover's own
        // checks stop the repeats.
        PreviewTexture cover = loadedCovers.get(slot);
        if (cover != null) {
            // Draws the whole FRAME_WIDTH by FRAME_HEIGHT texture scaled into the 78-pixel square.
            context.method_25293(cover.id(), imageLeft, imageTop, THUMB_SIZE, THUMB_SIZE,
                    0f, 0f, NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT,
                    NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT);
        } else {
            requestCover(slot);
            context.method_27534(this.field_22793, class_2561.method_43470("No preview"), imageLeft + THUMB_SIZE / 2, imageTop + THUMB_SIZE / 2 - 4, 0xFF8F96A5);
        }

        OpenNearPastTimelinePayload.Checkpoint track = checkpoints.get(slot);
        String name = track.name();
        int tick = track.tick();
        int textLeft = imageRight + 12;
        context.method_25303(this.field_22793, trim(name, right - textLeft - 12), textLeft, top + 16, 0xFFFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43470("Saved track (5 min before / 5 min after)"), textLeft, top + 34, 0xFFB6BCCB);
        // Time is shown relative to the payload's firstTick.
        context.method_27535(this.field_22793, class_2561.method_43470("Time: " + formatTime(tick - payload.firstTick())), textLeft, top + 50, 0xFFB6BCCB);
        context.method_27535(this.field_22793, class_2561.method_43470("Click the image to open timeline"), textLeft, top + 66, 0xFF8FA1BD);
    }

    /**
     * Returns the input if it fits. Otherwise it drops one character at a time until the text plus
     * "..." fits, and ends at "..." alone if nothing fits.
     */
    private String trim(String input, int pixels) {
        if (this.field_22793.method_1727(input) <= pixels) {
            return input;
        }
        String cut = input;
        while (!cut.isEmpty() && this.field_22793.method_1727(cut + "...") > pixels) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    /**
     * Skips a slot that is already loaded, still loading, or inside its retry delay.
     */
    private void requestCover(int slot) {
        if (loadedCovers.containsKey(slot) || pendingCovers.contains(slot)
                || System.currentTimeMillis() < coverRetryAfter.getOrDefault(slot, 0L)) {
            return;
        }
        pendingCovers.add(slot);
        int tick = checkpoints.get(slot).tick();
        long recordingKey = payload.recordingKey();
        // The generation is captured now so that a result landing after clearCovers can be
        // recognised as stale.
        int generation = coverGeneration;
        NearPastVisualFrameStore.loadCheckpointCoverAsync(recordingKey, tick, image -> {
            // The callback may arrive off the client thread. With no client to hand the work to,
            // the image is closed so it is not left open.
            if (this.field_22787 == null) {
                if (image != null) {
                    image.close();
                }
                return;
            }
            // Moves the rest onto the client thread, where the maps and textures are touched.
            this.field_22787.execute(() -> {
                // This is a stale result from before a clearCovers. It is closed and the maps are
                // left alone, since clearCovers already emptied pendingCovers.
                if (generation != coverGeneration) {
                    if (image != null) {
                        image.close();
                    }
                    return;
                }
                acceptCover(slot, image);
            });
        });
    }

    /**
     * Clears the pending mark first so a later frame may request the slot again. A null image sets
     * a 1.5-second retry delay.
     */
    private void acceptCover(int slot, class_1011 image) {
        pendingCovers.remove(slot);
        if (image == null) {
            coverRetryAfter.put(slot, System.currentTimeMillis() + 1500L);
        }
        try {
            // Nothing is stored if this screen is no longer the one showing, there is no image,
            // the slot is off the current page (slot 6 at 3 per page belongs to page 2), or a
            // cover already exists.
            if (this.field_22787 == null || this.field_22787.field_1755 != this
                    || image == null || slot / itemsPerPage() != page
                    || loadedCovers.containsKey(slot)) {
                return;
            }
            class_1043 texture = new class_1043(NearPastVisualFrameStore.FRAME_WIDTH, NearPastVisualFrameStore.FRAME_HEIGHT, false);
            class_1011 target = texture.method_4525();
            if (target == null) {
                texture.close();
                return;
            }
            // Copies only the overlapping area, pixel by pixel, so an image of a different size
            // cannot index outside either buffer.
            int w = Math.min(target.method_4307(), image.method_4307());
            int h = Math.min(target.method_4323(), image.method_4323());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    target.method_4305(x, y, image.method_4315(x, y));
                }
            }
            texture.method_4524();
            // Registers the texture under a per-slot name and keeps the returned id, which drawRow
            // uses to draw and clearCovers uses to release.
            class_2960 id = this.field_22787.method_1531().method_4617("welnevel_near_past_cover_" + slot, texture);
            loadedCovers.put(slot, new PreviewTexture(id));
        } finally {
            if (image != null) {
                image.close();
            }
        }
    }

    /**
     * Left clicks are hit-tested against each visible row with drawRow's geometry but inclusive
     * edges. A hit anywhere in a row selects it and disarms Delete, a hit on the thumbnail also
     * opens it, and the click is consumed.
     */
    @Override
    public boolean method_25402(double x, double y, int button) {
        if (button == 0) {
            int first = page * itemsPerPage();
            int last = Math.min(checkpoints.size(), first + itemsPerPage());
            for (int slot = first; slot < last; slot++) {
                int index = slot - first;
                int left = gridLeft();
                int top = TOP_MARGIN + index * (ROW_HEIGHT + ROW_GAP);
                int right = this.field_22789 - SIDE_MARGIN;
                int bottom = top + ROW_HEIGHT;
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    selectedSlot = slot;
                    deleteArmed = false;
                    syncButtons();
                    int imageLeft = left + 8;
                    int imageTop = top + 6;
                    if (x >= imageLeft && x <= imageLeft + THUMB_SIZE && y >= imageTop && y <= imageTop + THUMB_SIZE) {
                        openSelected();
                    }
                    return true;
                }
            }
        }
        // Other buttons, and clicks outside every row, go to the base screen's handling.
        return super.method_25402(x, y, button);
    }

    /**
     * Clamps the target page, so with 3 pages, index 2 plus 1 stays 2. The selection moves to the
     * first slot of the new page, and all covers are cleared.
     */
    private void changePage(int change) {
        page = Math.max(0, Math.min(pages() - 1, page + change));
        selectedSlot = checkpoints.isEmpty() ? -1 : page * itemsPerPage();
        deleteArmed = false;
        clearCovers();
        syncButtons();
    }

    /**
     * The rename field, Rename, Delete and Open have their widget flags set from hasSelection, and
     * the pager buttons follow the page bounds. The Delete label is reset only when not armed, so
     * "Confirm" survives a sync.
     */
    private void syncButtons() {
        boolean hasSelection = selectedSlot >= 0 && selectedSlot < checkpoints.size();
        renameField.method_1888(hasSelection);
        renameField.method_1862(hasSelection);
        renameButton.field_22763 = hasSelection;
        deleteButton.field_22763 = hasSelection;
        if (!deleteArmed) {
            deleteButton.method_25355(class_2561.method_43470("Delete"));
        }
        // The field is refilled with the selected name, or emptied, on every sync, which replaces
        // any typed but unsent text.
        renameField.method_1852(hasSelection ? checkpoints.get(selectedSlot).name() : "");
        previousButton.field_22763 = page > 0;
        nextButton.field_22763 = page < pages() - 1;
        openButton.field_22763 = hasSelection;
        openButton.field_22764 = hasSelection;
        renameButton.field_22764 = hasSelection;
        deleteButton.field_22764 = hasSelection;
    }

    /**
     * Sanitises the typed name with the track's tick, then sends the rename for that tick and the
     * payload's hand. It then patches the local list, the payload and the field with the same
     * sanitised name, so the screen shows what was sent without any server reply.
     */
    private void renameSelected() {
        if (selectedSlot < 0 || selectedSlot >= checkpoints.size()) return;
        OpenNearPastTimelinePayload.Checkpoint checkpoint = checkpoints.get(selectedSlot);
        String name = NearPastCheckpoint.sanitizeName(renameField.method_1882(), checkpoint.tick());
        ClientPlayNetworking.send(new RenameNearPastCheckpointPayload(checkpoint.tick(), name, payload.mainHand()));
        checkpoints.set(selectedSlot, new OpenNearPastTimelinePayload.Checkpoint(checkpoint.tick(), name));
        updatePayload();
        renameField.method_1852(name);
    }

    private void deleteSelected() {
        if (selectedSlot < 0 || selectedSlot >= checkpoints.size()) return;
        // Two-step delete: the first click only arms the button and relabels it.
        if (!deleteArmed) {
            deleteArmed = true;
            deleteButton.method_25355(class_2561.method_43470("Confirm"));
            return;
        }
        // Removal shifts later slots down by one, which is why covers are cleared below. Deleting
        // slot 4 of 5 leaves the selection at 3, deleting the only track leaves -1, and the page
        // is pulled back if it is now past the last one.
        OpenNearPastTimelinePayload.Checkpoint checkpoint = checkpoints.remove(selectedSlot);
        ClientPlayNetworking.send(new DeleteNearPastCheckpointPayload(checkpoint.tick(), payload.mainHand()));
        deleteArmed = false;
        selectedSlot = checkpoints.isEmpty() ? -1 : Math.min(selectedSlot, checkpoints.size() - 1);
        page = Math.min(page, pages() - 1);
        updatePayload();
        clearCovers();
        syncButtons();
    }

    /**
     * Rebuilds the payload with an immutable copy of the current list and every other field
     * unchanged.
     */
    private void updatePayload() {
        payload = new OpenNearPastTimelinePayload(payload.mainHand(), payload.recordingKey(), payload.firstTick(),
                payload.lastTick(), payload.travelAvailable(), List.copyOf(checkpoints), payload.samples());
    }

    /**
     * Hands the edited payload and the selected track to the timeline screen, replacing this one.
     */
    private void openSelected() {
        if (field_22787 == null) return;
        if (selectedSlot < 0 || selectedSlot >= checkpoints.size()) return;
        field_22787.method_1507(new NearPastTimelineScreen(payload, checkpoints.get(selectedSlot)));
    }

    private int itemsPerPage() {
        // Rows that fit between the margins, at least one. For example, a height of 480 gives
        // (480-38-118+12)/102 = 3.
        return Math.max(1, (this.field_22790 - TOP_MARGIN - BOTTOM_RESERVED + ROW_GAP) / (ROW_HEIGHT + ROW_GAP));
    }

    /**
     * Ceiling division with a floor of 1: 7 tracks at 3 per page give 3 pages, and an empty list
     * still shows "Page 1 / 1".
     */
    private int pages() {
        return Math.max(1, (checkpoints.size() + itemsPerPage() - 1) / itemsPerPage());
    }

    private int gridLeft() {
        return SIDE_MARGIN;
    }

    /**
     * Uses 20 ticks per second and treats negatives as zero: 75,000 ticks are 3,750 seconds, shown
     * as 01:02:30.
     */
    private static String formatTime(int ticks) {
        int seconds = Math.max(0, ticks) / 20;
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Releases every registered cover texture through the client's texture manager, empties the
     * maps and bumps the generation, so loads still in flight are discarded when they return.
     * Without a client, only the bookkeeping is reset.
     */
    private void clearCovers() {
        if (this.field_22787 != null) {
            for (PreviewTexture cover : loadedCovers.values()) {
                this.field_22787.method_1531().method_4615(cover.id());
            }
        }
        loadedCovers.clear();
        pendingCovers.clear();
        coverRetryAfter.clear();
        coverGeneration++;
    }

    @Override
    public void method_25432() {
        clearCovers();
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Holds the id under which acceptCover registered a cover texture.
     */
    @Environment(EnvType.CLIENT)
    private record PreviewTexture(class_2960 id) {}
}
