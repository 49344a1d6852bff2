/*
 * Records, per Past3B world, every block whose state differs from its state before the first
 * recorded change, keyed first by chunk and then by packed block position. recordChange keeps the
 * first original state for a position and drops the entry once the block returns to it, so each
 * entry holds the original state, the latest state and a type. Past3BChunkInitializer passes
 * hasModification as a filter to village platform removal. restoreAll writes every original state
 * back and then clears the records. Only the two states are saved; the type is recomputed by
 * classify on load.
 */
package com.welnevel.world.past3b;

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

public final class Past3BModificationState extends class_18 {
    /**
     * NATURAL is returned for reverted changes but never stored; the other four describe how the
     * original and current states differ.
     */
    public enum ModificationType {
        NATURAL,
        REMOVED,
        PLACED,
        REPLACED,
        NATURAL_REPLACED
    }

    public record Modification(
        class_2680 originalState,
        class_2680 currentState,
        ModificationType type
    ) {}

    private static final String DATA_NAME = "welnevel_past3b_local_modifications";
    private static final String CHUNKS_KEY = "Chunks";
    private static final String CHUNK_POS_KEY = "ChunkPos";
    private static final String BLOCKS_KEY = "Blocks";
    private static final String BLOCK_POS_KEY = "Pos";
    private static final String ORIGINAL_STATE_KEY = "OriginalState";
    private static final String CURRENT_STATE_KEY = "CurrentState";

    /**
     * The outer key is the packed chunk position and the inner key is the packed block position. A
     * chunk entry exists only while it holds at least one modification.
     */
    private final Map<Long, Map<Long, Modification>> modificationsByChunk = new HashMap<>();

    private static final class_18.class_8645<Past3BModificationState> TYPE =
        new class_18.class_8645<>(Past3BModificationState::new, Past3BModificationState::fromNbt, null);

