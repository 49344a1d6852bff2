/*
 * Shows a client-side screen where the player picks one of the TemporalEra values by clicking a
 * row of preview tiles, sends the choice to the server and then closes the screen. method_25426
 * works out the tile, timeline and button layout from field_22789 and field_22790, which the code
 * uses as width and height. Drawing and clicking share that layout through getTileX and getEraAt,
 * so a tile is drawn exactly where a click selects it. The instability button leads to a confirm
 * dialog that reports the change with SetTemporalControlsPayload. The replay button, shown only in
 * PAST_10, sends DisableReplayForVisitPayload.
 */
package com.welnevel.client.gui;

import com.welnevel.network.payload.DisableReplayForVisitPayload;
import com.welnevel.network.payload.SelectEraPayload;
import com.welnevel.network.payload.SetTemporalControlsPayload;
import com.welnevel.time.TemporalEra;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5321;

@Environment(EnvType.CLIENT)
public final class EraSelectionScreen extends class_437 {
    /**
     * Tiles, timeline segments and hit tests all index into this array, so tiles run left to right
     * in enum declaration order. The switch in getTimelineColor names nine constants and has no
     * default, so the array holds nine eras.
     */
    private static final TemporalEra[] ERAS = TemporalEra.values();
    private static final int ERA_COUNT = ERAS.length;

    private static final class_2960 DIRT_BACKGROUND_TEXTURE = class_2960.method_60655("minecraft", "textures/block/dirt.png");
    private static final int DIRT_TEXTURE_SIZE = 16;
    /**
     * Each 32-pixel background cell is drawn from the dirt texture while the texture size is given
     * as DIRT_TEXTURE_SIZE.
     */
    private static final int BACKGROUND_TILE_SIZE = 32;
    /**
     * Declared size of each era preview image; drawEraTile draws the tile's inner area from it,
     * starting at texture coordinate zero.
     */
    private static final int PREVIEW_TEXTURE_WIDTH = 48;
    private static final int PREVIEW_TEXTURE_HEIGHT = 96;

    private static final int HORIZONTAL_MARGIN = 24;
    private static final int TILE_GAP = 6;
    private static final int TILE_BORDER = 2;
    private static final int MAX_TILE_WIDTH = 90;
    private static final int MIN_TILE_WIDTH = 24;
    private static final int TITLE_Y = 28;
    private static final int TILE_TOP = 68;
    private static final int TIMELINE_GAP = 18;
    private static final int TIMELINE_HEIGHT = 9;
    private static final int TIMELINE_BORDER = 3;
    private static final int FOOTER_GAP = 20;
    private static final int CONTROL_BUTTON_HEIGHT = 20;
    private static final int CONTROL_BUTTON_GAP = 8;
    private static final int CONTROL_BOTTOM_MARGIN = 8;

    /**
     * This is resolved again on every method_25426 call; an id that fromCommandId cannot map falls
     * back to PRESENT.
     */
    private final String initialSelectedEraId;
    /**
     * Not used for layout; it is only forwarded in SelectEraPayload.
     */
    private final boolean mainHand;
    /**
     * These flags start from the constructor's values and change only through the confirm dialog
     * and the replay button; method_25426 reads them to decide which buttons are active.
     */
    private boolean instabilityEnabled;
    private boolean recordingEnabled;
    private boolean replayDisabledForCurrentVisit;

    /**
     * Kept so the callbacks can relabel and deactivate the buttons. replayButton stays null unless
     * the current era was PAST_10 when method_25426 ran.
     */
    private class_4185 instabilityButton;
    private class_4185 replayButton;

    /**
     * currentEra puts a green bar on its tile and selectedEra gives its tile a gold border.
     */
    private Optional<TemporalEra> currentEra = Optional.empty();
    private Optional<TemporalEra> selectedEra = Optional.empty();

    /**
     * Set only by method_25426 and read by rendering and hit tests, so they stay zero until it has
     * run.
     */
    private int tileWidth;
    private int tileHeight;
    private int totalTilesWidth;
    private int startX;
    private int tileY;
    private int timelineY;

