/*
 * Decides deterministically what each block becomes in a ruined future world, given the world, its
 * position and its current state. Every random choice comes from getRoll, which hashes the world
 * seed, the position and a per-rule salt, so repeated calls give the same answer for the same
 * block. transform tries its rules in a fixed order and the first match wins. Several helpers read
 * neighbouring blocks, and getSupportedGravelDecayState runs transform again on the block below.
 * In the FUTURE_2K world the helpers also consult FutureWaterDecayRules, and removed artificial
 * blocks turn into water only where enough adjacent water sources touch them.
 */
package com.welnevel.world.future400k;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.future.FutureCopperAgingRules;
import com.welnevel.world.future.FutureDeepslateDecayRules;
import com.welnevel.world.future.FutureWaterDecayRules;
import com.welnevel.world.future2k.Future2KRuinVegetationRules;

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
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_7923;

public final class Future400kSyncedRuinRules {
    /**
     * Mixed into the seed so these rolls differ from other hashes of the same seed and position.
     */
    private static final long SYNC_RUIN_SALT = 0x6D21A9F47C35B812L;
    private static final float COBBLESTONE_GRAVEL_DECAY_CHANCE = 0.20F;
    private static final float STONE_BRICKS_GRAVEL_DECAY_CHANCE = 0.15F;
    private static final int COBBLESTONE_GRAVEL_DECAY_SALT = 701;
    private static final int STONE_BRICKS_GRAVEL_DECAY_SALT = 702;

    private Future400kSyncedRuinRules() {
    }

    public static class_2680 transform(class_3218 world, class_2338 pos, class_2680 state) {
        // Air never changes, which also spares the neighbour scans below.
        if (state.method_26215()) {
            return state;
        }

        // Lava near a village forge station (in this world or the present one) is removed.
        if (isVillageForgeLava(world, pos, state)) {
            return class_2246.field_10124.method_9564();
        }

        class_2248 block = state.method_26204();

        // Why: ruin vegetation may stay only where stable masonry support remains; otherwise
        // moss/vines would be left floating or detached.
        if (isRuinVegetationBlock(block)) {
            return shouldKeepMasonryRuinVegetation(world, pos, state) ? state : class_2246.field_10124.method_9564();
        }

        // Copper blocks follow the copper aging rules.
        if (FutureCopperAgingRules.isCopperFamily(state)) {
            return FutureCopperAgingRules.transform(state);
        }

        // Worked deepslate becomes cobbled before the masonry rules run, and block is refreshed
        // because the later name-based checks read it.
        state = FutureDeepslateDecayRules.convertWorkedDeepslateToCobbled(state);
        block = state.method_26204();

        // Stone bricks may crumble to gravel, or age into mossy or cracked variants.
        if (state.method_27852(class_2246.field_10056)) {
            // The gravel roll and the variant roll use different salts so they are independent.
            // Overall: 15% gravel or air, 0.85 × 0.15 ≈ 12.75% for each variant, and about 57.5%
            // fall through unchanged.
            float gravelRoll = getRoll(world, pos, STONE_BRICKS_GRAVEL_DECAY_SALT);
            if (gravelRoll < STONE_BRICKS_GRAVEL_DECAY_CHANCE) {
                return getSupportedGravelDecayState(world, pos);
            }
            float roll = getRoll(world, pos, 101);
            if (roll < 0.15F) return class_2246.field_10065.method_9564();
            if (roll < 0.30F) return class_2246.field_10416.method_9564();
        }

        // Stone brick stairs mostly turn mossy; some are removed.
        if (state.method_27852(class_2246.field_10392)) {
            float roll = getRoll(world, pos, 101);
            // The mossy stairs keep every property the two blocks share, such as facing and half,
            // so the shape stays the same; rolls below 0.40 turn mossy, 0.40 to 0.55 (15%) are
            // removed, and the remaining 45% are unchanged.
            if (roll < 0.40F) return copySharedProperties(state, class_2246.field_10173.method_9564());
            if (roll < 0.55F) return getRemovedArtificialReplacement(world, pos, state);
        }

        // Cobblestone may crumble to gravel or turn mossy.
        if (state.method_27852(class_2246.field_10445)) {
            // The gravel roll and the mossy roll use separate salts: 20% become gravel or air,
            // 0.80 × 0.75 = 60% turn mossy, and 20% are left as they are.
            if (getRoll(world, pos, COBBLESTONE_GRAVEL_DECAY_SALT) < COBBLESTONE_GRAVEL_DECAY_CHANCE) {
                return getSupportedGravelDecayState(world, pos);
            }
            if (getRoll(world, pos, 202) < 0.75F) {
                return class_2246.field_9989.method_9564();
            }
        }

        // Removed outright, never replaced by water.
        if (state.method_27852(class_2246.field_20421)) {
            return class_2246.field_10124.method_9564();
        }

        // Unlike the block above, this one goes through the water check, so it may become water.
        if (state.method_27852(class_2246.field_20422)) {
            return getRemovedArtificialReplacement(world, pos, state);
        }

        // Why: these man-made utility blocks should disappear completely in the future storyline.
        if (isCompletelyRemoved(block) || state.method_27852(class_2246.field_10104) || block instanceof class_2323 || block instanceof class_2533 || isGlass(block) || state.method_26164(class_3481.field_15481) || state.method_26164(class_3481.field_15479) || state.method_27852(class_2246.field_10359)) {
            return getRemovedArtificialReplacement(world, pos, state);
        }

        // Wood-derived building blocks are removed.
        if (isStrippedWood(block) || isCraftedWoodBlock(block) || isWoodenPlank(block) || isWoodenSlab(block) || isWoodenFenceOrGate(block) || block instanceof class_2510 && isWoodenStair(block)) {
            return getRemovedArtificialReplacement(world, pos, state);
        }

        // Fences and fence gates are usually removed.
        if (block instanceof class_2354 || block instanceof class_2349) {
            if (getRoll(world, pos, 303) < 0.80F) {
                return getRemovedArtificialReplacement(world, pos, state);
            }
        }

        // Concrete crumbles to gravel where supported.
        if (isConcrete(block)) {
            // Concrete has no roll: it always becomes gravel where the support holds and air
            // otherwise.
            return getSupportedGravelDecayState(world, pos);
        }

        return state;
    }

