/*
 * Stores, per world, four sets of packed chunk keys recording which one-time chunk passes have
 * finished: the rule pass, the water-decay pass, path restoration and the ensureVinesPreserved
 * pass. Future2KEnvironmentManager checks a flag before each pass and sets it afterwards. The sets
 * are written as long arrays under separate NBT keys and read back by fromNbt.
 */
package com.welnevel.world.future2k;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class Future2KEnvironmentState extends class_18 {
    /**
     * The state is looked up under this id, so changing it starts every world with empty sets.
     */
    private static final String STATE_ID = "welnevel_future2k_environment_v4";
    private static final String CLEANED_CHUNKS_KEY = "CleanedChunksV2";
    private static final String WATER_DECAY_CHUNKS_KEY = "WaterDecayChunksV6";
    private static final String PATH_MIGRATION_CHUNKS_KEY = "PathMigrationChunksV2";
    private static final String VINE_PRESERVATION_CHUNKS_KEY = "VinePreservationChunksV1";

    /**
     * Binds the no-argument constructor for a fresh state and fromNbt for saved data, together
     * with class_4284.field_45077.
     */
    private static final class_18.class_8645<Future2KEnvironmentState> TYPE = new class_18.class_8645<>(
            Future2KEnvironmentState::new,
            Future2KEnvironmentState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Each set holds keys from method_8324. HashSet order means the saved arrays have no fixed
     * order.
     */
    private final Set<Long> cleanedChunks = new HashSet<>();
    private final Set<Long> waterDecayChunks = new HashSet<>();
    private final Set<Long> pathMigrationChunks = new HashSet<>();
    private final Set<Long> vinePreservationChunks = new HashSet<>();

    /**
     * Returns the instance kept in the given world's method_17983 manager under STATE_ID, so every
     * caller with the same world shares one set of flags.
     */
    public static Future2KEnvironmentState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public boolean isCleaned(long chunkKey) {
        return cleanedChunks.contains(chunkKey);
    }

    /**
     * add returns false for a key already present, so repeated marks do not call method_80 again.
     */
    public void markCleaned(long chunkKey) {
        if (cleanedChunks.add(chunkKey)) method_80();
    }

    public boolean isWaterDecayCleaned(long chunkKey) {
        return waterDecayChunks.contains(chunkKey);
    }

    public void markWaterDecayCleaned(long chunkKey) {
        if (waterDecayChunks.add(chunkKey)) method_80();
    }
    public boolean isPathMigrationComplete(long chunkKey) {
        return pathMigrationChunks.contains(chunkKey);
    }
    public void markPathMigrationComplete(long chunkKey) {
        if (pathMigrationChunks.add(chunkKey)) method_80();
    }
    public boolean areVinesPreserved(long chunkKey) { return vinePreservationChunks.contains(chunkKey); }
    public void markVinesPreserved(long chunkKey) { if (vinePreservationChunks.add(chunkKey)) method_80(); }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Each set is flattened to a long array, and these four keys must match those read in
        // fromNbt.
        nbt.method_10564(CLEANED_CHUNKS_KEY, cleanedChunks.stream().mapToLong(Long::longValue).toArray());
        nbt.method_10564(WATER_DECAY_CHUNKS_KEY, waterDecayChunks.stream().mapToLong(Long::longValue).toArray());
        nbt.method_10564(PATH_MIGRATION_CHUNKS_KEY, pathMigrationChunks.stream().mapToLong(Long::longValue).toArray());
        nbt.method_10564(VINE_PRESERVATION_CHUNKS_KEY, vinePreservationChunks.stream().mapToLong(Long::longValue).toArray());
        return nbt;
    }

    /**
     * Rebuilds the sets from the four long arrays, using the same key constants as when saving.
     */
    private static Future2KEnvironmentState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        Future2KEnvironmentState state = new Future2KEnvironmentState();
        for (long chunkKey : nbt.method_10565(CLEANED_CHUNKS_KEY)) state.cleanedChunks.add(chunkKey);
        for (long chunkKey : nbt.method_10565(WATER_DECAY_CHUNKS_KEY)) state.waterDecayChunks.add(chunkKey);
        for (long chunkKey : nbt.method_10565(PATH_MIGRATION_CHUNKS_KEY)) state.pathMigrationChunks.add(chunkKey);
        for (long chunkKey : nbt.method_10565(VINE_PRESERVATION_CHUNKS_KEY)) state.vinePreservationChunks.add(chunkKey);
        return state;
    }
}
