/*
 * Tracks block changes in the past world, keyed first by chunk and then by block, and can write
 * every tracked block back. recordChange keeps the first original state seen for a position, so a
 * run of edits collapses into one original-versus-current entry, and the entry disappears once the
 * block returns to that original. classify labels each entry. restoreAll writes the originals back
 * and then empties the store. method_75 and fromNbt persist only the two states per block and
 * recompute the type on load.
 */
package com.welnevel.world.past400k;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public final class Past400kModificationState extends class_18 {
    private static final String DATA_NAME = "welnevel_past400k_local_modifications";
    private static final String CHUNKS_KEY = "Chunks";
    private static final String CHUNK_POS_KEY = "ChunkPos";
    private static final String BLOCKS_KEY = "Blocks";
    private static final String BLOCK_POS_KEY = "Pos";
    private static final String ORIGINAL_STATE_KEY = "OriginalState";
    private static final String CURRENT_STATE_KEY = "CurrentState";

    /**
     * The outer key comes from class_1923.method_37232 and the inner key from method_10063.
     * recordChange and fromNbt drop an inner map once it is empty, so no chunk ever maps to an
     * empty map.
     */
    private final Map<Long, Map<Long, Modification>> modificationsByChunk = new HashMap<>();

    private static final class_18.class_8645<Past400kModificationState> TYPE =
            new class_18.class_8645<>(Past400kModificationState::new, Past400kModificationState::fromNbt, null);

    public static Past400kModificationState get(class_3218 past400kWorld) {
        return past400kWorld.method_17983().method_17924(TYPE, DATA_NAME);
    }

    /**
     * Always returns a new Modification describing the net change, never the stored instance.
     * Example: stone turned to air stores original stone and current air as REMOVED. Setting it
     * back to stone then finds the original equal to the current state, deletes the entry, and
     * returns NATURAL.
     */
    public Modification recordChange(class_2338 pos, class_2680 previousState, class_2680 currentState) {
        long chunkKey = class_1923.method_37232(pos);
        long blockKey = pos.method_10063();
        Map<Long, Modification> chunkModifications = modificationsByChunk.computeIfAbsent(chunkKey, ignored -> new HashMap<>());

        // Only the first change at a position supplies previousState. Later calls ignore their
        // previousState and compare against the stored original.
        Modification existingModification = chunkModifications.get(blockKey);
        class_2680 originalState = existingModification == null
                ? previousState
                : existingModification.originalState();

        // On this revert path method_80 runs even when nothing was stored for the position.
        // computeIfAbsent may have just created the inner map, which is then removed again.
        if (originalState.equals(currentState)) {
            chunkModifications.remove(blockKey);
            if (chunkModifications.isEmpty()) {
                modificationsByChunk.remove(chunkKey);
            }
            method_80();
            System.out.println("[WelneVel Past400k] Modifica annullata: " + pos.method_23854());
            return new Modification(originalState, currentState, ModificationType.NATURAL);
        }

        ModificationType type = classify(originalState, currentState);
        chunkModifications.put(blockKey, new Modification(originalState, currentState, type));
        method_80();
        System.out.println("[WelneVel Past400k] Modifica registrata: " + pos.method_23854()
                + " | Tipo: " + type
                + " | Originale: " + originalState.method_26204()
                + " | Attuale: " + currentState.method_26204());
        return new Modification(originalState, currentState, type);
    }

    public Optional<Modification> getModification(class_2338 pos) {
        Map<Long, Modification> chunkModifications = modificationsByChunk.get(class_1923.method_37232(pos));
        if (chunkModifications == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(chunkModifications.get(pos.method_10063()));
    }

    /**
     * Returns a read-only view, so callers cannot mutate the store, but later recordChange calls
     * show through it.
     */
    public Map<Long, Modification> getChunkModifications(class_1923 chunkPos) {
        Map<Long, Modification> chunkModifications = modificationsByChunk.get(chunkPos.method_8324());
        if (chunkModifications == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(chunkModifications);
    }

    public boolean hasModification(class_2338 pos) {
        return getModification(pos).isPresent();
    }

    public int getModificationCount() {
        int count = 0;
        for (Map<Long, Modification> chunkModifications : modificationsByChunk.values()) {
            count += chunkModifications.size();
        }
        return count;
    }

    /**
     * Counts a block only if it differed from its original and method_8652 returned true. clear
     * then drops every entry, including ones whose write returned false, so those are not
     * attempted again.
     */
    public int restoreAll(class_3218 world) {
        int restoredBlocks = 0;
        for (Map<Long, Modification> chunkModifications : modificationsByChunk.values()) {
            for (Map.Entry<Long, Modification> entry : chunkModifications.entrySet()) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                class_2680 originalState = entry.getValue().originalState();
                if (!world.method_8320(pos).equals(originalState) && world.method_8652(pos, originalState, 3)) {
                    restoredBlocks++;
                }
            }
        }
        clear();
        return restoredBlocks;
    }

    public void clear() {
        // The early return avoids calling method_80 when there is nothing stored.
        if (modificationsByChunk.isEmpty()) {
            return;
        }

        modificationsByChunk.clear();
        method_80();
    }

    /**
     * Rules in order: equal states give NATURAL. A non-air, non-fluid original that turns to air
     * gives REMOVED. An air or fluid original that becomes non-air gives PLACED. "Fluid" means
     * either field_10382 or field_10164. Example: a fluid original that becomes air matches
     * neither rule and, being fluid, skips the natural check, so it ends as REPLACED.
     */
    private static ModificationType classify(class_2680 originalState, class_2680 currentState) {
        if (originalState.equals(currentState)) {
            return ModificationType.NATURAL;
        }

        boolean originalIsAir = originalState.method_26215();
        boolean currentIsAir = currentState.method_26215();
        boolean originalIsFluid = originalState.method_27852(class_2246.field_10382)
                || originalState.method_27852(class_2246.field_10164);

        if (!originalIsAir && !originalIsFluid && currentIsAir) {
            return ModificationType.REMOVED;
        }
        if ((originalIsAir || originalIsFluid) && !currentIsAir) {
            return ModificationType.PLACED;
        }

        // Reached only when neither air rule fired. A fluid original never counts as
        // NATURAL_REPLACED, whatever Past400kBlockRules says of the new state.
        if (!originalIsFluid && Past400kBlockRules.isNaturalBlock(currentState)) {
            return ModificationType.NATURAL_REPLACED;
        }

        return ModificationType.REPLACED;
    }

    /**
     * The layout is a Chunks list of compounds, each holding ChunkPos and a Blocks list of Pos,
     * OriginalState and CurrentState. The type is not written.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 chunksList = new class_2499();

        for (Map.Entry<Long, Map<Long, Modification>> chunkEntry : modificationsByChunk.entrySet()) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544(CHUNK_POS_KEY, chunkEntry.getKey());

            class_2499 blocksList = new class_2499();
            for (Map.Entry<Long, Modification> blockEntry : chunkEntry.getValue().entrySet()) {
                Modification modification = blockEntry.getValue();
                class_2487 blockNbt = new class_2487();
                blockNbt.method_10544(BLOCK_POS_KEY, blockEntry.getKey());
                blockNbt.method_10566(ORIGINAL_STATE_KEY, class_2512.method_10686(modification.originalState()));
                blockNbt.method_10566(CURRENT_STATE_KEY, class_2512.method_10686(modification.currentState()));
                blocksList.add(blockNbt);
            }

            chunkNbt.method_10566(BLOCKS_KEY, blocksList);
            chunksList.add(chunkNbt);
        }

        nbt.method_10566(CHUNKS_KEY, chunksList);
        return nbt;
    }

    /**
     * The type is recomputed by classify rather than read back, so changing classify relabels
     * saved entries. Entries whose two states are equal are dropped, and a chunk left empty is
     * removed again.
     */
    private static Past400kModificationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past400kModificationState state = new Past400kModificationState();
        // The block lookup is needed so that method_10681 can resolve the stored state compounds
        // into block states.
        class_7225.class_7226<class_2248> blockLookup = registryLookup.method_46762(class_7924.field_41254);
        class_2499 chunksList = nbt.method_10554(CHUNKS_KEY, 10);

        for (int chunkIndex = 0; chunkIndex < chunksList.size(); chunkIndex++) {
            class_2487 chunkNbt = chunksList.method_10602(chunkIndex);
            long chunkKey = chunkNbt.method_10537(CHUNK_POS_KEY);
            Map<Long, Modification> chunkModifications = state.modificationsByChunk.computeIfAbsent(chunkKey, ignored -> new HashMap<>());
            class_2499 blocksList = chunkNbt.method_10554(BLOCKS_KEY, 10);

            for (int blockIndex = 0; blockIndex < blocksList.size(); blockIndex++) {
                class_2487 blockNbt = blocksList.method_10602(blockIndex);
                long blockKey = blockNbt.method_10537(BLOCK_POS_KEY);
                class_2680 originalState = class_2512.method_10681(
                        blockLookup,
                        blockNbt.method_10562(ORIGINAL_STATE_KEY)
                );
                class_2680 currentState = class_2512.method_10681(
                        blockLookup,
                        blockNbt.method_10562(CURRENT_STATE_KEY)
                );
                ModificationType type = classify(originalState, currentState);
                if (type != ModificationType.NATURAL) {
                    chunkModifications.put(blockKey, new Modification(originalState, currentState, type));
                }
            }

            if (chunkModifications.isEmpty()) {
                state.modificationsByChunk.remove(chunkKey);
            }
        }

        return state;
    }

    public enum ModificationType {
        NATURAL,
        REMOVED,
        PLACED,
        REPLACED,
        NATURAL_REPLACED
    }

    public record Modification(class_2680 originalState, class_2680 currentState, ModificationType type) {
    }
}
