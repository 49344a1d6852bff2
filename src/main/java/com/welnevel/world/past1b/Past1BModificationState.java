/*
 * Keeps a persisted, per-world record of positions whose block differs from the first state seen
 * there, keyed by packed chunk position and then by packed block position. recordChange keeps the
 * earliest original state. It deletes an entry when a later change restores that original, and
 * otherwise stores a Modification classified from the original and current states. restoreAll
 * writes the originals back and empties the record, while method_75 and fromNbt convert to and
 * from a list of chunk compounds. Each mutation calls method_80 so the data gets saved.
 */
package com.welnevel.world.past1b;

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

public final class Past1BModificationState extends class_18 {

    /**
     * Stored entries are only ever REMOVED, PLACED, REPLACED or NATURAL_REPLACED. NATURAL is only
     * returned for a reverted position and is filtered out on load.
     */
    public enum ModificationType {
        /** Il blocco coincide con il blocco originale. */
        NATURAL,
        /** Un blocco non vuoto e non fluido e' stato rotto. */
        REMOVED,
        /** Un blocco e' stato piazzato in aria o in acqua. */
        PLACED,
        /** Un blocco e' stato sostituito da un altro blocco. */
        REPLACED,
        /** Un blocco e' stato sostituito da un blocco naturale. */
        NATURAL_REPLACED
    }

    public record Modification(
            class_2680 originalState,
            class_2680 currentState,
            ModificationType type) {
    }

    private static final String DATA_NAME = "welnevel_past1b_local_modifications";
    private static final String CHUNKS_KEY = "Chunks";
    private static final String CHUNK_POS_KEY = "ChunkPos";
    private static final String BLOCKS_KEY = "Blocks";
    private static final String BLOCK_POS_KEY = "Pos";
    private static final String ORIGINAL_STATE_KEY = "OriginalState";
    private static final String CURRENT_STATE_KEY = "CurrentState";

    /**
     * The outer key is a chunk's packed long and the inner key a block's packed long. Empty inner
     * maps are removed, so every stored chunk has at least one entry.
     */
    private final Map<Long, Map<Long, Modification>> modificationsByChunk = new HashMap<>();

    /**
     * The manager builds a fresh instance with the constructor when nothing is saved and uses
     * fromNbt when saved data exists.
     */
    private static final class_18.class_8645<Past1BModificationState> TYPE = new class_18.class_8645<>(
            Past1BModificationState::new,
            Past1BModificationState::fromNbt,
            null);

    /**
     * Loads or creates this world's record under DATA_NAME through its persistent state manager.
     */
    public static Past1BModificationState get(class_3218 past1BWorld) {
        return past1BWorld.method_17983().method_17924(TYPE, DATA_NAME);
    }

    /**
     * The before state is used only when the position has no entry yet. Example: breaking stone
     * stores REMOVED with original stone. Placing dirt there later keeps stone as the original and
     * reclassifies the entry. Placing stone back equals the original, so the entry is deleted and
     * a NATURAL result is returned without being stored.
     */
    public Modification recordChange(class_2338 pos, class_2680 before, class_2680 after) {
        long chunkKey = class_1923.method_37232(pos);
        long blockKey = pos.method_10063();
        Map<Long, Modification> chunksMap = modificationsByChunk.computeIfAbsent(
                chunkKey,
                ignored -> new HashMap<>());
        Modification existing = chunksMap.get(blockKey);
        class_2680 original = existing == null ? before : existing.originalState();

        if (original.equals(after)) {
            chunksMap.remove(blockKey);
            if (chunksMap.isEmpty()) {
                modificationsByChunk.remove(chunkKey);
            }
            this.method_80();
            System.out.println("[WelneVel Past1b] Modifica annullata: " + pos.method_23854());
            return new Modification(original, after, ModificationType.NATURAL);
        }

        ModificationType type = classify(original, after);
        Modification modification = new Modification(original, after, type);
        chunksMap.put(blockKey, modification);
        this.method_80();
        System.out.println("[WelneVel Past1b] Modifica registrata: " + pos.method_23854()
                + " | Tipo: " + type
                + " | Originale: " + original.method_26204()
                + " | Attuale: " + after.method_26204());
        return modification;
    }

    public Optional<Modification> getModification(class_2338 pos) {
        Map<Long, Modification> chunksMap = modificationsByChunk.get(class_1923.method_37232(pos));
        if (chunksMap == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(chunksMap.get(pos.method_10063()));
    }

    /**
     * Returns a read-only view of the live map, or an empty map when the chunk has no entries.
     */
    public Map<Long, Modification> getChunkModifications(class_1923 chunkPos) {
        Map<Long, Modification> map = modificationsByChunk.get(chunkPos.method_8324());
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(map);
    }

    public boolean hasModification(class_2338 pos) {
        return getModification(pos).isPresent();
    }

    /**
     * Sums the entry counts across chunks, which gives the number of positions with a stored
     * change.
     */
    public int getModificationCount() {
        int count = 0;
        for (Map<Long, Modification> chunkMap : modificationsByChunk.values()) {
            count += chunkMap.size();
        }
        return count;
    }

    /**
     * Writes each stored original back with flag 3, but only where the world's current state
     * differs. Only writes the world reports as applied are counted. Afterwards every entry is
     * cleared, including positions that already matched or whose write failed.
     */
    public int restoreAll(class_3218 world) {
        int restored = 0;
        for (Map<Long, Modification> chunkMap : modificationsByChunk.values()) {
            for (Map.Entry<Long, Modification> entry : chunkMap.entrySet()) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                class_2680 original = entry.getValue().originalState();
                if (!world.method_8320(pos).equals(original) && world.method_8652(pos, original, 3)) {
                    restored++;
                }
            }
        }

        clear();
        return restored;
    }

