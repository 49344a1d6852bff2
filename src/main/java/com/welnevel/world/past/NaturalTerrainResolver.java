/*
 * Chooses a block state for a position from the path of the biome there. One fixed list of biome
 * paths gives the default state of class_2246.field_10102, and a second list gives field_10219.
 * Any other path gives field_10255, and so does a biome entry with no key. Only the key's path is
 * compared, so a biome from another namespace with a listed path matches as well.
 */
package com.welnevel.world.past;

import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_6880;

public final class NaturalTerrainResolver {
    /**
     * Biome paths that resolve to field_10102. No path here also appears in GRASSY_BIOMES, so the
     * order of the two checks in resolve does not change any result.
     */
    private static final Set<String> SANDY_BIOMES = Set.of(
            "desert",
            "beach",
            "snowy_beach",
            "badlands",
            "wooded_badlands",
            "eroded_badlands",
            "warm_ocean"
    );

    private static final Set<String> GRASSY_BIOMES = Set.of(
            "plains",
            "sunflower_plains",
            "snowy_plains",
            "ice_spikes",
            "forest",
            "flower_forest",
            "birch_forest",
            "old_growth_birch_forest",
            "dark_forest",
            "pale_garden",
            "taiga",
            "snowy_taiga",
            "old_growth_pine_taiga",
            "old_growth_spruce_taiga",
            "jungle",
            "sparse_jungle",
            "bamboo_jungle",
            "swamp",
            "mangrove_swamp",
            "savanna",
            "savanna_plateau",
            "windswept_savanna",
            "meadow",
            "cherry_grove",
            "grove",
            "windswept_hills",
            "windswept_forest",
            "mushroom_fields"
    );

    private NaturalTerrainResolver() {
    }

    public static class_2680 resolve(class_3218 world, class_2338 pos) {
        class_6880<class_1959> biomeEntry = world.method_23753(pos);
        // A biome entry without a registry key yields an empty path, which matches neither set, so
        // resolve falls through to field_10255.
        String biomePath = biomeEntry
                .method_40230()
                .map(key -> key.method_29177().method_12832())
                .orElse("");

        if (SANDY_BIOMES.contains(biomePath)) {
            return class_2246.field_10102.method_9564();
        }

        if (GRASSY_BIOMES.contains(biomePath)) {
            return class_2246.field_10219.method_9564();
        }

        return class_2246.field_10255.method_9564();
    }
}
