/*
 * Awards the mod's advancements from server-side game events: crafting certain items, arriving in
 * an era, and reaching a count of travels without collapse. Each event handler maps its input to
 * advancement paths and calls grant or grantCriterion, and both of those award the root first.
 * Lookups go through the player's server advancement loader under the mod namespace. The has
 * method reads the player's progress so that one grant can depend on another.
 */
package com.welnevel.advancement;

import com.welnevel.WelneVel;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/** Server-side grants for the temporal advancement tree. */
public final class TemporalAdvancements {
    /**
     * Paths under the mod namespace; a path with no matching advancement is logged as missing, and
     * grant or grantCriterion returns false.
     */
    public static final String ROOT = "time_travel/root";
    public static final String WOW_WHAT_WAS_THAT = "time_travel/wow_what_was_that";
    public static final String DOCTOR_WHAT = "time_travel/doctor_what";
    public static final String SAFETY_FIRST = "time_travel/safety_first";
    public static final String THIRST_FOR_INFORMATION = "time_travel/thirst_for_information";
    public static final String SO_HE_IS_ME = "time_travel/so_he_is_me";
    public static final String MAKE_THE_UNIVERSE_TRAMBLE = "time_travel/make_the_universe_tramble";
    public static final String THE_WORLD_AFTER_YOU = "time_travel/the_world_after_you";
    public static final String THE_WORLD_BEFORE_YOU = "time_travel/the_world_before_you";
    public static final String WALKING_ON_THIN_ICE = "time_travel/walking_on_thin_ice";
    public static final String PLAYING_WITH_TIME = "time_travel/playing_with_time";
    public static final String ISNT_THAT_IMPOSSIBLE = "time_travel/isnt_that_impossible";
    public static final String FOUR_DIMENSIONAL_BEING = "time_travel/four_dimensional_being";
    public static final String WHAT_A_HEADACHE = "time_travel/what_a_headache";
    public static final String DO_NOT_MEET_YOURSELF = "time_travel/do_not_meet_yourself";
    public static final String MULTIPLE_TIMELINES = "time_travel/multiple_timelines";
    public static final String TIME_TRAVELER = "time_travel/time_traveler";

    private TemporalAdvancements() {
    }

    /**
     * Only items in the "welnevel" namespace count, so crafted items from other mods return
     * early. Crafting the time jumper grants PLAYING_WITH_TIME only if WHAT_A_HEADACHE is already
     * held. If WHAT_A_HEADACHE comes later, a new craft is needed.
     */
    public static void onCrafted(class_3222 player, class_1799 craftedStack) {
        // Looks up the item's registry identifier; its namespace and path drive the checks below.
        class_2960 itemId = class_7923.field_41178.method_10221(craftedStack.method_7909());
        if (!"welnevel".equals(itemId.method_12836())) {
            return;
        }

        switch (itemId.method_12832()) {
            case "time_jumper_device" -> {
                grant(player, DOCTOR_WHAT);
                if (has(player, WHAT_A_HEADACHE)) {
                    grant(player, PLAYING_WITH_TIME);
                }
            }
            case "fast_return_device" -> grant(player, SAFETY_FIRST);
            case "temporal_instability_detector" -> grant(player, THIRST_FOR_INFORMATION);
            default -> {
            }
        }
    }

    public static void onTravelToEra(class_3222 player, String destinationEraId) {
        if (destinationEraId == null) {
            return;
        }

        // Each arrival records two criteria on TIME_TRAVELER: "present" every time, plus one named
        // exactly as the destination id passed in.
        grantCriterion(player, TIME_TRAVELER, "present");
        grantCriterion(player, TIME_TRAVELER, destinationEraId);

        // Three past ids count toward THE_WORLD_BEFORE_YOU and four future ids toward
        // THE_WORLD_AFTER_YOU; any other id gets only the TIME_TRAVELER criteria above.
        switch (destinationEraId) {
            case "past3b", "past1b", "past400k" -> grant(player, THE_WORLD_BEFORE_YOU);
            case "future400k", "future2k", "future3b", "future6b" -> grant(player, THE_WORLD_AFTER_YOU);
            default -> {
            }
        }
    }

    public static void onTravelCompletedWithoutCollapse(class_3222 player, int travelsWithoutCollapse) {
        // The threshold is inclusive: 99 grants nothing, while 100 or more calls grant on every
        // invocation.
        if (travelsWithoutCollapse >= 100) {
            grant(player, FOUR_DIMENSIONAL_BEING);
        }
    }

    public static boolean grant(class_3222 player, String path) {
        // Recurses once to award ROOT, and the ROOT call skips this branch, so the recursion stops
        // there. The root's result is not checked, so the child is still attempted.
        if (!ROOT.equals(path)) {
            grant(player, ROOT);
        }

        MinecraftServer server = player.method_5682();
        // Without a server no lookup is possible, so it returns false and awards nothing.
        if (server == null) {
            return false;
        }

        class_2960 id = class_2960.method_60655(WelneVel.MOD_ID, path);
        class_8779 advancement = server.method_3851().method_12896(id);
        if (advancement == null) {
            System.err.println("[WelneVel Advancements] Missing advancement: " + id);
            return false;
        }
        // Awards only the criterion named "trigger", so every advancement granted this way needs a
        // criterion by that name; returns the tracker's result.
        return player.method_14236().method_12878(advancement, "trigger");
    }

    /**
     * Like grant, but it awards a caller-chosen criterion, so an advancement with several criteria
     * fills up one at a time, as TIME_TRAVELER does per era.
     */
    public static boolean grantCriterion(class_3222 player, String path, String criterion) {
        if (!ROOT.equals(path)) {
            grant(player, ROOT);
        }

        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        class_8779 advancement = server.method_3851()
                .method_12896(class_2960.method_60655(WelneVel.MOD_ID, path));
        if (advancement == null) {
            System.err.println("[WelneVel Advancements] Missing advancement: "
                    + WelneVel.MOD_ID + ":" + path);
            return false;
        }
        return player.method_14236().method_12878(advancement, criterion);
    }

    /**
     * Does not award ROOT. It returns false when there is no server or the advancement is unknown,
     * and otherwise reports whether the player's progress on it is done.
     */
    public static boolean has(class_3222 player, String path) {
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }
        class_8779 advancement = server.method_3851()
                .method_12896(class_2960.method_60655(WelneVel.MOD_ID, path));
        return advancement != null && player.method_14236().method_12882(advancement).method_740();
    }
}
