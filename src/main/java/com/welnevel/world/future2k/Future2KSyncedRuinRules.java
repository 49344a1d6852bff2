/*
 * Maps one block state to its Future 2K ruined state, using neighbouring blocks and a position
 * hash instead of a random source, so each roll repeats for the same world value, position and
 * rule. transform tries its rules in a fixed order, and the first rule that fires decides the
 * result: lava near forge marker blocks, water decay, a single fixed swap, copper aging, brick
 * cracking with a protected-state exit, then roll-based and unconditional removals. A removed
 * block becomes water when at least two adjacent water sources border it, otherwise the
 * field_10124 default state. getRoll turns world, position and a per-rule salt into a number from
 * 0 up to but not including 1.
 */
package com.welnevel.world.future2k;

import com.welnevel.world.future.FutureCopperAgingRules;
import com.welnevel.world.future.FutureDeepslateDecayRules;
import com.welnevel.world.future.FutureWaterDecayRules;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2389;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

/**
 * Computes the Future 2K ruined result for a single block state without changing the world.
 */
public final class Future2KSyncedRuinRules {
    /**
     * XORed into the world value before the coordinates are mixed in by getRoll.
     */
    private static final long SYNC_RUIN_SALT = 0x6D21A9F47C35B812L;

    private Future2KSyncedRuinRules() {
    }

    public static class_2680 transform(class_3218 world, class_2338 pos, class_2680 state) {
        if (state.method_26215()) {
            return state;
        }

        // Lava beside forge markers is removed before any other rule can see it.
        if (isVillageForgeLava(world, pos, state)) {
            return class_2246.field_10124.method_9564();
        }

        class_2680 waterDecayedState = FutureWaterDecayRules.transform(world, pos, state);
        // Any change made by water decay wins and ends the pipeline.
        if (!waterDecayedState.equals(state)) {
            return waterDecayedState;
        }

        if (state.method_27852(class_2246.field_10194)) {
            return class_2246.field_10219.method_9564();
        }

        if (FutureCopperAgingRules.isCopperFamily(state)) {
            return FutureCopperAgingRules.transform(state);
        }

        // Cracking does not return early. The cracked state goes on through the protection check
        // and the later rules, and the final return yields it when nothing else fires.
        final class_2680 crackedBrickState = FutureDeepslateDecayRules.crackBricksInFuture2K(state);
        if (!crackedBrickState.equals(state)) {
            state = crackedBrickState;
        }
        // Protected states keep their possibly cracked form and skip every roll-based removal.
        if (FutureDeepslateDecayRules.isFuture2KProtectedState(state)) {
            return state;
        }

        class_2248 block = state.method_26204();

        if (state.method_27852(class_2246.field_10056)) {
            // Example: a roll of 0.10 gives field_10065, 0.20 gives field_10416, and 0.50 falls
            // through to the later checks.
            float roll = getRoll(world, pos, 101);
            if (roll < 0.15F) {
                return class_2246.field_10065.method_9564();
            }
            if (roll < 0.30F) {
                return class_2246.field_10416.method_9564();
            }
        }

        if (state.method_27852(class_2246.field_10392)) {
            // Shares salt 101 with the rule above, but a state can match only one of the two
            // blocks. A roll of 0.30 gives field_10173 with shared properties copied, 0.50 removes
            // the block, and 0.70 falls through.
            float roll = getRoll(world, pos, 101);
            if (roll < 0.40F) {
                return copySharedProperties(state, class_2246.field_10173.method_9564());
            }
            if (roll < 0.55F) {
                return getRemovedArtificialReplacement(world, pos);
            }
        }

        // Salt 202 keeps this roll independent of the one above at the same position.
        if (state.method_27852(class_2246.field_10445) && getRoll(world, pos, 202) < 0.75F) {
            return class_2246.field_9989.method_9564();
        }

        // These groups are removed outright, with no roll.
        if (isCompletelyRemoved(block)
                || block instanceof class_2323
                || block instanceof class_2533
                || isGlass(block)
                || state.method_26164(class_3481.field_15481)
                || state.method_26164(class_3481.field_15479)
                || state.method_27852(class_2246.field_10359)) {
            return getRemovedArtificialReplacement(world, pos);
        }

        // Each removal below has its own salt, from 301 to 305, and its own threshold: stripped
        // wood goes 60 percent of the time, planks 70, listed wooden stairs 75,
        // class_2354/class_2349 instances and concrete 80.
        if (isStrippedWood(block) && getRoll(world, pos, 301) < 0.60F) {
            return getRemovedArtificialReplacement(world, pos);
        }
        if (isWoodenPlank(block) && getRoll(world, pos, 302) < 0.70F) {
            return getRemovedArtificialReplacement(world, pos);
        }
        if ((block instanceof class_2354 || block instanceof class_2349) && getRoll(world, pos, 303) < 0.80F) {
            return getRemovedArtificialReplacement(world, pos);
        }
        // Requires both the class_2510 instance and one of the listed names, so stairs with any
        // other path are kept.
        if (block instanceof class_2510 && isWoodenStair(block) && getRoll(world, pos, 304) < 0.75F) {
            return getRemovedArtificialReplacement(world, pos);
        }
        if (isConcrete(block) && getRoll(world, pos, 305) < 0.80F) {
            return getRemovedArtificialReplacement(world, pos);
        }

        return state;
    }