    /**
     * Only lava fluid qualifies; the marker search runs in this world first, then at the same
     * coordinates in the server's overworld.
     */
    private static boolean isVillageForgeLava(class_3218 futureWorld, class_2338 pos, class_2680 state) {
        if (!state.method_26227().method_39360(class_3612.field_15908)) {
            return false;
        }

        if (hasVillageForgeMarkerNear(futureWorld, pos)) {
            return true;
        }

        var presentWorld = futureWorld.method_8503().method_30002();
        return presentWorld != null && hasVillageForgeMarkerNear(presentWorld, pos);
    }

    /**
     * Scans an 11 × 7 × 11 box (847 positions) around the lava, reusing one mutable position, and
     * stops at the first marker.
     */
    private static boolean hasVillageForgeMarkerNear(class_3218 world, class_2338 lavaPos) {
        class_2338.class_2339 markerPos = new class_2338.class_2339();
        for (int y = -3; y <= 3; y++) {
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    markerPos.method_10103(
                        lavaPos.method_10263() + x,
                        lavaPos.method_10264() + y,
                        lavaPos.method_10260() + z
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

    /**
     * Below the world's bottom there is no support, so the result is air.
     */
    private static class_2680 getSupportedGravelDecayState(class_3218 world, class_2338 pos) {
        class_2338 support = pos.method_10074();
        if (support.method_10264() < world.method_31607()) {
            return class_2246.field_10124.method_9564();
        }

        class_2680 supportState = world.method_8320(support);
        // The support is judged by what it will become, not what it is now, so the result agrees
        // with the ruin of the block below. When that block also decays to gravel the call
        // recurses downward, stopping at the first block that takes another rule or at the world's
        // bottom. Example: cobblestone over cobblestone over stone gives gravel only if the lower
        // cobblestone stays solid.
        class_2680 supportAfterRuleChain = transform(world, support, supportState);
        if (world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            supportAfterRuleChain = FutureWaterDecayRules.transform(world, support, supportAfterRuleChain);
        }

        return isStableGravelSupportState(supportAfterRuleChain)
            ? class_2246.field_10255.method_9564()
            : class_2246.field_10124.method_9564();
    }

    /**
     * Rejects air, any state that holds a fluid, and states for which method_45474 is true.
     */
    private static boolean isStableGravelSupportState(class_2680 state) {
        return !state.method_26215()
            && state.method_26227().method_15769()
            && !state.method_45474();
    }

    /**
     * Counts the six neighbours that are water blocks holding a source fluid and stops as soon as
     * the threshold is met. Example: planks with water sources to the west and below become water;
     * with only one such neighbour they become air, unless this is the FUTURE_2K world and the
     * block is a wooden water path, which needs only one.
     */
    private static class_2680 getRemovedArtificialReplacement(class_3218 world, class_2338 pos, class_2680 removedState) {
        int requiredWaterSources = world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)
            && FutureWaterDecayRules.isWoodenWaterPath(removedState)
            ? 1
            : 2;

        int waterNeighbors = 0;
        for (class_2350 direction : class_2350.values()) {
            class_2680 neighborState = world.method_8320(pos.method_10093(direction));
            if (neighborState.method_27852(class_2246.field_10382) && neighborState.method_26227().method_15771()) {
                waterNeighbors++;
                if (waterNeighbors >= requiredWaterSources) {
                    return class_2246.field_10382.method_9564();
                }
            }
        }

        return class_2246.field_10124.method_9564();
    }

    private static boolean isRuinVegetationBlock(class_2248 block) {
        return block == class_2246.field_28680 || block == class_2246.field_10597;
    }

    private static boolean shouldKeepMasonryRuinVegetation(class_3218 world, class_2338 pos, class_2680 state) {
        // In the FUTURE_2K world, vegetation touching a water source is always removed, whatever
        // supports it.
        if (isFuture2KWaterCandidate(world, pos)) {
            return false;
        }

        if (state.method_27852(class_2246.field_28680)) {
            // The first vegetation block needs support directly below; a vine needs support on a
            // face it is attached to.
            return isStableMasonryVegetationSupport(world, pos.method_10074());
        }

        if (!state.method_27852(class_2246.field_10597)) {
            return false;
        }

        if (hasDirectMasonryVineSupport(world, pos, state)) {
            return true;
        }

        return hasSupportedMasonryVineAbove(world, pos, state);
    }

    private static boolean hasDirectMasonryVineSupport(class_3218 world, class_2338 pos, class_2680 state) {
        // Checks each horizontal face the vine is attached to, looking for masonry on that side.
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (state.method_28498(property)
                && state.method_11654(property)
                && isStableMasonryVegetationSupport(world, pos.method_10093(direction))) {
                return true;
            }
        }

        return false;
    }

    /**
     * A vine hanging from a supported vine is kept. The method climbs the column while each block
     * is a vine attached on the same face and stops at the first block that breaks the run.
     * Example: a north-facing vine over air at y=64, under a north-facing vine at y=65 with stone
     * bricks to its north, is kept.
     */
    private static boolean hasSupportedMasonryVineAbove(class_3218 world, class_2338 pos, class_2680 state) {
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_2769<Boolean> property = class_2541.method_10828(direction);
            if (!state.method_28498(property) || !state.method_11654(property)) {
                continue;
            }

            for (int y = pos.method_10264() + 1; y < world.method_31600(); y++) {
                class_2338 upperPos = new class_2338(pos.method_10263(), y, pos.method_10260());
                class_2680 upperState = world.method_8320(upperPos);
                if (!upperState.method_27852(class_2246.field_10597)
                    || !upperState.method_28498(property)
                    || !upperState.method_11654(property)) {
                    break;
                }

                if (isStableMasonryVegetationSupport(world, upperPos.method_10093(direction))) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isFuture2KWaterCandidate(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return false;
        }

        for (class_2350 direction : class_2350.values()) {
            // Reads the fluid state, so waterlogged blocks count here, while
            // getRemovedArtificialReplacement counts only water blocks.
            class_3610 fluidState = world.method_8316(pos.method_10093(direction));
            if (fluidState.method_39360(class_3612.field_15910) && fluidState.method_15771()) {
                return true;
            }
        }

        return false;
    }

    private static boolean isStableMasonryVegetationSupport(class_3218 world, class_2338 supportPos) {
        // The support is judged by its current state, so masonry that will later crumble still
        // holds vegetation in this pass.
        class_2680 beforeState = world.method_8320(supportPos);
        boolean validSupport = isMasonryVegetationSupport(beforeState)
            || world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)
            && Future2KRuinVegetationRules.isMossAndVineSource(beforeState);
        if (!validSupport) {
            return false;
        }

        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) {
            return true;
        }

        // In the FUTURE_2K world a support that water decay will turn into water cannot hold
        // vegetation.
        class_2680 afterWaterState = FutureWaterDecayRules.transform(world, supportPos, beforeState);
        return !afterWaterState.method_27852(class_2246.field_10382);
    }

