/*
 * Removes temporal collapse artifacts from players, entities, block-entity inventories and placed
 * shard blocks, and stamps surviving items with the current item epoch. The current epoch lives in
 * the overworld's TemporalParadoxState, and the artifacts are the five items tested by
 * isTemporalCollapseArtifact. register hooks chunk load and unload events to keep a per-world map
 * of loaded chunks, which the scans walk in small batches bounded by count and time.
 * purgeForCollapse strips artifacts from online players at once, then starts a 600-tick storage
 * purge that tick advances by a few chunks per call. Epoch sanitizing treats a stack as outdated
 * only when its stamped epoch is below the current one, and recurses into container and bundle
 * contents. Most cached state is cleared when the server stops.
 */
package com.welnevel.paradox;

import com.welnevel.component.ModComponents;
import com.welnevel.item.ModItems;
import com.welnevel.world.future2k.Future2KEntityManager;
import com.welnevel.world.future400k.Future400kEntityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2586;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9276;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class TemporalArtifactManager {
    /**
     * Loaded chunks per server world, keyed by the chunk position's long key. Worlds are compared
     * by identity. A world's inner map is dropped once its last chunk unloads, so a missing entry
     * means no tracked chunks.
     */
    private static final Map<class_3218, Map<Long, class_2818>> LOADED_CHUNKS = new IdentityHashMap<>();
    /**
     * Maps shardBlockKey strings to the server tick of the break. Entries more than two ticks old
     * are pruned on each new break.
     */
    private static final Map<String, Long> RECENT_SHARD_BLOCK_BREAKS = new HashMap<>();
    /**
     * Makes register idempotent, so the event listeners are added only once per class load.
     */
    private static boolean registered;
    /**
     * True only while purgeForCollapse runs. During that window sanitizeLoadedEntity does not
     * stamp fresh artifact drops, so they stay unstamped.
     */
    private static boolean collapsePurgeRunning;
    // Resumable per-world progress of the pending collapse purge scan.
    private static final Map<class_3218, Set<Integer>> PURGE_SCANNED_ENTITY_IDS = new IdentityHashMap<>();
    private static final Map<class_3218, Set<Long>> PURGE_SCANNED_CHUNK_KEYS = new IdentityHashMap<>();
    private static final Set<class_3218> PURGE_ENTITY_WORLDS_COMPLETE = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<class_3218> PURGE_CHUNK_WORLDS_COMPLETE = Collections.newSetFromMap(new IdentityHashMap<>());
    private static boolean purgeScanActive;
    private static int purgeTicksElapsed;
    /**
     * Per-tick limits for the pending collapse scan. The NORMAL values apply for the first 60
     * ticks and the FINAL ones afterwards. Each pass stops at whichever runs out first: entity
     * count, chunk count or the nanosecond deadline.
     */
    private static final int NORMAL_ENTITY_BATCH = 128;
    private static final int FINAL_ENTITY_BATCH = 512;
    private static final int NORMAL_CHUNK_BATCH = 8;
    private static final int FINAL_CHUNK_BATCH = 32;
    /**
     * 6 ms of wall time per tick, doubled to 12 ms for the final sweep.
     */
    private static final long NORMAL_PURGE_BUDGET_NANOS = 6_000_000L;
    private static final long FINAL_PURGE_BUDGET_NANOS = 12_000_000L;
    /**
     * Chunk keys the storage purge has already handled. The unload handler removes a key, so a
     * chunk that reloads within the window is scanned again.
     */
    private static final Map<class_3218, Set<Long>> STORAGE_PURGE_SCANNED_CHUNKS = new IdentityHashMap<>();
    private static boolean storagePurgeActive;
    private static int storagePurgeTicksRemaining;
    /**
     * 600 ticks; at four chunks per tick this caps one storage purge at 2400 chunk scans.
     */
    private static final int STORAGE_PURGE_DURATION_TICKS = 600;
    private static final int STORAGE_PURGE_CHUNK_BATCH = 4;
    private static final long STORAGE_PURGE_BUDGET_NANOS = 2_000_000L;

    private TemporalArtifactManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        // Every loaded chunk is recorded under its position key, which replaces any earlier object
        // stored for the same position.
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> LOADED_CHUNKS
                .computeIfAbsent(world, ignored -> new HashMap<>())
                .put(chunk.method_12004().method_8324(), chunk));

        // Unloading forgets the chunk and its storage-purge mark. A chunk the cache never saw is
        // ignored.
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
            Map<Long, class_2818> chunks = LOADED_CHUNKS.get(world);
            if (chunks == null) {
                return;
            }

            long key = chunk.method_12004().method_8324();
            chunks.remove(key);
            Set<Long> storageDone = STORAGE_PURGE_SCANNED_CHUNKS.get(world);
            if (storageDone != null) {
                storageDone.remove(key);
            }
            // Removing the empty inner map lets the scans treat a missing entry as a world with no
            // loaded chunks.
            if (chunks.isEmpty()) {
                LOADED_CHUNKS.remove(world);
            }
        });

        // Drop all cached chunk, break and purge state when the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            LOADED_CHUNKS.clear();
            RECENT_SHARD_BLOCK_BREAKS.clear();
            clearPendingPurgeScan();
            clearStoragePurge();
            collapsePurgeRunning = false;
        });
    }

    /**
     * Only the storage purge advances here; the state argument is not read.
     */
    public static void tick(MinecraftServer server, TemporalParadoxState state) {
        processStoragePurge(server);
    }

    public static void stampCurrentEpoch(class_1799 stack, class_1937 world) {
        if (!(world instanceof class_3218 serverWorld)) return;
        stampCurrentEpoch(stack, serverWorld.method_8503());
    }

    /**
     * Empty stacks and non-artifacts are left untouched. Otherwise the epoch component is
     * overwritten with the current epoch, even if the stack already had one.
     */
    public static void stampCurrentEpoch(class_1799 stack, MinecraftServer server) {
        if (stack.method_7960() || !isTemporalCollapseArtifact(stack)) {
            return;
        }

        // Without an overworld there is no state to read, so nothing is stamped.
        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            return;
        }
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        stack.method_57379(ModComponents.TEMPORAL_ITEM_EPOCH, state.temporalItemEpoch());
    }

    /**
     * The placed block keeps the epoch of the stack it came from, so the chunk scan purges it
     * like any other artifact of an older epoch. A stack without an epoch counts as current.
     */
    public static void onShardBlockPlaced(class_3218 world, class_2338 pos, class_1799 stack) {
        // Shard block epochs are stored per dimension id string and packed block position;
        // sanitizeChunk looks them up with the same pair.
        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) return;
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        int epoch = stack.method_57825(ModComponents.TEMPORAL_ITEM_EPOCH, state.temporalItemEpoch());
        state.rememberTemporalShardBlock(world.method_27983().method_29177().toString(), pos.method_10063(), epoch);
    }

    public static void onShardBlockRemoved(class_3218 world, class_2338 pos) {
        // Drops the stored epoch so a later block at the same position is not judged by it.
        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) return;
        TemporalParadoxState.get(overworld).forgetTemporalShardBlock(world.method_27983().method_29177().toString(), pos.method_10063());
    }

    /**
     * Lets the drop of this break be stamped with the current epoch (see isRecentShardBlockDrop).
     */
    public static void markShardBlockBroken(class_3218 world, class_2338 pos) {
        // Pruning before inserting keeps only breaks from the last two ticks. For example, a break
        // at tick 100 is dropped by any break at tick 103 or later, which matches the window
        // isRecentShardBlockDrop accepts.
        long now = world.method_8503().method_3780();
        RECENT_SHARD_BLOCK_BREAKS.values().removeIf(tick -> tick + 2L < now);
        RECENT_SHARD_BLOCK_BREAKS.put(shardBlockKey(world, pos), now);
    }

    /**
     * Calls clearDropSuppression on both future-world entity managers, strips every artifact from
     * each online player, and discards any pending collapse scan progress. It then restarts the
     * storage purge. The try/finally resets collapsePurgeRunning even if a step throws.
     */
    public static void purgeForCollapse(MinecraftServer server, TemporalParadoxState state) {
        collapsePurgeRunning = true;
        try {
            Future2KEntityManager.clearDropSuppression();
            Future400kEntityManager.clearDropSuppression();
            for (class_3222 player : server.method_3760().method_14571()) {
                removeCollapseArtifacts(player);
            }
            clearPendingPurgeScan();
            startStoragePurge();
        } finally {
            collapsePurgeRunning = false;
        }
    }

    /**
     * Purges two player inventories, then each slot of the open screen handler, then the cursor
     * stack. A slot whose stack was only edited in place is marked changed with method_7668. The
     * cursor is replaced only when it must be removed, because in-place edits already altered that
     * stack object.
     */
    private static void removeCollapseArtifacts(class_3222 player) {
        removeCollapseArtifacts(player.method_31548());
        removeCollapseArtifacts(player.method_7274());

        for (class_1735 slot : player.field_7512.field_7761) {
            class_1799 stack = slot.method_7677();
            ArtifactPurgeResult result = purgeCollapseArtifacts(stack);
            if (result.removeStack()) {
                slot.method_53512(class_1799.field_8037);
            } else if (result.changed()) {
                slot.method_7668();
            }
        }

        class_1799 cursor = player.field_7512.method_34255();
        ArtifactPurgeResult cursorResult = purgeCollapseArtifacts(cursor);
        if (cursorResult.removeStack()) {
            player.field_7512.method_34254(class_1799.field_8037);
        }
    }

    /**
     * Returns whether any slot was emptied or had its nested contents rewritten. The inventory is
     * marked dirty once at the end, not per slot.
     */
    private static boolean removeCollapseArtifacts(class_1263 inventory) {
        boolean changed = false;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            ArtifactPurgeResult result = purgeCollapseArtifacts(stack);
            if (result.removeStack()) {
                inventory.method_5447(slot, class_1799.field_8037);
                changed = true;
            } else if (result.changed()) {
                changed = true;
            }
        }

        if (changed) {
            inventory.method_5431();
        }
        return changed;
    }

    /**
     * Returns REMOVE for an artifact whatever its epoch. Otherwise it recurses into container and
     * bundle contents and returns CHANGED when either was rewritten. Example: for a stack whose
     * container holds a shard in slot 3, slot 3 is emptied, the component is replaced, and the
     * outer stack reports CHANGED so the caller keeps it.
     */
    private static ArtifactPurgeResult purgeCollapseArtifacts(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return ArtifactPurgeResult.UNCHANGED;
        }
        if (isTemporalCollapseArtifact(stack)) {
            return ArtifactPurgeResult.REMOVE;
        }

        boolean changed = false;
        class_9288 container = stack.method_57824(class_9334.field_49622);
        if (container != null) {
            // The container component is copied into a fresh 27-slot list of empty stacks. The
            // component is rebuilt from that list only when something inside changed.
            class_2371<class_1799> contents = class_2371.method_10213(27, class_1799.field_8037);
            container.method_57492(contents);
            boolean containerChanged = false;
            for (int i = 0; i < contents.size(); i++) {
                class_1799 nested = contents.get(i);
                ArtifactPurgeResult nestedResult = purgeCollapseArtifacts(nested);
                if (nestedResult.removeStack()) {
                    contents.set(i, class_1799.field_8037);
                    containerChanged = true;
                } else if (nestedResult.changed()) {
                    containerChanged = true;
                }
            }
            if (containerChanged) {
                stack.method_57379(class_9334.field_49622, class_9288.method_57493(contents));
                changed = true;
            }
        }

        class_9276 bundle = stack.method_57824(class_9334.field_49650);
        // Bundles keep their surviving stacks in order; a nested stack to remove is simply left
        // out of the new list.
        if (bundle != null && !bundle.method_57429()) {
            List<class_1799> contents = new ArrayList<>();
            boolean bundleChanged = false;
            for (class_1799 nested : bundle.method_59708()) {
                ArtifactPurgeResult nestedResult = purgeCollapseArtifacts(nested);
                if (nestedResult.removeStack()) {
                    bundleChanged = true;
                    continue;
                }
                if (nestedResult.changed()) {
                    bundleChanged = true;
                }
                contents.add(nested);
            }
            if (bundleChanged) {
                stack.method_57379(class_9334.field_49650, new class_9276(contents));
                changed = true;
            }
        }

        return changed ? ArtifactPurgeResult.CHANGED : ArtifactPurgeResult.UNCHANGED;
    }

    /**
     * Clears earlier progress, so a second collapse restarts the full 600-tick window over all
     * loaded chunks.
     */
    private static void startStoragePurge() {
        STORAGE_PURGE_SCANNED_CHUNKS.clear();
        storagePurgeTicksRemaining = STORAGE_PURGE_DURATION_TICKS;
        storagePurgeActive = true;
    }

    // Scans a few loaded chunks per tick and strips collapse artifacts from their container block entities.
    private static void processStoragePurge(MinecraftServer server) {
        if (!storagePurgeActive) {
            return;
        }

        // Work per tick stops at four newly collected chunks or 2 ms, whichever comes first.
        // Unscanned chunks wait for later ticks.
        long deadline = System.nanoTime() + STORAGE_PURGE_BUDGET_NANOS;
        int chunkBudget = STORAGE_PURGE_CHUNK_BATCH;
        List<PendingChunk> chunkBatch = new ArrayList<>(STORAGE_PURGE_CHUNK_BATCH);
        outer:
        for (class_3218 world : server.method_3738()) {
            if (chunkBudget <= 0 || System.nanoTime() >= deadline) {
                break;
            }
            Map<Long, class_2818> loaded = LOADED_CHUNKS.get(world);
            if (loaded == null || loaded.isEmpty()) {
                continue;
            }

            Set<Long> scanned = STORAGE_PURGE_SCANNED_CHUNKS.computeIfAbsent(world, ignored -> new HashSet<>());
            for (Map.Entry<Long, class_2818> entry : loaded.entrySet()) {
                if (System.nanoTime() >= deadline) {
                    break outer;
                }
                if (scanned.contains(entry.getKey())) {
                    continue;
                }
                // The key is marked before processing, so a chunk is scanned at most once per
                // window while it stays loaded.
                scanned.add(entry.getKey());
                chunkBatch.add(new PendingChunk(world, entry.getValue()));
                if (--chunkBudget <= 0 || System.nanoTime() >= deadline) {
                    break outer;
                }
            }
        }

        // Chunks are processed only after collection. An entry runs only if the cache still holds
        // that exact chunk object under its key.
        for (PendingChunk pending : chunkBatch) {
            Map<Long, class_2818> loaded = LOADED_CHUNKS.get(pending.world());
            if (loaded != null && loaded.get(pending.chunk().method_12004().method_8324()) == pending.chunk()) {
                removeCollapseArtifactsFromStorage(pending.chunk());
            }
        }

        // The countdown runs on every active tick, even when nothing was left to scan, so the
        // purge ends after 600 ticks regardless of progress.
        storagePurgeTicksRemaining--;
        if (storagePurgeTicksRemaining <= 0) {
            clearStoragePurge();
        }
    }

    /**
     * Only block entities that implement the inventory interface are purged. Each one is marked
     * dirty only when something inside it changed.
     */
    private static void removeCollapseArtifactsFromStorage(class_2818 chunk) {
        for (class_2586 blockEntity : chunk.method_12214().values()) {
            if (!(blockEntity instanceof class_1263 inventory)) {
                continue;
            }

            if (removeCollapseArtifacts(inventory)) {
                blockEntity.method_5431();
            }
        }
    }

    private static void clearStoragePurge() {
        STORAGE_PURGE_SCANNED_CHUNKS.clear();
        storagePurgeTicksRemaining = 0;
        storagePurgeActive = false;
    }

    /**
     * Resumable scan across every world: a first pass sanitizes a batch of not-yet-seen entities,
     * and a second pass sanitizes a batch of not-yet-seen loaded chunks, both under one shared
     * deadline. Progress persists in the PURGE_ fields between ticks until every world is complete
     * in both passes.
     */
    private static void processPendingCollapsePurge(MinecraftServer server, TemporalParadoxState state) {
        if (!purgeScanActive) {
            return;
        }

        // After 60 processed ticks the final sweep raises the limits to 512 entities, 32 chunks
        // and 12 ms.
        boolean finalSweep = purgeTicksElapsed >= 60;
        int entityBudget = finalSweep ? FINAL_ENTITY_BATCH : NORMAL_ENTITY_BATCH;
        int chunkBudget = finalSweep ? FINAL_CHUNK_BATCH : NORMAL_CHUNK_BATCH;
        long budgetNanos = finalSweep ? FINAL_PURGE_BUDGET_NANOS : NORMAL_PURGE_BUDGET_NANOS;
        long deadline = System.nanoTime() + budgetNanos;

        List<class_1297> entityBatch = new ArrayList<>(entityBudget);
        outer:
        for (class_3218 world : server.method_3738()) {
            if (entityBudget <= 0 || System.nanoTime() >= deadline) {
                break;
            }
            if (PURGE_ENTITY_WORLDS_COMPLETE.contains(world)) {
                continue;
            }

            // Entities are tracked by numeric id per world, so each is sanitized at most once per
            // scan.
            Set<Integer> scannedIds = PURGE_SCANNED_ENTITY_IDS.computeIfAbsent(world, ignored -> new HashSet<>());
            boolean worldDone = true;
            for (class_1297 entity : world.method_27909()) {
                // Already-scanned entities still cost iteration, so the deadline is checked here
                // too; this bounds ticks where most entities were already seen.
                if (scannedIds.contains(entity.method_5628())) {
                    if (System.nanoTime() >= deadline) {
                        worldDone = false;
                        break outer;
                    }
                    continue;
                }

                scannedIds.add(entity.method_5628());
                entityBatch.add(entity);
                entityBudget--;
                if (entityBudget <= 0 || System.nanoTime() >= deadline) {
                    worldDone = false;
                    break outer;
                }
            }

            // A world is complete only when its whole entity list was walked without hitting a
            // limit. If the budget runs out exactly on the last entity, the world stays incomplete
            // and finishes on the next tick with no new work.
            if (worldDone) {
                PURGE_ENTITY_WORLDS_COMPLETE.add(world);
            }
        }

        for (class_1297 entity : entityBatch) {
            // Entities removed between collection and processing are skipped.
            if (!entity.method_31481()) {
                sanitizeEntity(entity, state);
            }
        }

        List<PendingChunk> chunkBatch = new ArrayList<>(chunkBudget);
        chunkOuter:
        for (class_3218 world : server.method_3738()) {
            if (chunkBudget <= 0 || System.nanoTime() >= deadline) {
                break;
            }
            if (PURGE_CHUNK_WORLDS_COMPLETE.contains(world)) {
                continue;
            }

            Map<Long, class_2818> loaded = LOADED_CHUNKS.get(world);
            // A world with no tracked chunks has nothing to scan and is marked complete at once.
            if (loaded == null || loaded.isEmpty()) {
                PURGE_CHUNK_WORLDS_COMPLETE.add(world);
                continue;
            }

            Set<Long> scannedKeys = PURGE_SCANNED_CHUNK_KEYS.computeIfAbsent(world, ignored -> new HashSet<>());
            boolean worldDone = true;
            for (Map.Entry<Long, class_2818> entry : loaded.entrySet()) {
                if (scannedKeys.contains(entry.getKey())) {
                    if (System.nanoTime() >= deadline) {
                        worldDone = false;
                        break chunkOuter;
                    }
                    continue;
                }

                scannedKeys.add(entry.getKey());
                chunkBatch.add(new PendingChunk(world, entry.getValue()));
                chunkBudget--;
                if (chunkBudget <= 0 || System.nanoTime() >= deadline) {
                    worldDone = false;
                    break chunkOuter;
                }
            }

            if (worldDone) {
                PURGE_CHUNK_WORLDS_COMPLETE.add(world);
            }
        }

        for (PendingChunk pending : chunkBatch) {
            Map<Long, class_2818> loaded = LOADED_CHUNKS.get(pending.world());
            // As in the storage purge, a chunk replaced or unloaded since collection is not
            // touched.
            if (loaded != null && loaded.get(pending.chunk().method_12004().method_8324()) == pending.chunk()) {
                sanitizeChunk(pending.world(), pending.chunk(), state);
            }
        }

        // The scan ends once both completion sets hold at least as many worlds as the server
        // currently reports.
        purgeTicksElapsed++;
        int worldCount = 0;
        for (class_3218 ignored : server.method_3738()) {
            worldCount++;
        }
        if (PURGE_ENTITY_WORLDS_COMPLETE.size() >= worldCount && PURGE_CHUNK_WORLDS_COMPLETE.size() >= worldCount) {
            clearPendingPurgeScan();
        }
    }

    /**
     * Resets both pass states and the tick counter, leaving the scan inactive until
     * purgeScanActive is set again.
     */
    private static void clearPendingPurgeScan() {
        PURGE_SCANNED_ENTITY_IDS.clear();
        PURGE_SCANNED_CHUNK_KEYS.clear();
        PURGE_ENTITY_WORLDS_COMPLETE.clear();
        PURGE_CHUNK_WORLDS_COMPLETE.clear();
        purgeTicksElapsed = 0;
        purgeScanActive = false;
    }

    /**
     * Stamps two kinds of unstamped drops with the current epoch, then applies the normal outdated
     * check.
     */
    private static void sanitizeLoadedEntity(class_1297 entity, class_3218 world) {
        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) return;
        TemporalParadoxState state = TemporalParadoxState.get(overworld);
        // A shard block item drop with no epoch (read as -1) that lies within one block of a break
        // from the last two ticks is taken as that break's drop.
        if (entity instanceof class_1542 drop
                && drop.method_6983().method_31574(ModItems.TEMPORAL_SHARD_BLOCK_ITEM)
                && drop.method_6983().method_57825(ModComponents.TEMPORAL_ITEM_EPOCH, -1) < 0
                && isRecentShardBlockDrop(world, drop.method_24515())) {
            stampCurrentEpoch(drop.method_6983(), world.method_8503());
        }
        // A collapse artifact drop whose method_6985 value is at most 1 and that has no epoch is
        // stamped too, except while purgeForCollapse runs.
        if (!collapsePurgeRunning
                && entity instanceof class_1542 drop
                && drop.method_6985() <= 1
                && isTemporalCollapseArtifact(drop.method_6983())
                && drop.method_6983().method_57824(ModComponents.TEMPORAL_ITEM_EPOCH) == null) {
            stampCurrentEpoch(drop.method_6983(), world.method_8503());
        }
        sanitizeEntity(entity, state);
    }

    /**
     * Unlike sanitizePlayer, this first stamps every unstamped artifact with the current epoch, so
     * those pass the outdated check that follows; only stacks already carrying an older epoch are
     * cleared. Every open-handler slot that is not cleared is marked changed.
     */
    private static void adoptPlayerArtifacts(class_3222 player, TemporalParadoxState state) {
        normalizeInventoryArtifacts(player.method_31548(), state);
        normalizeInventoryArtifacts(player.method_7274(), state);

        for (class_1735 slot : player.field_7512.field_7761) {
            class_1799 stack = slot.method_7677();
            stampUnmarkedArtifacts(stack, state);
            if (sanitizeStack(stack, state)) {
                slot.method_53512(class_1799.field_8037);
            } else {
                slot.method_7668();
            }
        }

        class_1799 cursor = player.field_7512.method_34255();
        stampUnmarkedArtifacts(cursor, state);
        if (sanitizeStack(cursor, state)) {
            player.field_7512.method_34254(class_1799.field_8037);
        }
    }

    private static void normalizeInventoryArtifacts(class_1263 inventory, TemporalParadoxState state) {
        boolean changed = false;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            // changed collects stamping from every slot, so an inventory where only stamps were
            // added is still marked dirty.
            changed |= stampUnmarkedArtifacts(stack, state);
            if (sanitizeStack(stack, state)) {
                inventory.method_5447(slot, class_1799.field_8037);
                changed = true;
            }
        }

        if (changed) {
            inventory.method_5431();
        }
    }

    /**
     * Recursively stamps unstamped artifacts, including those inside containers and bundles, and
     * returns true if any stamp was added at any depth. Bundle entries are all kept, since nothing
     * is removed here.
     */
    private static boolean stampUnmarkedArtifacts(class_1799 stack, TemporalParadoxState state) {
        if (stack.method_7960()) {
            return false;
        }

        boolean changed = false;
        if (isTemporalCollapseArtifact(stack) && stack.method_57824(ModComponents.TEMPORAL_ITEM_EPOCH) == null) {
            stack.method_57379(ModComponents.TEMPORAL_ITEM_EPOCH, state.temporalItemEpoch());
            changed = true;
        }

        class_9288 container = stack.method_57824(class_9334.field_49622);
        if (container != null) {
            class_2371<class_1799> contents = class_2371.method_10213(27, class_1799.field_8037);
            container.method_57492(contents);
            boolean contentsChanged = false;
            for (class_1799 nested : contents) {
                contentsChanged |= stampUnmarkedArtifacts(nested, state);
            }
            if (contentsChanged) {
                stack.method_57379(class_9334.field_49622, class_9288.method_57493(contents));
                changed = true;
            }
        }

        class_9276 bundle = stack.method_57824(class_9334.field_49650);
        if (bundle != null && !bundle.method_57429()) {
            List<class_1799> contents = new ArrayList<>();
            boolean contentsChanged = false;
            for (class_1799 nested : bundle.method_59708()) {
                contentsChanged |= stampUnmarkedArtifacts(nested, state);
                contents.add(nested);
            }
            if (contentsChanged) {
                stack.method_57379(class_9334.field_49650, new class_9276(contents));
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Example: with current epoch 3, a shard stamped 2 is outdated, while one stamped 3 or one
     * with no stamp is not; non-artifacts never are.
     */
    private static boolean isOutdatedTemporalArtifact(class_1799 stack, TemporalParadoxState state) {
        if (!isTemporalCollapseArtifact(stack)) {
            return false;
        }

        Integer stackEpoch = stack.method_57824(ModComponents.TEMPORAL_ITEM_EPOCH);
        return stackEpoch != null && stackEpoch < state.temporalItemEpoch();
    }

    /**
     * Same slot and cursor handling as adoptPlayerArtifacts, but without stamping, so unstamped
     * artifacts survive.
     */
    private static void sanitizePlayer(class_3222 player, TemporalParadoxState state) {
        sanitizeInventory(player.method_31548(), state);
        sanitizeInventory(player.method_7274(), state);

        for (class_1735 slot : player.field_7512.field_7761) {
            class_1799 stack = slot.method_7677();
            if (sanitizeStack(stack, state)) {
                slot.method_53512(class_1799.field_8037);
            } else {
                slot.method_7668();
            }
        }

        class_1799 cursor = player.field_7512.method_34255();
        if (sanitizeStack(cursor, state)) {
            player.field_7512.method_34254(class_1799.field_8037);
        }
    }

    /**
     * An item entity is discarded when its stack is outdated and is handled by nothing else. Any
     * other entity is checked against each remaining branch in turn, so one entity can have its
     * frame item, inventory and equipment all sanitized.
     */
    private static void sanitizeEntity(class_1297 entity, TemporalParadoxState state) {
        if (entity instanceof class_1542 drop) {
            if (sanitizeStack(drop.method_6983(), state)) {
                drop.method_31472();
            }
            return;
        }

        if (entity instanceof class_1533 frame) {
            class_1799 held = frame.method_6940();
            if (sanitizeStack(held, state)) {
                frame.method_6935(class_1799.field_8037);
            }
        }

        if (entity instanceof class_1263 inventory) {
            sanitizeInventory(inventory, state);
        }

        if (entity instanceof class_1309 living) {
            // Every equipment slot value is checked; an outdated item is replaced by the empty
            // stack.
            for (class_1304 slot : class_1304.values()) {
                class_1799 equipped = living.method_6118(slot);
                if (sanitizeStack(equipped, state)) {
                    living.method_5673(slot, class_1799.field_8037);
                }
            }
        }
    }

    private static void sanitizeInventory(class_1263 inventory, TemporalParadoxState state) {
        boolean changed = false;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (sanitizeStack(stack, state)) {
                inventory.method_5447(slot, class_1799.field_8037);
                changed = true;
            }
        }

        if (changed) {
            inventory.method_5431();
        }
    }

    /**
     * Returns true when the caller must clear the stack. Otherwise outdated artifacts nested in
     * its container or bundle have already been removed in place.
     */
    private static boolean sanitizeStack(class_1799 stack, TemporalParadoxState state) {
        if (stack.method_7960()) {
            return false;
        }

        if (isOutdatedTemporalArtifact(stack, state)) {
            return true;
        }

        sanitizeNestedContainers(stack, state);
        return false;
    }

    /**
     * Mirrors the nested handling of purgeCollapseArtifacts, but removes only outdated artifacts.
     * It writes a component back only when an entry was dropped.
     */
    private static void sanitizeNestedContainers(class_1799 outer, TemporalParadoxState state) {
        class_9288 container = outer.method_57824(class_9334.field_49622);
        if (container != null) {
            class_2371<class_1799> contents = class_2371.method_10213(27, class_1799.field_8037);
            container.method_57492(contents);
            boolean changed = false;
            for (int index = 0; index < contents.size(); index++) {
                class_1799 nested = contents.get(index);
                if (sanitizeStack(nested, state)) {
                    contents.set(index, class_1799.field_8037);
                    changed = true;
                }
            }

            if (changed) {
                outer.method_57379(class_9334.field_49622, class_9288.method_57493(contents));
            }
        }

        class_9276 bundle = outer.method_57824(class_9334.field_49650);
        if (bundle != null && !bundle.method_57429()) {
            List<class_1799> contents = new ArrayList<>();
            boolean changed = false;
            for (class_1799 nested : bundle.method_59708()) {
                if (sanitizeStack(nested, state)) {
                    changed = true;
                } else {
                    contents.add(nested);
                }
            }

            if (changed) {
                outer.method_57379(class_9334.field_49650, new class_9276(contents));
            }
        }
    }

    /**
     * Resolves the state from the overworld and does nothing when there is no overworld.
     */
    private static void sanitizeChunk(class_3218 world, class_2818 chunk) {
        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) return;
        sanitizeChunk(world, chunk, TemporalParadoxState.get(overworld));
    }

    /**
     * Does nothing while the epoch is 0 or lower. It first sanitizes block-entity inventories. It
     * then walks each section that contains a shard block, block by block, and replaces with air
     * every shard block whose recorded epoch differs from the current one.
     */
    private static void sanitizeChunk(class_3218 world, class_2818 chunk, TemporalParadoxState state) {
        if (state.temporalItemEpoch() <= 0) {
            return;
        }

        for (class_2586 blockEntity : chunk.method_12214().values()) {
            if (blockEntity instanceof class_1263 inventory) {
                sanitizeInventory(inventory, state);
                // Marked dirty whether or not anything was removed.
                blockEntity.method_5431();
            }
        }

        class_2826[] sections = chunk.method_12006();
        // floorDiv keeps negative heights right: a chunk with bottom Y -64 gives section -4, so
        // section index 0 starts at block Y -4 << 4 = -64.
        int bottomSection = Math.floorDiv(chunk.method_31607(), 16);
        String dimensionId = world.method_27983().method_29177().toString();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            // Sections for which method_38292 is true, or whose states contain no shard block, are
            // skipped without the 4096-block walk.
            if (section.method_38292() || !section.method_19523(blockState -> blockState.method_27852(ModItems.TEMPORAL_SHARD_BLOCK))) {
                continue;
            }

            int baseY = (bottomSection + sectionIndex) << 4;
            // Local offsets 0 to 15 are added to these bases to rebuild each block's world
            // position.
            int baseX = chunk.method_12004().method_8326();
            int baseZ = chunk.method_12004().method_8328();
            for (int localY = 0; localY < 16; localY++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        if (!section.method_12254(localX, localY, localZ).method_27852(ModItems.TEMPORAL_SHARD_BLOCK)) {
                            continue;
                        }

                        class_2338 pos = new class_2338(baseX + localX, baseY + localY, baseZ + localZ);
                        int blockEpoch = state.temporalShardBlockEpoch(dimensionId, pos.method_10063());
                        // A negative value means no epoch is recorded for that position. At epoch
                        // 0 such a block is recorded at 0; otherwise it is replaced with air and
                        // any record is removed.
                        if (blockEpoch < 0) {
                            if (state.temporalItemEpoch() == 0) {
                                state.rememberTemporalShardBlock(dimensionId, pos.method_10063(), 0);
                            } else if (blockEpoch != state.temporalItemEpoch()) {
                                world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
                                state.forgetTemporalShardBlock(dimensionId, pos.method_10063());
                            }
                            continue;
                        }

                        // Any recorded epoch other than the current one, lower or higher, removes
                        // both the block and its record.
                        if (blockEpoch != state.temporalItemEpoch()) {
                            world.method_8652(pos, class_2246.field_10124.method_9564(), 35);
                            state.forgetTemporalShardBlock(dimensionId, pos.method_10063());
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests only the stack's own item; nested contents are handled by the callers' recursion.
     */
    private static boolean isTemporalCollapseArtifact(class_1799 stack) {
        return stack.method_31574(ModItems.TIME_JUMPER_DEVICE)
                || stack.method_31574(ModItems.FAST_RETURN_DEVICE)
                || stack.method_31574(ModItems.TEMPORAL_SHARD)
                || stack.method_31574(ModItems.TEMPORAL_SHARD_BLOCK_ITEM)
                || stack.method_31574(ModItems.TEMPORAL_INSTABILITY_DETECTOR);
    }

    /**
     * Checks the drop's block and its 26 neighbours, a 3x3x3 cube. A break counts when it happened
     * no more than two ticks ago; for example, a break at tick 100 still matches at tick 102 but
     * not at tick 103.
     */
    private static boolean isRecentShardBlockDrop(class_3218 world, class_2338 itemPos) {
        long now = world.method_8503().method_3780();

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Long breakTick = RECENT_SHARD_BLOCK_BREAKS.get(shardBlockKey(world, itemPos.method_10069(x, y, z)));
                    if (breakTick != null && breakTick + 2L >= now) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Joins the dimension id, the chunk position value and the packed block position with "|", so
     * the same coordinates in different dimensions give different keys.
     */
    private static String shardBlockKey(class_3218 world, class_2338 pos) {
        return world.method_27983().method_29177() + "|" + class_1923.method_37232(pos) + "|" + pos.method_10063();
    }

    /**
     * Outcome of purgeCollapseArtifacts. REMOVE sets both flags; callers test removeStack first
     * and treat changed alone as a stack kept but edited.
     */
    private record ArtifactPurgeResult(boolean removeStack, boolean changed) {
        private static final ArtifactPurgeResult UNCHANGED = new ArtifactPurgeResult(false, false);
        private static final ArtifactPurgeResult CHANGED = new ArtifactPurgeResult(false, true);
        private static final ArtifactPurgeResult REMOVE = new ArtifactPurgeResult(true, true);
    }

    /**
     * Keeps the world with the chunk object so processing can check that the cache still holds
     * that same object.
     */
    private record PendingChunk(class_3218 world, class_2818 chunk) {
    }
}