    /**
     * Returns early on an empty record so that no save is scheduled.
     */
    public void clear() {
        if (modificationsByChunk.isEmpty()) {
            return;
        }
        modificationsByChunk.clear();
        this.method_80();
    }

    /**
     * Checks run in this order. A non-empty state outside originalWater becoming air is REMOVED.
     * An empty or originalWater state becoming non-empty is PLACED. A non-originalWater state
     * becoming one that Past1BBlockRules.isNaturalBlock accepts is NATURAL_REPLACED. Anything else
     * is REPLACED, including an originalWater state becoming air.
     */
    private static ModificationType classify(class_2680 original, class_2680 after) {
        if (original.equals(after)) {
            return ModificationType.NATURAL;
        }
        boolean originalEmpty = original.method_26215();
        boolean afterEmpty = after.method_26215();
        // A position that held either of these two blocks and is then filled counts as PLACED
        // rather than REPLACED.
        boolean originalWater = original.method_27852(class_2246.field_10382)
                || original.method_27852(class_2246.field_10164);

        if (!originalEmpty && !originalWater && afterEmpty) {
            return ModificationType.REMOVED;
        }
        if ((originalEmpty || originalWater) && !afterEmpty) {
            return ModificationType.PLACED;
        }
        if (!originalWater && Past1BBlockRules.isNaturalBlock(after)) {
            return ModificationType.NATURAL_REPLACED;
        }
        return ModificationType.REPLACED;
    }

    /**
     * Each chunk compound holds its packed position and a list of blocks with position, original
     * state and current state. The type is not written because fromNbt recomputes it with
     * classify.
     */
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 chunksList = new class_2499();

        for (Map.Entry<Long, Map<Long, Modification>> chunkEntry : modificationsByChunk.entrySet()) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544(CHUNK_POS_KEY, chunkEntry.getKey());

            class_2499 blocksList = new class_2499();
            for (Map.Entry<Long, Modification> modEntry : chunkEntry.getValue().entrySet()) {
                Modification modification = modEntry.getValue();
                class_2487 blockNbt = new class_2487();
                blockNbt.method_10544(BLOCK_POS_KEY, modEntry.getKey());
                blockNbt.method_10566(
                        ORIGINAL_STATE_KEY,
                        class_2512.method_10686(modification.originalState()));
                blockNbt.method_10566(
                        CURRENT_STATE_KEY,
                        class_2512.method_10686(modification.currentState()));
                blocksList.add(blockNbt);
            }

            chunkNbt.method_10566(BLOCKS_KEY, blocksList);
            chunksList.add(chunkNbt);
        }

        nbt.method_10566(CHUNKS_KEY, chunksList);
        return nbt;
    }

    /**
     * Block states are read through the world's block registry. Each entry is reclassified,
     * NATURAL entries are skipped and chunks left empty are removed, so loaded data keeps the same
     * rules as recordChange.
     */
    private static Past1BModificationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        Past1BModificationState state = new Past1BModificationState();
        class_7225.class_7226<class_2248> blockRegistry = registryLookup.method_46762(class_7924.field_41254);

        // 10 is the NBT compound tag type, so only compound elements of the list are read.
        class_2499 chunksList = nbt.method_10554(CHUNKS_KEY, 10);
        for (int i = 0; i < chunksList.size(); i++) {
            class_2487 chunkNbt = chunksList.method_10602(i);
            long chunkKey = chunkNbt.method_10537(CHUNK_POS_KEY);
            Map<Long, Modification> chunkMap = state.modificationsByChunk.computeIfAbsent(
                    chunkKey,
                    ignored -> new HashMap<>());

            class_2499 blocksList = chunkNbt.method_10554(BLOCKS_KEY, 10);
            for (int j = 0; j < blocksList.size(); j++) {
                class_2487 blockNbt = blocksList.method_10602(j);
                long blockKey = blockNbt.method_10537(BLOCK_POS_KEY);
                class_2680 original = class_2512.method_10681(
                        blockRegistry,
                        blockNbt.method_10562(ORIGINAL_STATE_KEY));
                class_2680 current = class_2512.method_10681(
                        blockRegistry,
                        blockNbt.method_10562(CURRENT_STATE_KEY));
                ModificationType type = classify(original, current);
                if (type == ModificationType.NATURAL) {
                    continue;
                }
                chunkMap.put(blockKey, new Modification(original, current, type));
            }

            if (chunkMap.isEmpty()) {
                state.modificationsByChunk.remove(chunkKey);
            }
        }

        return state;
    }
}