    private static boolean isMasonryVegetationSupport(class_2680 state) {
        // Lists both the original masonry and the mossy, cracked and gravel results of the rules
        // above.
        return state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_9989)
            || state.method_27852(class_2246.field_10056)
            || state.method_27852(class_2246.field_10065)
            || state.method_27852(class_2246.field_10416)
            || state.method_27852(class_2246.field_10255);
    }

    private static boolean isCompletelyRemoved(class_2248 block) {
        // Matching on the registry path ignores the namespace, so a block from any namespace with
        // a listed path is removed too.
        String path = class_7923.field_41175.method_10221(block).method_12832();
        if (block == class_2246.field_10171
            || block == class_2246.field_10258
            || block == class_2246.field_9983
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

        if (path.endsWith("_sign") || path.endsWith("_wall_sign") || path.endsWith("_hanging_sign") || path.endsWith("_wall_hanging_sign")) {
            return true;
        }

        // Every button is removed except the stone and polished blackstone ones.
        if (path.endsWith("_button") && !path.equals("stone_button") && !path.equals("polished_blackstone_button")) {
            return true;
        }

        if (path.endsWith("_pressure_plate") || path.endsWith("_bed")) {
            return true;
        }

        if (path.equals("flower_pot") || path.equals("decorated_pot") || path.startsWith("potted_")) {
            return true;
        }

        return path.equals("bee_nest")
            || path.equals("beehive")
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
            || path.equals("dirt_path")
            || path.equals("farmland");
    }

    private static boolean isGlass(class_2248 block) {
        String path = class_7923.field_41175.method_10221(block).method_12832();
        // A block counts as glass if it is a class_2389 or if its path matches one of the glass
        // names.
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

    private static boolean isCraftedWoodBlock(class_2248 block) {
        String path = getPath(block);
        return path.endsWith("_wood") || path.endsWith("_hyphae") || path.equals("bamboo_block");
    }

    private static boolean isWoodenPlank(class_2248 block) {
        String path = getPath(block);
        return path.endsWith("_planks") || block == class_2246.field_40295;
    }

    private static boolean isWoodenSlab(class_2248 block) {
        String path = getPath(block);
        // The wood prefix keeps stone and other non-wood slabs out; "bamboo_" also covers paths
        // such as bamboo mosaic slabs.
        return hasWoodPrefix(path) && path.endsWith("_slab");
    }

    private static boolean isWoodenFenceOrGate(class_2248 block) {
        String path = getPath(block);
        return hasWoodPrefix(path) && (path.endsWith("_fence") || path.endsWith("_fence_gate"));
    }

    private static boolean hasWoodPrefix(String path) {
        return path.startsWith("oak_")
            || path.startsWith("spruce_")
            || path.startsWith("birch_")
            || path.startsWith("jungle_")
            || path.startsWith("acacia_")
            || path.startsWith("dark_oak_")
            || path.startsWith("mangrove_")
            || path.startsWith("cherry_")
            || path.startsWith("bamboo_")
            || path.startsWith("crimson_")
            || path.startsWith("warped_")
            || path.startsWith("pale_oak_");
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
            || path.equals("warped_stairs")
            || path.equals("pale_oak_stairs");
    }

    private static boolean isConcrete(class_2248 block) {
        String path = getPath(block);
        return path.endsWith("_concrete") || path.endsWith("_concrete_powder");
    }

    private static String getPath(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id.method_12832();
    }

    private static class_2680 copySharedProperties(class_2680 source, class_2680 target) {
        class_2680 result = target;
        // Walks the source's properties and copies only those the target also has, so properties
        // that exist only on the source are dropped instead of raising an error.
        for (class_2769<?> property : source.method_28501()) {
            if (!result.method_28498(property)) {
                continue;
            }

            result = copyPropertyUnchecked(source, result, property);
        }
        return result;
    }

    /**
     * The raw property type lets a wildcard property's value be passed back to the state's setter.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 copyPropertyUnchecked(class_2680 source, class_2680 target, class_2769 property) {
        return (class_2680) target.method_11657(property, source.method_11654(property));
    }

    private static float getRoll(class_3218 world, class_2338 pos, int categorySalt) {
        // Every input is folded in by XOR with large multipliers, so the same seed, position and
        // salt always give the same roll, while nearby positions and different salts give
        // unrelated values.
        long hash = world.method_8412() ^ SYNC_RUIN_SALT;
        hash ^= (long) pos.method_10263() * 341_873_128_712L;
        hash ^= (long) pos.method_10264() * 132_897_987_541L;
        hash ^= (long) pos.method_10260() * 42_317_861L;
        hash ^= categorySalt * 73_428_767L;
        // These shift-and-multiply rounds are the 64-bit finalizer of MurmurHash3 (fmix64), which
        // spreads every input bit across the whole hash.
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        hash *= 0xc4ceb9fe1a85ec53L;
        hash ^= hash >>> 33;

        // Clearing the sign bit keeps the remainder non-negative, so the roll lies in [0,
        // 0.999999] in steps of one millionth.
        long positive = hash & Long.MAX_VALUE;
        return positive % 1_000_000L / 1_000_000.0F;
    }
}