    public EraSelectionScreen(
            String selectedEraId,
            boolean mainHand,
            boolean instabilityEnabled,
            boolean recordingEnabled,
            boolean replayDisabledForCurrentVisit
    ) {
        super(class_2561.method_43470("Time Jumper"));

        this.initialSelectedEraId = selectedEraId;
        this.mainHand = mainHand;
        this.instabilityEnabled = instabilityEnabled;
        this.recordingEnabled = recordingEnabled;
        this.replayDisabledForCurrentVisit = replayDisabledForCurrentVisit;
    }

    @Override
    protected void method_25426() {
        // Either link of the chain may be null, and then no tile is marked as current.
        class_5321<class_1937> currentWorldKey = this.field_22787 == null || this.field_22787.field_1687 == null
                ? null
                : this.field_22787.field_1687.method_27983();

        this.currentEra = currentWorldKey == null
                ? Optional.empty()
                : TemporalEra.fromWorldKey(currentWorldKey);

        this.selectedEra = TemporalEra.fromCommandId(this.initialSelectedEraId);
        if (this.selectedEra.isEmpty()) {
            this.selectedEra = Optional.of(TemporalEra.PRESENT);
        }

        // The floor keeps room for nine minimum tiles plus eight gaps (216 + 48 = 264). For
        // example, a width of 427 gives max(264, 379) = 379.
        int availableWidth = Math.max(
                MIN_TILE_WIDTH * ERA_COUNT + TILE_GAP * (ERA_COUNT - 1),
                this.field_22789 - HORIZONTAL_MARGIN * 2
        );
        // Continuing the example, (379 - 48) / 9 = 36, which is under the 90 cap. The following
        // max keeps a tile at least 24 wide.
        this.tileWidth = Math.min(
                MAX_TILE_WIDTH,
                (availableWidth - TILE_GAP * (ERA_COUNT - 1)) / ERA_COUNT
        );
        this.tileWidth = Math.max(MIN_TILE_WIDTH, this.tileWidth);

        // 66 pixels are kept free below the footer for the control buttons
        int maximumTileHeight = Math.max(54, this.field_22790 - TILE_TOP - TIMELINE_GAP - TIMELINE_HEIGHT - FOOTER_GAP - 66);
        // Tiles aim for twice their width but shrink to fit the height. At a height of 240 the
        // limit is max(54, 59) = 59, so the 36-wide tile is 59 high.
        this.tileHeight = Math.min(this.tileWidth * 2, maximumTileHeight);

        this.totalTilesWidth = this.tileWidth * ERA_COUNT + TILE_GAP * (ERA_COUNT - 1);
        // With tiles 36 wide the row is 372 wide, so it starts at (427 - 372) / 2 = 27. On a
        // screen narrower than 264 the result is negative, and the row runs off both edges.
        this.startX = (this.field_22789 - this.totalTilesWidth) / 2;

        // The height budget above assumes TILE_TOP, but tiles start at height / 6 kept between 45
        // and 68. At a height of 240 that gives 45, and timelineY = 45 + 59 + 18 = 122.
        this.tileY = Math.min(TILE_TOP, Math.max(45, this.field_22790 / 6));
        this.timelineY = this.tileY + this.tileHeight + TIMELINE_GAP;

        // Width minus 48, kept between 180 and 260. At a width of 427 the button is 260 wide and
        // starts at x = 83.
        int buttonWidth = Math.min(260, Math.max(180, this.field_22789 - 48));
        int buttonX = (this.field_22789 - buttonWidth) / 2;
        int buttonY = this.field_22790 - CONTROL_BOTTOM_MARGIN - CONTROL_BUTTON_HEIGHT;

        boolean inPast10 = this.currentEra.map(era -> era == TemporalEra.PAST_10).orElse(false);
        // In PAST_10 the instability button moves up one row (for example from 212 to 184) so that
        // the replay button fits below it at the original y.
        if (inPast10) {
            buttonY -= CONTROL_BUTTON_HEIGHT + CONTROL_BUTTON_GAP;
        }

        this.instabilityButton = this.method_37063(
                class_4185
                        .method_46430(
                                this.instabilityButtonText(),
                                button -> this.openPermanentDisableWarning()
                        )
                        .method_46434(buttonX, buttonY, buttonWidth, CONTROL_BUTTON_HEIGHT)
                        .method_46431()
        );
        // Once instability is off, this button stays inactive, so it cannot turn instability back
        // on.
        this.instabilityButton.field_22763 = this.instabilityEnabled;

        if (inPast10) {
            this.replayButton = this.method_37063(
                    class_4185
                            .method_46430(
                                    this.replayButtonText(),
                                    button -> this.disableReplayForVisit()
                            )
                            .method_46434(
                                    buttonX,
                                    buttonY + CONTROL_BUTTON_HEIGHT + CONTROL_BUTTON_GAP,
                                    buttonWidth,
                                    CONTROL_BUTTON_HEIGHT
                            )
                            .method_46431()
            );
            // Replay can be switched off only while it is still on for this visit and recording
            // and instability are both enabled.
            this.replayButton.field_22763 = !this.replayDisabledForCurrentVisit
                    && this.recordingEnabled
                    && this.instabilityEnabled;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Covers the whole screen in 32-pixel steps. The last row and column may overrun the
        // screen edge.
        for (int y = 0; y < this.field_22790; y += BACKGROUND_TILE_SIZE) {
            for (int x = 0; x < this.field_22789; x += BACKGROUND_TILE_SIZE) {
                context.method_25290(
                        DIRT_BACKGROUND_TEXTURE,
                        x,
                        y,
                        0.0F,
                        0.0F,
                        BACKGROUND_TILE_SIZE,
                        BACKGROUND_TILE_SIZE,
                        DIRT_TEXTURE_SIZE,
                        DIRT_TEXTURE_SIZE
                );
            }
        }

        // A semi-transparent black fill drawn over the dirt darkens the background behind the
        // tiles.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x55000000);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 can pick an era; any other button goes straight to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        TemporalEra hoveredEra = this.getEraAt(mouseX, mouseY);
        // Clicks in gaps, on tile borders or outside the row also fall through, so the control
        // buttons still get them.
        if (hoveredEra == null) {
            return super.method_25402(mouseX, mouseY, button);
        }

        this.selectEra(hoveredEra);
        return true;
    }

    private TemporalEra getEraAt(double mouseX, double mouseY) {
        // Scans every tile slot; the rectangles do not overlap, so at most one can match.
        for (int index = 0; index < ERA_COUNT; index++) {
            int x = this.getTileX(index);
            if (isInside(mouseX, mouseY, x, this.tileY, this.tileWidth, this.tileHeight)) {
                return ERAS[index];
            }
        }

        return null;
    }

    private int getTileX(int index) {
        // The step is the tile width plus the gap. With startX 27 and width 36, tile 1 starts at
        // 69.
        return this.startX + index * (this.tileWidth + TILE_GAP);
    }

    private int getTileOuterLeft(int index) {
        return this.getTileX(index) - TILE_BORDER;
    }

    private int getTileOuterRight(int index) {
        return this.getTileX(index) + this.tileWidth + TILE_BORDER;
    }

    private int getTimelineSegmentStart(int index) {
        if (index == 0) {
            return this.getTileOuterLeft(0);
        }

        // Inner boundaries lie halfway between neighbouring tile borders. Between tile 0 (outer
        // right 27 + 36 + 2 = 65) and tile 1 (outer left 67), the boundary is 66. The outer ends
        // line up with the row's own borders.
        return (this.getTileOuterRight(index - 1) + this.getTileOuterLeft(index)) / 2;
    }

    private int getTimelineSegmentEnd(int index) {
        if (index == ERA_COUNT - 1) {
            return this.getTileOuterRight(ERA_COUNT - 1);
        }

        return (this.getTileOuterRight(index) + this.getTileOuterLeft(index + 1)) / 2;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The ranges are half-open, so x + width is already outside. For a tile at 27 with width
        // 36, mouseX 63 misses it.
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    private void selectEra(TemporalEra era) {
        // Sends the era's commandId, not its ordinal, together with the hand flag from the
        // constructor.
        ClientPlayNetworking.send(new SelectEraPayload(era.commandId(), this.mainHand));

        if (this.field_22787 != null) {
            // Passing null to method_1507 leaves this screen once the choice has been sent.
            this.field_22787.method_1507(null);
        }
    }

    private class_2561 instabilityButtonText() {
        return class_2561.method_43470(
                this.instabilityEnabled
                        ? "Temporal instability: ON"
                        : "Temporal instability: DISABLED PERMANENTLY"
        );
    }

    private void openPermanentDisableWarning() {
        // If instability is already off there is nothing to confirm, so no dialog opens.
        if (this.field_22787 == null || !this.instabilityEnabled) {
            return;
        }

        class_2561 title = class_2561.method_43470("Disable Temporal Instability?");
        class_2561 warning = class_2561.method_43470(
                """
                Disabling Temporal Instability is permanent for this world.

                Replay, Paradoxes and Temporal Collapse will be permanently disabled.

                This choice cannot be undone."""
        );

        this.field_22787.method_1507(
                new class_410(
                        confirmed -> {
                            if (this.field_22787 == null) {
                                return;
                            }

                            // This screen is reinstated before confirmed is checked, so Confirm
                            // and Cancel both come back here.
                            this.field_22787.method_1507(this);

                            if (!confirmed) {
                                return;
                            }

                            // Recording goes off together with instability, which also keeps the
                            // replay button inactive.
                            this.instabilityEnabled = false;
                            this.recordingEnabled = false;

                            if (this.instabilityButton != null) {
                                this.instabilityButton.method_25355(this.instabilityButtonText());
                                this.instabilityButton.field_22763 = false;
                            }

                            if (this.replayButton != null) {
                                this.replayButton.field_22763 = false;
                            }

                            // This is the only call, so the payload always carries false for both
                            // flags.
                            this.sendTemporalControls();
                        },
                        title,
                        warning,
                        class_2561.method_43470("Confirm"),
                        class_2561.method_43470("Cancel")
                )
        );
    }

    private class_2561 replayButtonText() {
        return class_2561.method_43470(
                this.replayDisabledForCurrentVisit
                        ? "Replay: DISABLED FOR THIS VISIT"
                        : "Disable replay for this Past10 visit"
        );
    }

    private void disableReplayForVisit() {
        // The guard stops a second DisableReplayForVisitPayload from being sent for the same
        // visit.
        if (this.replayDisabledForCurrentVisit || this.replayButton == null) {
            return;
        }

        this.replayDisabledForCurrentVisit = true;
        this.replayButton.method_25355(this.replayButtonText());
        this.replayButton.field_22763 = false;
        ClientPlayNetworking.send(new DisableReplayForVisitPayload(true));
    }

    private void sendTemporalControls() {
        ClientPlayNetworking.send(
                new SetTemporalControlsPayload(
                        this.instabilityEnabled,
                        this.recordingEnabled
                )
        );
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn first so that everything after it lies on top.
        this.method_25420(context, mouseX, mouseY, delta);

        context.method_27534(
                this.field_22793,
                this.field_22785,
                this.field_22789 / 2,
                TITLE_Y,
                0xFFFFFFFF
        );

        // The hovered era is computed once per frame and used both for the tile highlight and for
        // the label.
        TemporalEra hoveredEra = this.getEraAt(mouseX, mouseY);

        for (int index = 0; index < ERA_COUNT; index++) {
            TemporalEra era = ERAS[index];
            this.drawEraTile(
                    context,
                    era,
                    this.getTileX(index),
                    this.tileY,
                    this.tileWidth,
                    this.tileHeight,
                    era == hoveredEra
            );
        }

        this.drawTimeline(context);

        if (hoveredEra != null) {
            // The label sits 29 pixels below the top of the timeline, at y = 151 in the 240-high
            // example.
            context.method_27534(
                    this.field_22793,
                    hoveredEra.hoverLabel(),
                    this.field_22789 / 2,
                    this.timelineY + TIMELINE_HEIGHT + FOOTER_GAP,
                    0xFFFFFFFF
            );
        }

        // Buttons are drawn last so they stay above the tiles and the timeline.
        if (this.instabilityButton != null) {
            this.instabilityButton.method_25394(context, mouseX, mouseY, delta);
        }

        if (this.replayButton != null) {
            this.replayButton.method_25394(context, mouseX, mouseY, delta);
        }
    }

    private void drawEraTile(
            class_332 context,
            TemporalEra era,
            int x,
            int y,
            int width,
            int height,
            boolean hovered
    ) {
        boolean selected = this.selectedEra.filter(value -> value == era).isPresent();
        boolean current = this.currentEra.filter(value -> value == era).isPresent();

        int outerColor;
        // The hover colour takes precedence, so a hovered selected tile shows white rather than
        // gold.
        if (hovered) {
            outerColor = 0xFFFFFFFF;
        } else if (selected) {
            outerColor = 0xFFFFD54A;
        } else {
            outerColor = 0xFF000000;
        }

        // The outer rectangle is larger by TILE_BORDER on each side; the dark fill that follows
        // leaves only that rim showing.
        context.method_25294(
                x - TILE_BORDER,
                y - TILE_BORDER,
                x + width + TILE_BORDER,
                y + height + TILE_BORDER,
                outerColor
        );

        context.method_25294(
                x,
                y,
                x + width,
                y + height,
                0xFF121212
        );

        int inset = 3;
        // The preview fills the tile minus a 3-pixel inset, for example 30 by 53 for a 36 by 59
        // tile.
        context.method_25290(
                getPreviewTexture(era),
                x + inset,
                y + inset,
                0.0F,
                0.0F,
                width - inset * 2,
                height - inset * 2,
                PREVIEW_TEXTURE_WIDTH,
                PREVIEW_TEXTURE_HEIGHT
        );

        if (hovered) {
            context.method_25294(
                    x + inset,
                    y + inset,
                    x + width - inset,
                    y + height - inset,
                    0x22FFFFFF
            );
            context.method_49601(x, y, width, height, 0xFFCFCFCF);
        }

        if (current) {
            // The current-era marker is a 3-pixel-high bar inside the top inset, drawn after the
            // hover tint so it stays fully coloured.
            context.method_25294(
                    x + 3,
                    y + 3,
                    x + width - 3,
                    y + 6,
                    0xFF65D46E
            );
        }
    }

    private void drawTimeline(class_332 context) {
        int timelineStart = this.getTimelineSegmentStart(0);
        int timelineEnd = this.getTimelineSegmentEnd(ERA_COUNT - 1);

        // The black frame extends TIMELINE_BORDER beyond the combined segments, which together
        // span from the first tile's outer left to the last tile's outer right.
        context.method_25294(
                timelineStart - TIMELINE_BORDER,
                this.timelineY - TIMELINE_BORDER,
                timelineEnd + TIMELINE_BORDER,
                this.timelineY + TIMELINE_HEIGHT + TIMELINE_BORDER,
                0xFF000000
        );

        for (int index = 0; index < ERA_COUNT; index++) {
            int segmentStart = this.getTimelineSegmentStart(index);
            int segmentEnd = this.getTimelineSegmentEnd(index);

            context.method_25294(
                    segmentStart,
                    this.timelineY,
                    segmentEnd,
                    this.timelineY + TIMELINE_HEIGHT,
                    getTimelineColor(ERAS[index])
            );

            if (ERAS[index] == TemporalEra.PRESENT) {
                int centerX = (segmentStart + segmentEnd) / 2;
                // This is a 5 by 5 square centred in the PRESENT segment. TIMELINE_HEIGHT / 2 is
                // 4, so it covers timelineY + 2 to timelineY + 7.
                context.method_25294(
                        centerX - 2,
                        this.timelineY + TIMELINE_HEIGHT / 2 - 2,
                        centerX + 3,
                        this.timelineY + TIMELINE_HEIGHT / 2 + 3,
                        0xFF8A8A8A
                );
            }
        }
    }

    private static int getTimelineColor(TemporalEra era) {
        // With no default, a new TemporalEra constant will not compile until it is given a colour
        // here.
        return switch (era) {
            case PAST_3B -> 0xFF777777;
            case PAST_1B -> 0xFF3C50D7;
            case PAST_400K -> 0xFFF4F4F4;
            case PAST_10 -> 0xFF155E2A;
            case PRESENT -> 0xFF22B641;
            case FUTURE_2K -> 0xFF2ADD39;
            case FUTURE_400K -> 0xFFC7EB32;
            case FUTURE_3B -> 0xFFFF812D;
            case FUTURE_6B -> 0xFF8B1017;
        };
    }

    private static class_2960 getPreviewTexture(TemporalEra era) {
        // The path comes from commandId, e.g. "welnevel:textures/gui/era/<commandId>.png".
        // Each era needs a matching file.
        return class_2960.method_60655(
                "welnevel",
                "textures/gui/era/" + era.commandId() + ".png"
        );
    }

    @Override
    public boolean method_25421() {
        // Answers false in every state; no field of this screen affects it.
        return false;
    }
}