    public static Past3BModificationState get(class_3218 past3BWorld) {
        return past3BWorld.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public Modification recordChange(class_2338 pos, class_2680 previousState, class_2680 currentState) {
        // The chunk key is packed the same way as the key Past3BChunkState uses for the same
        // chunk.
        long chunkKey = class_1923.method_37232(pos);
        long blockKey = pos.method_10063();
        Map<Long, Modification> chunkModifications = this.modificationsByChunk.computeIfAbsent(
            chunkKey,
            ignored -> new HashMap<>()
        );

        Modification existingModification = chunkModifications.get(blockKey);
        // The first recorded previous state stays the original. For example, stone broken to air
        // and then replaced by planks keeps stone as the original and classifies against it,
        // ignoring the air in between.
        class_2680 originalState = existingModification == null
            ? previousState
            : existingModification.originalState();

        // Returning to the original removes the entry and drops an emptied chunk map; for example,
        // stone broken and then set back to stone leaves no record. The NATURAL value returned
        // here is never stored.
        if (originalState.equals(currentState)) {
            chunkModifications.remove(blockKey);
            if (chunkModifications.isEmpty()) {
                this.modificationsByChunk.remove(chunkKey);
            }

            // The data is dirtied even when no entry existed, as when the previous and current
            // states are equal.
            this.method_80();
            System.out.println("[WelneVel Past3B] Modifica annullata: " + pos.method_23854());
            return new Modification(originalState, currentState, ModificationType.NATURAL);
        }

        ModificationType type = classify(originalState, currentState);
        chunkModifications.put(blockKey, new Modification(originalState, currentState, type));
        this.method_80();
        System.out.println("[WelneVel Past3B] Modifica registrata: " + pos.method_23854() + " | Tipo: " + type + " | Originale: " + originalState.method_26204() + " | Attuale: " + currentState.method_26204());

        return new Modification(originalState, currentState, type);
    }

    public Optional<Modification> getModification(class_2338 pos) {
        Map<Long, Modification> chunkModifications = this.modificationsByChunk.get(class_1923.method_37232(pos));
        if (chunkModifications == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(chunkModifications.get(pos.method_10063()));
    }

    /**
     * Returns an unmodifiable view keyed by packed block position, or an empty map for a chunk
     * with no records, so callers cannot edit records through it.
     */
    public Map<Long, Modification> getChunkModifications(class_1923 chunkPos) {
        Map<Long, Modification> chunkModifications = this.modificationsByChunk.get(chunkPos.method_8324());
        if (chunkModifications == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(chunkModifications);
    }

    /**
     * Has the single-position predicate shape that Past3BChunkInitializer hands to
     * VillagePlatformRemover.
     */
    public boolean hasModification(class_2338 pos) {
        return this.getModification(pos).isPresent();
    }

    public int getModificationCount() {
        int count = 0;
        for (Map<Long, Modification> chunkModifications : this.modificationsByChunk.values()) {
            count += chunkModifications.size();
        }

        return count;
    }

    /**
     * Writes each original state back where the world differs from it. Blocks that already match
     * are skipped, and only set calls that report success are counted.
     */
    public int restoreAll(class_3218 world) {
        int restoredBlocks = 0;

        for (Map<Long, Modification> chunkModifications : this.modificationsByChunk.values()) {
            for (Map.Entry<Long, Modification> entry : chunkModifications.entrySet()) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                class_2680 originalState = entry.getValue().originalState();

                if (world.method_8320(pos).equals(originalState)) {
                    continue;
                }

                if (world.method_8652(pos, originalState, 3)) {
                    restoredBlocks++;
                }
            }
        }

        // Every record is then dropped, including any whose set call failed, so those positions
        // are no longer tracked.
        this.clear();
        return restoredBlocks;
    }

    public void clear() {
        if (this.modificationsByChunk.isEmpty()) {
            return;
        }

        this.modificationsByChunk.clear();
        this.method_80();
    }

    /**
     * The checks run in order and the first match wins. Stone to air is REMOVED. Air, or either
     * fluid block, to stone is PLACED. A fluid to air matches none of these and falls to REPLACED.
     * A non-fluid changed to a state that Past3BBlockRules.isNaturalBlock accepts is
     * NATURAL_REPLACED.
     */
    private static ModificationType classify(class_2680 originalState, class_2680 currentState) {
        if (originalState.equals(currentState)) {
            return ModificationType.NATURAL;
        }

        boolean originalIsAir = originalState.method_26215();
        boolean currentIsAir = currentState.method_26215();
        // Only these two block types count as fluid here.
        boolean originalIsFluid = originalState.method_27852(class_2246.field_10382)
            || originalState.method_27852(class_2246.field_10164);

        if (!originalIsAir && !originalIsFluid && currentIsAir) {
            return ModificationType.REMOVED;
        }

        if ((originalIsAir || originalIsFluid) && !currentIsAir) {
            return ModificationType.PLACED;
        }

        // This is decided by the new state alone; the original only has to be outside the two
        // fluid blocks.
        if (!originalIsFluid && Past3BBlockRules.isNaturalBlock(currentState)) {
            return ModificationType.NATURAL_REPLACED;
        }

        return ModificationType.REPLACED;
    }

    /**
     * Saves only the position and the original and current states for each block; the type is not
     * stored.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 chunksList = new class_2499();

        for (Map.Entry<Long, Map<Long, Modification>> chunkEntry : this.modificationsByChunk.entrySet()) {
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

    private static Past3BModificationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past3BModificationState state = new Past3BModificationState();
        // The registry lookup turns saved state compounds back into block states.
        class_7225.class_7226<class_2248> blockLookup = registryLookup.method_46762(class_7924.field_41254);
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

                // Reclassifying on load means saved entries follow the current classify and block
                // rules, and an entry whose two states are equal is dropped.
                ModificationType type = classify(originalState, currentState);
                if (type != ModificationType.NATURAL) {
                    chunkModifications.put(blockKey, new Modification(originalState, currentState, type));
                }
            }

            // Chunks left with no entries are removed, so after loading every chunk entry still
            // holds at least one modification.
            if (chunkModifications.isEmpty()) {
                state.modificationsByChunk.remove(chunkKey);
            }
        }

        return state;
    }
}
