package com.welnevel.time;

import com.welnevel.registry.ModDimensions;

import java.util.Optional;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

/**
 * The eras a player can travel to, from the oldest to the farthest future. The declaration order
 * is the timeline order: the era screen draws its tiles in it, and an ordinal below PRESENT means
 * a past era.
 */
public enum TemporalEra {
    PAST_3B("past3b", ModDimensions.PAST3B_WORLD, "Past3B", "3 billion years ago"),
    PAST_1B("past1b", ModDimensions.PAST1B_WORLD, "Past1B", "1 billion years ago"),
    PAST_400K("past400k", ModDimensions.PAST400K_WORLD, "Past400k", "400'000 years ago"),
    PAST_10("past10", ModDimensions.PAST10_WORLD, "Past10", "10 years ago"),
    PRESENT("present", class_1937.field_25179, "Present", "Today"),
    FUTURE_2K("future2k", ModDimensions.FUTURE_2K_WORLD, "Future2K", "2'000 years from now"),
    FUTURE_400K("future400k", ModDimensions.FUTURE_400K_WORLD, "Future400k", "400'000 years from now"),
    FUTURE_3B("future3b", ModDimensions.FUTURE_3B_WORLD, "Future3B", "3 billion years from now"),
    FUTURE_6B("future6b", ModDimensions.FUTURE_6B_WORLD, "Future6B", "6 billion years from now");

    /**
     * The /era literal for this era. Texture paths and advancement criteria use the same string,
     * so it must not change.
     */
    private final String commandId;
    private final class_5321<class_1937> worldKey;
    private final String displayName;
    private final String timeDescription;

    TemporalEra(String commandId, class_5321<class_1937> worldKey, String displayName, String timeDescription) {
        this.commandId = commandId;
        this.worldKey = worldKey;
        this.displayName = displayName;
        this.timeDescription = timeDescription;
    }

    public String commandId() {
        return this.commandId;
    }

    /**
     * The Present is the vanilla Overworld; every other era has its own dimension.
     */
    public class_5321<class_1937> worldKey() {
        return this.worldKey;
    }

    /**
     * A new text on each call, so a caller may append to or style it without changing the era.
     */
    public class_2561 displayName() {
        return class_2561.method_43470(this.displayName);
    }

    /**
     * Shown under the era tiles while the mouse is over one, e.g. "Past3B - 3 billion years ago".
     */
    public class_2561 hoverLabel() {
        return class_2561.method_43470(this.displayName + " - " + this.timeDescription);
    }

    /**
     * Exact, case-sensitive match on the /era literal. A null or unknown id gives an empty result.
     */
    public static Optional<TemporalEra> fromCommandId(String commandId) {
        if (commandId == null) {
            return Optional.empty();
        }

        for (TemporalEra era : values()) {
            if (era.commandId.equals(commandId)) {
                return Optional.of(era);
            }
        }

        return Optional.empty();
    }

    /**
     * Worlds that are not eras, such as the Nether and the End, give an empty result.
     */
    public static Optional<TemporalEra> fromWorldKey(class_5321<class_1937> worldKey) {
        if (worldKey == null) {
            return Optional.empty();
        }

        for (TemporalEra era : values()) {
            if (era.worldKey.equals(worldKey)) {
                return Optional.of(era);
            }
        }

        return Optional.empty();
    }
}
