/*
 * Keeps a per-world record of block states, each keyed by its packed block position and grouped by
 * a chunk key, so that the state stored first for a position can later be read back or written
 * back into a world. Entries come in one at a time through saveOriginalState or in bulk from
 * captureNaturalLeavesAroundLoaded, and leave through removeResolvedAutomaticChange, clearChunk,
 * clear or restoreAll. Every method that changes the map calls method_80() afterwards, and only
 * when something actually changed. method_75 writes the map as a nested Chunks list, and fromNbt
 * reads that layout back or, when it is absent, converts an older flat list layout.
 */
package com.welnevel.world.past;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public class PlayerModificationState extends class_18 {
    private static final String DATA_NAME = "welnevel_past10_modifications";
    private static final String FUTURE_2K_DATA_NAME = "welnevel_future2k_modifications";
    private static final String FUTURE_400K_DATA_NAME = "welnevel_future400k_modifications";
    private static final String FUTURE_3B_DATA_NAME = "welnevel_future3b_modifications";
    private static final String FUTURE_6B_DATA_NAME = "welnevel_future6b_modifications";

    /**
     * Outer key is the chunk key and inner key is the packed block position. The shown code never
     * leaves an empty inner map behind, so counting outer keys counts chunks that have at least
     * one entry.
     */
    private final Map<Long, Map<Long, class_2680>> modificationsByChunk = new HashMap<>();

    /**
     * The no-argument constructor makes an empty record and fromNbt rebuilds a stored one; this
     * single TYPE serves all five getters.
     */
    private static final class_18.class_8645<PlayerModificationState> TYPE = new class_18.class_8645<>(
            PlayerModificationState::new,
            PlayerModificationState::fromNbt,
            null
    );

    /**
     * Each getter pairs the shared TYPE with its own data name, so every world keeps a separate
     * record even though the class is the same.
     */
    public static PlayerModificationState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public static PlayerModificationState getFuture2K(class_3218 future2KWorld) {
        return future2KWorld.method_17983().method_17924(TYPE, FUTURE_2K_DATA_NAME);
    }

    public static PlayerModificationState getFuture400k(class_3218 future400kWorld) {
        return future400kWorld.method_17983().method_17924(TYPE, FUTURE_400K_DATA_NAME);
    }

    public static PlayerModificationState getFuture3B(class_3218 future3BWorld) {
        return future3BWorld.method_17983().method_17924(TYPE, FUTURE_3B_DATA_NAME);
    }

    public static PlayerModificationState getFuture6B(class_3218 future6BWorld) {
        return future6BWorld.method_17983().method_17924(TYPE, FUTURE_6B_DATA_NAME);
    }

    /**
     * First write wins: a second call for the same position returns false and keeps the earlier
     * state, so the record holds the state from before the first change rather than a later one.
     */
    public boolean saveOriginalState(class_2338 pos, class_2680 originalState) {
        long chunkKey = class_1923.method_37232(pos);
        long blockKey = pos.method_10063();

        Map<Long, class_2680> chunkModifications = modificationsByChunk.computeIfAbsent(
                chunkKey,
                ignored -> new HashMap<>()
        );

        // The inner map already existed with this entry, so nothing new was created and no
        // method_80() call is needed.
        if (chunkModifications.containsKey(blockKey)) return false;

        chunkModifications.put(blockKey, originalState);
        method_80();
        return true;
    }

    /**
     * An empty Optional means no entry, whether the chunk has no map at all or the map lacks this
     * position.
     */
    public Optional<class_2680> getOriginalState(class_2338 pos) {
        long chunkKey = class_1923.method_37232(pos);
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkKey);
        if (chunkModifications == null) return Optional.empty();

        return Optional.ofNullable(chunkModifications.get(pos.method_10063()));
    }

    public boolean hasModification(class_2338 pos) {
        long chunkKey = class_1923.method_37232(pos);
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkKey);
        return chunkModifications != null && chunkModifications.containsKey(pos.method_10063());
    }

    /**
     * Drops an entry only when the stored and current states have the same block (compared by
     * identity) and both carry the class_3481.field_15503 tag, so they can differ in properties
     * alone. Any other difference keeps the entry and returns false.
     */
    public boolean removeResolvedAutomaticChange(class_2338 pos, class_2680 currentState) {
        long chunkKey = class_1923.method_37232(pos);
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkKey);
        if (chunkModifications == null) return false;

        long blockKey = pos.method_10063();
        class_2680 originalState = chunkModifications.get(blockKey);
        if (originalState == null) return false;

        boolean leafPropertiesOnly = originalState.method_26204() == currentState.method_26204()
                && originalState.method_26164(class_3481.field_15503)
                && currentState.method_26164(class_3481.field_15503);

        if (!leafPropertiesOnly) return false;

        chunkModifications.remove(blockKey);
        // Removing the chunk map once it is empty keeps hasModificationsInChunk and
        // getModifiedChunkCount consistent with the entries that remain.
        if (chunkModifications.isEmpty()) {
            modificationsByChunk.remove(chunkKey);
        }

        method_80();
        return true;
    }

    /**
     * Scans a cube of 13 by 13 by 13 positions centred on logPos and records the current state of
     * each tagged block that has no entry yet; the return value counts only newly added entries.
     */
    public int captureNaturalLeavesAroundLoaded(class_3218 world, class_2338 logPos) {
        final int radius = 6;
        int captured = 0;
        boolean changed = false;
        class_2338.class_2339 scanPos = new class_2338.class_2339();

        for (int x = logPos.method_10263() - radius; x <= logPos.method_10263() + radius; x++) {
            for (int z = logPos.method_10260() - radius; z <= logPos.method_10260() + radius; z++) {
                // The arithmetic shift gives the chunk coordinate for negatives too: x = -1 gives
                // -1, x = 17 gives 1. Whole columns are skipped when the chunk check fails, before
                // any block is read.
                int chunkX = x >> 4;
                int chunkZ = z >> 4;
                if (!world.method_14178().method_12123(chunkX, chunkZ)) continue;

                for (int y = logPos.method_10264() - radius; y <= logPos.method_10264() + radius; y++) {
                    // Heights outside the range from method_31607() up to, but excluding,
                    // method_31600() are skipped without reading the block.
                    if (y < world.method_31607() || y >= world.method_31600()) continue;

                    // One mutable position is reused for the whole scan; both keys are taken from
                    // it straight away, so later moves do not affect stored entries.
                    scanPos.method_10103(x, y, z);
                    class_2680 state = world.method_8320(scanPos);
                    if (!state.method_26164(class_3481.field_15503)) continue;

                    long chunkKey = class_1923.method_37232(scanPos);
                    long blockKey = scanPos.method_10063();
                    // The inner map is created only after a tagged block is found and is filled on
                    // this pass unless the position already has an entry, so no empty map is left.
                    Map<Long, class_2680> chunkModifications = modificationsByChunk.computeIfAbsent(
                            chunkKey,
                            ignored -> new HashMap<>()
                    );

                    if (chunkModifications.containsKey(blockKey)) continue;

                    chunkModifications.put(blockKey, state);
                    captured++;
                    changed = true;
                }
            }
        }

        // method_80() is called once after the whole scan, not per block, and not at all when
        // nothing was added.
        if (changed) {
            method_80();
        }

        return captured;
    }

    /**
     * Both overloads return a read-only view of the live map, or an empty map for an unknown
     * chunk, so callers cannot change the record through it.
     */
    public Map<Long, class_2680> getChunkModifications(class_1923 chunkPos) {
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkPos.method_8324());
        if (chunkModifications == null) return Collections.emptyMap();
        return Collections.unmodifiableMap(chunkModifications);
    }

    public Map<Long, class_2680> getChunkModifications(int chunkX, int chunkZ) {
        long chunkKey = class_1923.method_8331(chunkX, chunkZ);
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkKey);
        if (chunkModifications == null) return Collections.emptyMap();
        return Collections.unmodifiableMap(chunkModifications);
    }

    public boolean hasModificationsInChunk(class_1923 chunkPos) {
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkPos.method_8324());
        return chunkModifications != null && !chunkModifications.isEmpty();
    }

    /**
     * Sums the sizes of the inner maps, which is the total number of recorded positions across all
     * chunks.
     */
    public int getModificationCount() {
        int count = 0;
        for (Map<Long, class_2680> chunkModifications : modificationsByChunk.values()) {
            count += chunkModifications.size();
        }
        return count;
    }

    public int getModifiedChunkCount() {
        return modificationsByChunk.size();
    }

    public int getModificationCount(class_1923 chunkPos) {
        Map<Long, class_2680> chunkModifications = modificationsByChunk.get(chunkPos.method_8324());
        if (chunkModifications == null) return 0;
        return chunkModifications.size();
    }

    /**
     * Returns an unmodifiable copy, so callers may change the record while iterating it; the order
     * follows hash-map iteration and is not fixed.
     */
    public List<class_2338> modifiedPositionsSnapshot() {
        List<class_2338> positions = new ArrayList<>();
        for (Map<Long, class_2680> chunkModifications : modificationsByChunk.values()) {
            for (long packedPos : chunkModifications.keySet()) {
                positions.add(class_2338.method_10092(packedPos));
            }
        }
        return List.copyOf(positions);
    }

    /**
     * Positions already holding the stored state are skipped, and only calls to method_8652 that
     * return true add to the count. The whole record is cleared afterwards, including entries
     * whose call returned false.
     */
    public int restoreAll(class_3218 overworld) {
        int restoredBlocks = 0;
        for (Map<Long, class_2680> chunkModifications : modificationsByChunk.values()) {
            for (Map.Entry<Long, class_2680> entry : chunkModifications.entrySet()) {
                class_2338 pos = class_2338.method_10092(entry.getKey());
                class_2680 originalState = entry.getValue();
                if (overworld.method_8320(pos).equals(originalState)) continue;

                if (overworld.method_8652(pos, originalState, 3)) {
                    restoredBlocks++;
                }
            }
        }

        clear();
        return restoredBlocks;
    }

    public void clear() {
        // Returning early on an empty map avoids calling method_80() when nothing changes.
        if (modificationsByChunk.isEmpty()) return;

        modificationsByChunk.clear();
        method_80();
    }

    public boolean clearChunk(class_1923 chunkPos) {
        // A missing chunk key returns false without calling method_80().
        Map<Long, class_2680> removed = modificationsByChunk.remove(chunkPos.method_8324());
        if (removed == null) return false;

        method_80();
        return true;
    }

    /**
     * Writes a Chunks list with one compound per chunk (ChunkPos plus a Blocks list of Pos and
     * State pairs), then FormatVersion 2; fromNbt picks this layout by checking for the Chunks
     * key.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 chunksList = new class_2499();

        for (Map.Entry<Long, Map<Long, class_2680>> chunkEntry : modificationsByChunk.entrySet()) {
            class_2487 chunkNbt = new class_2487();
            chunkNbt.method_10544("ChunkPos", chunkEntry.getKey());

            class_2499 blocksList = new class_2499();
            for (Map.Entry<Long, class_2680> blockEntry : chunkEntry.getValue().entrySet()) {
                class_2487 blockNbt = new class_2487();
                blockNbt.method_10544("Pos", blockEntry.getKey());
                blockNbt.method_10566("State", class_2512.method_10686(blockEntry.getValue()));
                blocksList.add(blockNbt);
            }

            chunkNbt.method_10566("Blocks", blocksList);
            chunksList.add(chunkNbt);
        }

        nbt.method_10566("Chunks", chunksList);
        nbt.method_10569("FormatVersion", 2);

        return nbt;
    }

    private static PlayerModificationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        PlayerModificationState state = new PlayerModificationState();
        class_7225.class_7226<class_2248> blockLookup = registryLookup.method_46762(class_7924.field_41254);

        // A Chunks entry of the expected list type selects the chunk layout; without it the older
        // flat layout is tried.
        if (nbt.method_10573("Chunks", 9)) {
            loadChunkFormat(state, nbt, blockLookup);
            return state;
        }

        loadLegacyFormat(state, nbt, blockLookup);

        // method_80() is called and the counts are printed only when the older layout produced
        // entries, so an empty or unknown stored record stays silent.
        if (!state.modificationsByChunk.isEmpty()) {
            state.method_80();
            System.out.println("[WelneVel Past10] Registro precedente convertito: "
                    + state.getModificationCount() + " posizioni in "
                    + state.getModifiedChunkCount() + " chunk.");
        }

        return state;
    }

    private static void loadChunkFormat(PlayerModificationState state, class_2487 nbt, class_7225.class_7226<class_2248> blockLookup) {
        class_2499 chunksList = nbt.method_10554("Chunks", 10);
        for (int chunkIndex = 0; chunkIndex < chunksList.size(); chunkIndex++) {
            class_2487 chunkNbt = chunksList.method_10602(chunkIndex);
            // The stored chunk key is used as it stands rather than recomputed from the block
            // positions it contains.
            long chunkKey = chunkNbt.method_10537("ChunkPos");
            class_2499 blocksList = chunkNbt.method_10554("Blocks", 10);

            Map<Long, class_2680> chunkModifications = state.modificationsByChunk.computeIfAbsent(
                    chunkKey,
                    ignored -> new HashMap<>()
            );

            for (int blockIndex = 0; blockIndex < blocksList.size(); blockIndex++) {
                class_2487 blockNbt = blocksList.method_10602(blockIndex);
                long blockKey = blockNbt.method_10537("Pos");
                class_2680 originalState = class_2512.method_10681(blockLookup, blockNbt.method_10562("State"));
                // putIfAbsent keeps the first of any duplicate positions, matching the first-write
                // rule in saveOriginalState.
                chunkModifications.putIfAbsent(blockKey, originalState);
            }

            // A chunk stored with no blocks would otherwise leave an empty inner map and break the
            // rule that every chunk key has entries.
            if (chunkModifications.isEmpty()) {
                state.modificationsByChunk.remove(chunkKey);
            }
        }
    }

    private static void loadLegacyFormat(PlayerModificationState state, class_2487 nbt, class_7225.class_7226<class_2248> blockLookup) {
        // Names are tried in this order, so when several lists are present only the earliest match
        // in the array is read.
        String[] possibleListNames = {"Modifications", "modifications", "Changes", "changes", "Blocks"};
        for (String listName : possibleListNames) {
            if (!nbt.method_10573(listName, 9)) continue;

            class_2499 legacyList = nbt.method_10554(listName, 10);
            for (int index = 0; index < legacyList.size(); index++) {
                class_2487 entry = legacyList.method_10602(index);
                // Entries whose Pos or State tag is missing or has another type are skipped
                // instead of failing the whole load.
                if (!entry.method_10573("Pos", 4) || !entry.method_10573("State", 10)) continue;

                long blockKey = entry.method_10537("Pos");
                class_2338 pos = class_2338.method_10092(blockKey);
                // The older entries carry no chunk key, so it is derived here from the unpacked
                // block position.
                long chunkKey = class_1923.method_37232(pos);
                class_2680 originalState = class_2512.method_10681(blockLookup, entry.method_10562("State"));
                state.modificationsByChunk
                        .computeIfAbsent(chunkKey, ignored -> new HashMap<>())
                        .putIfAbsent(blockKey, originalState);
            }
            // Only the first legacy list found is imported
            break;
        }
    }
}
