/*
 * Per-world saved record of Past10 block modifications, keyed by a chunk long and then a block
 * long. Each entry keeps the state first seen at that position, the latest state and a derived
 * type. recordChange keeps that first state across later changes and drops the entry once the
 * block returns to it. restoreAll writes the originals back and clears the map. method_75 stores
 * Chunks and Blocks lists, and fromNbt rebuilds the map from them, recomputing types. Every change
 * to the map calls method_80.
 */
package com.welnevel.world.past;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public final class Past10ModificationState extends class_18 {

    /**
     * Name under which get stores and finds this data in the world's storage.
     */
    private static final String DATA_NAME = "welnevel_past10_local_modifications";

    private static final String CHUNKS_KEY = "Chunks";
    private static final String CHUNK_POS_KEY = "ChunkPos";
    private static final String BLOCKS_KEY = "Blocks";
    private static final String BLOCK_POS_KEY = "Pos";
    private static final String ORIGINAL_STATE_KEY = "OriginalState";
    private static final String CURRENT_STATE_KEY = "CurrentState";

    /**
     * The outer key is class_1923.method_37232 of the position and the inner key is the block's
     * packed long. Inner maps left empty are removed, so an outer key implies at least one entry.
     */
    private final Map<Long, Map<Long, Modification>> modificationsByChunk = new HashMap<>();

    /**
     * A fresh state comes from the constructor and a saved one from fromNbt.
     */
    private static final class_18.class_8645<Past10ModificationState> TYPE =
            new class_18.class_8645<>(
                    Past10ModificationState::new,
                    Past10ModificationState::fromNbt,
                    null
            );

    public enum ModificationType {
        NATURAL,
        REMOVED,
        PLACED,
        REPLACED
    }

    public record Modification(
            class_2680 originalState,
            class_2680 currentState,
            ModificationType type
    ) {
    }

    /**
     * Returns the instance held in this world's storage, loaded or created through TYPE, so
     * repeated calls share one map.
     */
    public static Past10ModificationState get(class_3218 past10World) {
        return past10World.method_17983().method_17924(TYPE, DATA_NAME);
    }

    /**
     * Example: A→air stores REMOVED with original A. A later air→B keeps original A and becomes
     * REPLACED. A final B→A removes the entry and returns NATURAL.
     */
    public Modification recordChange(
            class_2338 pos,
            class_2680 previousState,
            class_2680 currentState
    ) {
        long chunkKey = class_1923.method_37232(pos);
        long blockKey = pos.method_10063();

        Map<Long, Modification> chunkModifications = modificationsByChunk.computeIfAbsent(
                chunkKey,
                ignored -> new HashMap<>()
        );

        Modification existingModification = chunkModifications.get(blockKey);
        // previousState is used only for the first change at a position; later changes keep the
        // stored original.
        class_2680 originalState = existingModification == null
                ? previousState
                : existingModification.originalState();

        // The block is back at its original state, so the entry and any emptied chunk map are
        // dropped.
        if (originalState.equals(currentState)) {
            chunkModifications.remove(blockKey);

            if (chunkModifications.isEmpty()) {
                modificationsByChunk.remove(chunkKey);
            }

            method_80();

            System.out.println(
                    "[WelneVel Past10] Modifica annullata: "
                            + pos.method_23854()
            );

            // The NATURAL result is returned to the caller but never stored.
            return new Modification(originalState, currentState, ModificationType.NATURAL);
        }

        ModificationType type = classify(originalState, currentState);

        chunkModifications.put(
                blockKey,
                new Modification(originalState, currentState, type)
        );

        method_80();

        System.out.println(
                "[WelneVel Past10] Modifica registrata: "
                        + pos.method_23854()
                        + " | Tipo: "
                        + type
                        + " | Originale: "
                        + originalState.method_26204()
                        + " | Attuale: "
                        + currentState.method_26204()
        );

        return new Modification(originalState, currentState, type);
    }

    public Optional<Modification> getModification(class_2338 pos) {
        Map<Long, Modification> chunkModifications =
                modificationsByChunk.get(class_1923.method_37232(pos));

        if (chunkModifications == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(chunkModifications.get(pos.method_10063()));
    }

    /**
     * Returns a read-only view, or an empty map for a chunk with no entries.
     */
    public Map<Long, Modification> getChunkModifications(class_1923 chunkPos) {
        Map<Long, Modification> chunkModifications =
                modificationsByChunk.get(chunkPos.method_8324());

        if (chunkModifications == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(chunkModifications);
    }

    public boolean hasModification(class_2338 pos) {
        return getModification(pos).isPresent();
    }

    /**
     * Sums the entries over all chunks; the count is built on each call, not cached.
     */
    public int getModificationCount() {
        int count = 0;

        for (Map<Long, Modification> chunkModifications : modificationsByChunk.values()) {
            count += chunkModifications.size();
        }

        return count;
    }

    public int restoreAll(class_3218 past10World) {
        return restoreAll(past10World, null);
    }

    /**
     * Each world's successful write counts on its own, so a position restored in both worlds adds
     * 2. The overworld also receives the Past10 original. Writes use flags 18, not the 3 used
     * elsewhere in these classes.
     */
    public int restoreAll(class_3218 past10World, class_3218 overworld) {
        int restoredBlocks = 0;

        for (Map<Long, Modification> chunkModifications : modificationsByChunk.values()) {
            for (Map.Entry<Long, Modification> entry : chunkModifications.entrySet()) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                class_2680 originalState = entry.getValue().originalState();

                if (!past10World.method_8320(pos).equals(originalState)) {
                    if (past10World.method_8652(pos, originalState, 18)) {
                        restoredBlocks++;
                    }
                }

                if (overworld != null && !overworld.method_8320(pos).equals(originalState)) {
                    if (overworld.method_8652(pos, originalState, 18)) {
                        restoredBlocks++;
                    }
                }
            }
        }

        // The record is cleared even for positions whose write did not report a change.
        clear();
        return restoredBlocks;
    }

    /**
     * An already empty map skips method_80, so no needless save is requested.
     */
    public void clear() {
        if (modificationsByChunk.isEmpty()) {
            return;
        }

        modificationsByChunk.clear();
        method_80();
    }

    /**
     * Type follows method_26215 on both states: non-air to air is REMOVED, air to non-air is
     * PLACED, and any other differing pair is REPLACED.
     */
    private static ModificationType classify(class_2680 originalState, class_2680 currentState) {
        if (originalState.equals(currentState)) {
            return ModificationType.NATURAL;
        }

        boolean originalIsAir = originalState.method_26215();
        boolean currentIsAir = currentState.method_26215();

        if (!originalIsAir && currentIsAir) {
            return ModificationType.REMOVED;
        }

        if (originalIsAir && !currentIsAir) {
            return ModificationType.PLACED;
        }

        return ModificationType.REPLACED;
    }

    /**
     * Writes one compound per chunk holding ChunkPos and a Blocks list of Pos, OriginalState and
     * CurrentState. The type is not written, since fromNbt derives it.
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
                blockNbt.method_10566(
                        ORIGINAL_STATE_KEY,
                        class_2512.method_10686(modification.originalState())
                );
                blockNbt.method_10566(
                        CURRENT_STATE_KEY,
                        class_2512.method_10686(modification.currentState())
                );

                blocksList.add(blockNbt);
            }

            chunkNbt.method_10566(BLOCKS_KEY, blocksList);
            chunksList.add(chunkNbt);
        }

        nbt.method_10566(CHUNKS_KEY, chunksList);
        return nbt;
    }

    /**
     * Rebuilds the map from method_75's layout. Types are computed again by classify, entries
     * whose two states are equal are dropped, and chunks left empty are removed.
     */
    private static Past10ModificationState fromNbt(
            class_2487 nbt,
            class_7225.class_7874 registryLookup
    ) {
        Past10ModificationState state = new Past10ModificationState();

        var blockLookup = registryLookup.method_46762(class_7924.field_41254);

        // 10 = compound tag type
        class_2499 chunksList = nbt.method_10554(CHUNKS_KEY, 10);

        for (int chunkIndex = 0; chunkIndex < chunksList.size(); chunkIndex++) {
            class_2487 chunkNbt = chunksList.method_10602(chunkIndex);
            long chunkKey = chunkNbt.method_10537(CHUNK_POS_KEY);

            Map<Long, Modification> chunkModifications = state.modificationsByChunk.computeIfAbsent(
                    chunkKey,
                    ignored -> new HashMap<>()
            );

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

                // A saved pair whose states are equal is not kept, which matches recordChange
                // never storing NATURAL.
                if (type != ModificationType.NATURAL) {
                    chunkModifications.put(
                            blockKey,
                            new Modification(originalState, currentState, type)
                    );
                }
            }

            if (chunkModifications.isEmpty()) {
                state.modificationsByChunk.remove(chunkKey);
            }
        }

        return state;
    }
}
