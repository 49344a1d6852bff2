package com.welnevel.nearpast;

/**
 * A saved moment of a player's recording: the replay tick and the name shown in the track list.
 * It uses no game classes, so the client can sanitize names the same way the server does.
 */
public record NearPastCheckpoint(int tick, String name) {
    /**
     * Matches the string limit of the checkpoint name in OpenNearPastTimelinePayload and
     * RenameNearPastCheckpointPayload, so a sanitized name always encodes.
     */
    private static final int MAX_NAME_LENGTH = 192;

    /**
     * The name a checkpoint gets when it is created, from its tick at 20 ticks per second. For
     * example, tick 73200 gives "Checkpoint 01:01:00".
     */
    public static String defaultName(int tick) {
        int seconds = Math.max(0, tick) / 20;
        return String.format("Checkpoint %02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Returns a copy with the sanitized name, so a blank name falls back to the default name.
     */
    public NearPastCheckpoint withName(String name) {
        return new NearPastCheckpoint(this.tick, sanitizeName(name, this.tick));
    }

    /**
     * Drops control characters and the section sign used for formatting codes, turns runs of
     * whitespace into single spaces, trims, and cuts the result to 192 characters. A null or blank
     * result gives the default name for the tick.
     */
    public static String sanitizeName(String raw, int tick) {
        if (raw == null) {
            return defaultName(tick);
        }

        StringBuilder cleaned = new StringBuilder(Math.min(raw.length(), MAX_NAME_LENGTH));
        boolean pendingSpace = false;

        for (int index = 0; index < raw.length(); index++) {
            char character = raw.charAt(index);

            if (Character.isWhitespace(character) || Character.isSpaceChar(character)) {
                // Leading whitespace is dropped; inner runs become one space.
                pendingSpace = cleaned.length() > 0;
                continue;
            }

            if (Character.isISOControl(character) || character == '\u00A7') {
                continue;
            }

            if (pendingSpace) {
                cleaned.append(' ');
                pendingSpace = false;
            }

            cleaned.append(character);
        }

        String name = cleaned.toString();

        if (name.length() > MAX_NAME_LENGTH) {
            // A surrogate pair is not split at the cut.
            int end = MAX_NAME_LENGTH;
            if (Character.isHighSurrogate(name.charAt(end - 1))) {
                end--;
            }
            name = name.substring(0, end).trim();
        }

        return name.isEmpty() ? defaultName(tick) : name;
    }
}