    private static boolean isVillageForgeLava(class_3218 futureWorld, class_2338 pos, class_2680 state) {
        // Only states whose fluid matches class_3612.field_15908 are considered; a match means
        // removal, with no roll.
        if (!state.method_26227().method_39360(class_3612.field_15908)) {
            return false;
        }

        // Look for forge markers in this world first, then in the overworld when available.
        if (hasVillageForgeMarkerNear(futureWorld, pos)) {
            return true;
        }

        // The same coordinates are checked in the method_30002 world, so markers there also count
        // for this world.
        class_3218 presentWorld = futureWorld.method_8503().method_30002();
        return presentWorld != null && hasVillageForgeMarkerNear(presentWorld, pos);
    }

    /**
     * Scans an 11 by 7 by 11 box (847 positions) around the lava and stops at the first marker.
     * One mutable position is reused rather than allocating one per step.
     */
    private static boolean hasVillageForgeMarkerNear(class_3218 world, class_2338 lavaPos) {
        class_2338.class_2339 markerPos = new class_2338.class_2339();
        for (int offsetY = -3; offsetY <= 3; offsetY++) {
            for (int offsetX = -5; offsetX <= 5; offsetX++) {
                for (int offsetZ = -5; offsetZ <= 5; offsetZ++) {
                    markerPos.method_10103(
                            lavaPos.method_10263() + offsetX,
                            lavaPos.method_10264() + offsetY,
                            lavaPos.method_10260() + offsetZ
                    );

                    if (isVillageForgeMarker(world.method_8320(markerPos))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isVillageForgeMarker(class_2680 state) {
        return state.method_27852(class_2246.field_10181)
                || state.method_27852(class_2246.field_16333)
                || state.method_27852(class_2246.field_16337)
                || state.method_27852(class_2246.field_16329)
                || state.method_27852(class_2246.field_16335)
                || state.method_27852(class_2246.field_10576);
    }

    private static class_2680 getRemovedArtificialReplacement(class_3218 world, class_2338 pos) {
        int waterSources = 0;
        // Counts neighbours over all class_2350 values and returns as soon as a second water
        // source is seen. One source, or water whose fluid fails method_15771, yields field_10124.
        for (class_2350 direction : class_2350.values()) {
            class_2680 adjacentState = world.method_8320(pos.method_10093(direction));
            if (adjacentState.method_27852(class_2246.field_10382) && adjacentState.method_26227().method_15771()) {
                waterSources++;
                if (waterSources >= 2) {
                    return class_2246.field_10382.method_9564();
                }
            }
        }

        return class_2246.field_10124.method_9564();
    }

    /**
     * A block matches through the identity list, the exact paths, or the sign, button, pressure
     * plate, bed and pot patterns; any single hit means unconditional removal in transform.
     */
    private static boolean isCompletelyRemoved(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();

        if (block == class_2246.field_10171
                || block == class_2246.field_10258
                || block == class_2246.field_10524
                || block == class_2246.field_10223
                || block == class_2246.field_10179
                || block == class_2246.field_10560
                || block == class_2246.field_10615
                || block == class_2246.field_10379
                || block == class_2246.field_10008) {
            return true;
        }

        if (path.equals("torch")
                || path.equals("wall_torch")
                || path.equals("soul_torch")
                || path.equals("soul_wall_torch")
                || path.equals("lantern")
                || path.equals("soul_lantern")
                || path.equals("sea_lantern")
                || path.equals("campfire")
                || path.equals("soul_campfire")) {
            return true;
        }

        if (path.endsWith("_sign")
                || path.endsWith("_wall_sign")
                || path.endsWith("_hanging_sign")
                || path.endsWith("_wall_hanging_sign")) {
            return true;
        }

        if (path.endsWith("_button") || path.endsWith("_pressure_plate") || path.endsWith("_bed")) {
            return true;
        }

        if (path.equals("flower_pot")
                || path.equals("decorated_pot")
                || path.startsWith("potted_")) {
            return true;
        }

        return path.equals("redstone_wire")
                || path.equals("brewing_stand")
                || path.equals("barrel")
                || path.equals("bookshelf")
                || path.equals("chiseled_bookshelf")
                || path.equals("lectern")
                || path.equals("crafting_table")
                || path.equals("furnace")
                || path.equals("blast_furnace")
                || path.equals("smoker")
                || path.equals("cartography_table")
                || path.equals("fletching_table")
                || path.equals("smithing_table")
                || path.equals("loom")
                || path.equals("grindstone")
                || path.equals("stonecutter")
                || path.equals("composter")
                || path.equals("cauldron")
                || path.equals("water_cauldron")
                || path.equals("lava_cauldron")
                || path.equals("powder_snow_cauldron")
                || path.equals("farmland");
    }

    private static boolean isGlass(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();
        // Any class_2389 instance counts, whatever its path.
        return block instanceof class_2389
                || path.equals("glass")
                || path.equals("tinted_glass")
                || path.endsWith("_stained_glass")
                || path.endsWith("_stained_glass_pane")
                || path.endsWith("_glass_pane");
    }

    private static boolean isStrippedWood(class_2248 block) {
        return getPath(block).startsWith("stripped_");
    }

    private static boolean isWoodenPlank(class_2248 block) {
        String path = getPath(block);
        return path.endsWith("_planks") || block == class_2246.field_40295;
    }

    private static boolean isWoodenStair(class_2248 block) {
        String path = getPath(block);
        return path.equals("oak_stairs")
                || path.equals("spruce_stairs")
                || path.equals("birch_stairs")
                || path.equals("jungle_stairs")
                || path.equals("acacia_stairs")
                || path.equals("dark_oak_stairs")
                || path.equals("mangrove_stairs")
                || path.equals("cherry_stairs")
                || path.equals("bamboo_stairs")
                || path.equals("bamboo_mosaic_stairs")
                || path.equals("crimson_stairs")
                || path.equals("warped_stairs");
    }

    private static boolean isConcrete(class_2248 block) {
        String path = getPath(block);
        // Both suffixes match, for example white_concrete and white_concrete_powder.
        return path.endsWith("_concrete") || path.endsWith("_concrete_powder");
    }

    private static String getPath(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id.method_12832();
    }

    /**
     * Walks the source's properties and copies each one the target also has. Properties the target
     * lacks are skipped, and properties only the target has keep the target's values.
     */
    private static class_2680 copySharedProperties(class_2680 source, class_2680 target) {
        class_2680 result = target;
        for (class_2769<?> property : source.method_28501()) {
            if (!result.method_28498(property)) {
                continue;
            }

            result = copyPropertyUnchecked(source, result, property);
        }
        return result;
    }

    /**
     * Uses the raw class_2769 type so the value read from source can be set without matching
     * generic captures.
     */
    private static class_2680 copyPropertyUnchecked(class_2680 source, class_2680 target, class_2769 property) {
        return (class_2680) target.method_11657(property, source.method_11654(property));
    }

    private static float getRoll(class_3218 world, class_2338 pos, int categorySalt) {
        // The world value XOR the salt starts the hash; then each coordinate and the rule salt are
        // multiplied by separate constants and XORed in.
        long hash = world.method_8412() ^ SYNC_RUIN_SALT;
        hash ^= pos.method_10263() * 341873128712L;
        hash ^= pos.method_10264() * 132897987541L;
        hash ^= pos.method_10260() * 42317861L;
        hash ^= categorySalt * 73428767L;
        // Alternating xor-shift and multiply steps mix the combined bits before the value is
        // reduced.
        hash ^= (hash >>> 33);
        hash *= 0xff51afd7ed558ccdL;
        hash ^= (hash >>> 33);
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= (hash >>> 33);

        // Clearing the sign bit keeps the modulo non-negative. For example, 2_345_678_912 %
        // 1_000_000 = 678_912, which gives 0.678912; results never reach 1.
        long positive = hash & Long.MAX_VALUE;
        return (positive % 1_000_000L) / 1_000_000.0F;
    }
}
