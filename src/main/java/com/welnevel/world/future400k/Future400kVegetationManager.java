/*
 * Adds a little extra grass and, by chance, one small tree to each copied chunk of the future400k
 * dimension, then passes the chunk to the ruin manager. Chunks join a FIFO queue through enqueue
 * and are drained by the world tick, while ensureProcessed does the same work at once for a single
 * chunk. Two per-world saved states record whether the vegetation pass and the later extra-tree
 * pass have finished. Three static collections remove duplicate queue entries and remember chunks
 * finished during this server run. Random draws are seeded from the world seed and the chunk
 * coordinates, so a chunk always gets the same placement.
 */
package com.welnevel.world.future400k;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.copy.FutureChunkState;
import com.welnevel.world.past.PlayerModificationState;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

public final class Future400kVegetationManager {

    /**
     * The tick handler and ensureProcessed compare the world's registry key against this id and
     * ignore every other world.
     */
    private static final class_2960 FUTURE_400K_ID =
            class_2960.method_60655("welnevel", "future400k");

    /**
     * The counter reaches this value on every tick, so with 1 the queue is serviced each world
     * tick.
     */
    private static final int TICKS_BETWEEN_CHUNKS = 1;
    /**
     * Only one random column per chunk is tried, and a failed check is not retried.
     */
    private static final int GRASS_ATTEMPTS = 1;
    /**
     * The tree roll passes when nextInt(100) gives one of 0..9, which is 10 of the 100 possible
     * values.
     */
    private static final int TREE_CHANCE_PERCENT = 10;
    private static final int TREE_POSITION_ATTEMPTS = 1;
    /**
     * Caps how many cheap chunks one tick may finish; a chunk that needs block edits ends the tick
     * by itself.
     */
    private static final int MAX_FAST_TREE_MIGRATIONS_PER_TICK = 8;

    /**
     * These salts are XORed into the chunk seed to give separate grass and tree streams. Reusing
     * the tree salt in the migration pass makes it replay the same tree draws as the first pass.
     */
    private static final long GRASS_RANDOM_SALT = 0x6a09e667f3bcc909L;
    private static final long TREE_RANDOM_SALT = 0xbb67ae8584caa73bL;

    /**
     * Packed chunk keys waiting in arrival order. QUEUED_CHUNKS mirrors the contents so duplicates
     * are rejected without scanning the deque.
     */
    private static final Queue<Long> PENDING_CHUNKS = new ArrayDeque<>();
    private static final Set<Long> QUEUED_CHUNKS = new HashSet<>();
    /**
     * Keys finished during this server run. This set is not saved, so the persistent states remain
     * the lasting record.
     */
    private static final Set<Long> PROCESSED_CHUNKS = new HashSet<>();

    private static int tickCounter = 0;

    private Future400kVegetationManager() {
    }

    /**
     * Both listeners must be registered before any world ticks; the ruin manager is registered
     * here as well.
     */
    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(Future400kVegetationManager::onWorldTick);
        // The static collections outlive a single server in the same JVM, so they are emptied on
        // shutdown to stop stale keys leaking into the next run.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PENDING_CHUNKS.clear();
            QUEUED_CHUNKS.clear();
            PROCESSED_CHUNKS.clear();
            tickCounter = 0;
        });
        Future400kRuinManager.register();
    }

    /**
     * Does not check the dimension. A fully finished chunk goes straight to the ruin manager; any
     * other chunk is queued at most once.
     */
    public static void enqueue(class_3218 world, class_2818 chunk) {
        // The key packs the chunk X and Z into one long, and the tick later unpacks it with the
        // matching helpers.
        long chunkKey = chunk.method_12004().method_8324();

        FutureChunkState state = FutureChunkState.get(world);
        Future400kExtraTreeState extraTreeState = Future400kExtraTreeState.get(world);

        boolean vegetationCompleted = state.isVegetated(chunkKey);
        boolean extraTreesCompleted = extraTreeState.isProcessed(chunkKey);

        if (vegetationCompleted && extraTreesCompleted) {
            Future400kRuinManager.enqueue(world, chunk);
            return;
        }

        // A chunk already finished during this run is ignored even if a saved state has not caught
        // up.
        if (PROCESSED_CHUNKS.contains(chunkKey)) {
            return;
        }

        // add returns false when the key is already present, so repeated calls leave a single
        // queue entry.
        if (!QUEUED_CHUNKS.add(chunkKey)) {
            return;
        }

        PENDING_CHUNKS.offer(chunkKey);
    }

    /**
     * Returns true when the chunk is finished, either earlier or by this call, and false for
     * another dimension or a chunk not yet copied. The work runs synchronously on the caller's
     * thread.
     */
    public static boolean ensureProcessed(class_3218 world, class_2818 chunk) {
        if (!world.method_27983().method_29177().equals(FUTURE_400K_ID)) {
            return false;
        }

        long chunkKey = chunk.method_12004().method_8324();

        FutureChunkState state = FutureChunkState.get(world);
        Future400kExtraTreeState extraTreeState = Future400kExtraTreeState.get(world);

        boolean vegetationCompleted = state.isVegetated(chunkKey);
        boolean extraTreesCompleted = extraTreeState.isProcessed(chunkKey);

        if (vegetationCompleted && extraTreesCompleted) {
            Future400kRuinManager.enqueue(world, chunk);
            return true;
        }

        // Vegetation can only run after the chunk copy, so the call gives up and leaves any queue
        // entry as it is.
        if (!state.isCopied(chunkKey)) {
            return false;
        }

        // Removing the key from all three collections stops the tick from handling it again.
        // completeTreeProcessing adds it back to PROCESSED_CHUNKS afterwards.
        PENDING_CHUNKS.remove(chunkKey);
        QUEUED_CHUNKS.remove(chunkKey);
        PROCESSED_CHUNKS.remove(chunkKey);

        // A chunk not yet vegetated gets the full pass, which includes the tree roll. An already
        // vegetated chunk only gets the tree migration, and only when a tree biome may be present.
        if (!vegetationCompleted) {
            applyVegetation(world, chunk);
            state.markVegetated(chunkKey);
        } else if (chunkMayContainExtraTreeBiome(world, chunk)) {
            applyExtraTreeMigration(world, chunk);
        }

        completeTreeProcessing(world, chunk, chunkKey, extraTreeState);

        return true;
    }

    /**
     * Runs at the end of each world tick and drains the queue under a budget. A missing chunk or a
     * chunk needing edits stops the loop for this tick.
     */
    private static void onWorldTick(class_3218 world) {
        if (!world.method_27983().method_29177().equals(FUTURE_400K_ID)) {
            return;
        }

        tickCounter++;

        if (tickCounter < TICKS_BETWEEN_CHUNKS) {
            return;
        }

        // Resetting here means chunks are handled once every TICKS_BETWEEN_CHUNKS ticks.
        tickCounter = 0;

        int fastTreeMigrations = 0;

        // Cheap chunks (already done or without tree biomes) are handled in bulk; any real work ends the tick.
        while (fastTreeMigrations < MAX_FAST_TREE_MIGRATIONS_PER_TICK) {
            Long chunkKey = PENDING_CHUNKS.poll();

            if (chunkKey == null) {
                return;
            }

            // The key leaves the de-duplication set first, so the chunk can be queued again from
            // this point on.
            QUEUED_CHUNKS.remove(chunkKey);

            int chunkX = class_1923.method_8325(chunkKey);
            int chunkZ = class_1923.method_8332(chunkKey);

            // An unloaded chunk is put back at the tail and the tick ends. That avoids loading
            // chunks and lets the other entries move forward.
            if (!world.method_14178().method_12123(chunkX, chunkZ)) {
                enqueueCoordinates(world, chunkKey);
                return;
            }

            class_2818 chunk = world.method_8497(chunkX, chunkZ);

            FutureChunkState state = FutureChunkState.get(world);
            Future400kExtraTreeState extraTreeState = Future400kExtraTreeState.get(world);

            boolean vegetationCompleted = state.isVegetated(chunkKey);
            boolean extraTreesCompleted = extraTreeState.isProcessed(chunkKey);

            if (vegetationCompleted && extraTreesCompleted) {
                // Recording the key here lets later enqueue calls return early without reading the
                // saved states.
                PROCESSED_CHUNKS.add(chunkKey);
                Future400kRuinManager.enqueue(world, chunk);
                fastTreeMigrations++;
                continue;
            }

            // A chunk that is not yet copied leaves the queue without being re-added; a later
            // enqueue or ensureProcessed call has to bring it back.
            if (!state.isCopied(chunkKey)) {
                return;
            }

            // Both block-editing branches return after one chunk, which limits the expensive work
            // to a single chunk per tick.
            if (!vegetationCompleted) {
                applyVegetation(world, chunk);
                state.markVegetated(chunkKey);
                completeTreeProcessing(world, chunk, chunkKey, extraTreeState);
                return;
            }

            if (chunkMayContainExtraTreeBiome(world, chunk)) {
                applyExtraTreeMigration(world, chunk);
                completeTreeProcessing(world, chunk, chunkKey, extraTreeState);
                return;
            }

            // An already vegetated chunk with no tree biome needs no edits, so it is marked
            // finished and counts toward the cheap budget.
            completeTreeProcessing(world, chunk, chunkKey, extraTreeState);
            fastTreeMigrations++;
        }
    }

    /**
     * Records the chunk in both the saved state and the session set and flags the chunk for saving
     * so the block edits persist. It then hands the chunk to ruin processing. Callers run it only
     * after the vegetation state is set.
     */
    private static void completeTreeProcessing(
            class_3218 world,
            class_2818 chunk,
            long chunkKey,
            Future400kExtraTreeState extraTreeState
    ) {
        extraTreeState.markProcessed(chunkKey);
        PROCESSED_CHUNKS.add(chunkKey);

        chunk.method_12008(true);
        Future400kRuinManager.enqueue(world, chunk);
    }

    /**
     * Does the same checks as enqueue, but works from a bare key because no chunk object is at
     * hand. For that reason it skips the ruin handoff on the finished path.
     */
    private static void enqueueCoordinates(class_3218 world, long chunkKey) {
        FutureChunkState state = FutureChunkState.get(world);
        Future400kExtraTreeState extraTreeState = Future400kExtraTreeState.get(world);

        if (state.isVegetated(chunkKey) && extraTreeState.isProcessed(chunkKey)) {
            return;
        }

        if (PROCESSED_CHUNKS.contains(chunkKey)) {
            return;
        }

        if (!QUEUED_CHUNKS.add(chunkKey)) {
            return;
        }

        PENDING_CHUNKS.offer(chunkKey);
    }

    /**
     * Grass and trees draw from separate streams, so the number of grass draws never shifts which
     * tree a chunk gets.
     */
    private static void applyVegetation(class_3218 world, class_2818 chunk) {
        long vegetationSeed = createVegetationSeed(world, chunk);

        class_5819 grassRandom = class_5819.method_43049(vegetationSeed ^ GRASS_RANDOM_SALT);
        class_5819 treeRandom = class_5819.method_43049(vegetationSeed ^ TREE_RANDOM_SALT);

        int grassCreated = addExtraGrass(world, chunk, grassRandom);
        int treesCreated = addExtraTree(world, chunk, treeRandom);

        System.out.println(
                "[WelneVel] Vegetazione Future400k completata nel chunk "
                        + chunk.method_12004().field_9181
                        + ", "
                        + chunk.method_12004().field_9180
                        + " | Erba aggiunta: "
                        + grassCreated
                        + " | Alberi aggiunti: "
                        + treesCreated
        );
    }

    /**
     * Uses the same seed and salt as the first pass, so the chance roll and positions repeat. true
     * skips the biome scan the caller has just done.
     */
    private static void applyExtraTreeMigration(class_3218 world, class_2818 chunk) {
        long vegetationSeed = createVegetationSeed(world, chunk);
        class_5819 treeRandom = class_5819.method_43049(vegetationSeed ^ TREE_RANDOM_SALT);
        addExtraTree(world, chunk, treeRandom, true);
    }

    /**
     * Multiplying in long arithmetic keeps large coordinates from overflowing int. For example,
     * chunk (1, 0) gives worldSeed ^ 341873128712.
     */
    private static long createVegetationSeed(class_3218 world, class_2818 chunk) {
        return world.method_8412()
                ^ ((long) chunk.method_12004().field_9181 * 341873128712L)
                ^ ((long) chunk.method_12004().field_9180 * 132897987541L);
    }

    /**
     * Returns the number of grass blocks placed, from 0 to GRASS_ATTEMPTS.
     */
    private static int addExtraGrass(class_3218 world, class_2818 chunk, class_5819 random) {
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int grassCreated = 0;

        for (int attempt = 0; attempt < GRASS_ATTEMPTS; attempt++) {
            // Local coordinates are 0..15, so any column of the chunk can be chosen.
            int localX = random.method_43048(16);
            int localZ = random.method_43048(16);

            int surfaceY = findSurfaceY(chunk, localX, localZ);

            // Integer.MIN_VALUE is the sentinel for a column where no block qualified.
            if (surfaceY == Integer.MIN_VALUE) {
                continue;
            }

            int worldX = chunkStartX + localX;
            int worldZ = chunkStartZ + localZ;

            class_2338 groundPos = new class_2338(worldX, surfaceY, worldZ);
            class_2338 plantPos = groundPos.method_10084();

            class_2680 groundState = chunk.method_8320(groundPos);
            class_2680 plantState = chunk.method_8320(plantPos);

            // The ground must be one specific block kind, and the block above it must be air.
            if (!groundState.method_27852(class_2246.field_10219)) {
                continue;
            }

            if (!plantState.method_26215()) {
                continue;
            }

            class_6880<class_1959> biome = world.method_23753(plantPos);

            if (isVegetationExcludedBiome(biome)) {
                continue;
            }

            class_2680 grassState = class_2246.field_10479.method_9564();

            // The block's own placement check runs first. Flag 2 sends the change to clients
            // without updating neighbouring blocks.
            if (grassState.method_26184(world, plantPos)) {
                world.method_8652(plantPos, grassState, 2);
                grassCreated++;
            }
        }

        return grassCreated;
    }

    private static int addExtraTree(class_3218 world, class_2818 chunk, class_5819 random) {
        return addExtraTree(world, chunk, random, false);
    }

    /**
     * Returns 1 when a tree is placed and 0 otherwise. The chance roll is always the first draw,
     * which keeps first-pass and migration sequences aligned.
     */
    private static int addExtraTree(
            class_3218 world,
            class_2818 chunk,
            class_5819 random,
            boolean chunkBiomeAlreadyChecked
    ) {
        // Rolling before any scan means about nine in ten chunks skip the biome probing entirely.
        if (random.method_43048(100) >= TREE_CHANCE_PERCENT) {
            return 0;
        }

        if (!chunkBiomeAlreadyChecked && !chunkMayContainExtraTreeBiome(world, chunk)) {
            return 0;
        }

        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();

        class_2338.class_2339 biomeProbe = new class_2338.class_2339();

        for (int attempt = 0; attempt < TREE_POSITION_ATTEMPTS; attempt++) {
            // Local coordinates fall in 3..12, so the two-block crown margin checked in
            // hasTreeSpace always fits. For example, 3+9=12 and 12+2=14 ≤ 15.
            int localX = 3 + random.method_43048(10);
            int localZ = 3 + random.method_43048(10);

            int worldX = chunkStartX + localX;
            int worldZ = chunkStartZ + localZ;

            int sampledSurfaceY = getTreeSurfaceStartY(chunk, localX, localZ);
            // The biome is probed near the sampled surface, so a cave biome below does not decide
            // the tree.
            int biomeSampleY = getTreeBiomeSampleY(world, chunk, sampledSurfaceY);

            biomeProbe.method_10103(worldX, biomeSampleY, worldZ);

            class_6880<class_1959> biome = world.method_23753(biomeProbe);

            if (!isExtraTreeBiome(biome)) {
                continue;
            }

            // The downward search starts from the heightmap sample instead of the chunk top
            // whenever a heightmap exists.
            int surfaceY = findTreeSurfaceY(chunk, localX, localZ, sampledSurfaceY);

            if (surfaceY == Integer.MIN_VALUE) {
                continue;
            }

            class_2338 groundPos = new class_2338(worldX, surfaceY, worldZ);
            class_2338 treeBase = groundPos.method_10084();

            class_2680 groundState = chunk.method_8320(groundPos);

            if (!isValidTreeGround(groundState)) {
                continue;
            }

            TreeBlocks treeBlocks = chooseTreeBlocks(biome);

            // The trunk is the minimum height plus 0 or 1, so a minimum of 5 gives 5 or 6 blocks.
            int trunkHeight = treeBlocks.minimumHeight() + random.method_43048(2);

            // The trunk base sits one block above the found ground.
            if (!hasTreeSpace(world, chunk, localX, surfaceY + 1, localZ, trunkHeight)) {
                continue;
            }

            placeSimpleTree(world, treeBase, treeBlocks, trunkHeight, random);

            return 1;
        }

        return 0;
    }

    /**
     * Probes a 4×4 grid at local 2, 6, 10 and 14 on both axes, which is 16 columns, and stops at
     * the first tree biome found.
     */
    private static boolean chunkMayContainExtraTreeBiome(class_3218 world, class_2818 chunk) {
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();

        class_2338.class_2339 biomeProbe = new class_2338.class_2339();

        for (int localX = 2; localX < 16; localX += 4) {
            for (int localZ = 2; localZ < 16; localZ += 4) {
                int sampleY = getTreeSurfaceStartY(chunk, localX, localZ);
                biomeProbe.method_10103(chunkStartX + localX, getTreeBiomeSampleY(world, chunk, sampleY), chunkStartZ + localZ);

                if (isExtraTreeBiome(world.method_23753(biomeProbe))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With a heightmap the sampled surface is used. Without one, sea level is clamped into the
     * chunk's height range, for example 63 stays 63 with a bottom of -64 and a top of 320.
     */
    private static int getTreeBiomeSampleY(class_3218 world, class_2818 chunk, int sampledSurfaceY) {
        if (chunk.method_39295(class_2902.class_2903.field_13203)) {
            return sampledSurfaceY;
        }

        return Math.max(
                chunk.method_31607(),
                Math.min(chunk.method_31600() - 1, world.method_8615())
        );
    }

    /**
     * Without a heightmap the search starts at the highest block; otherwise the heightmap value is
     * clamped to the range from bottom to top minus one.
     */
    private static int getTreeSurfaceStartY(class_2818 chunk, int localX, int localZ) {
        int maximumY = chunk.method_31600() - 1;

        if (!chunk.method_39295(class_2902.class_2903.field_13203)) {
            return maximumY;
        }

        int sampledY = chunk.method_12005(class_2902.class_2903.field_13203, localX, localZ);

        return Math.max(chunk.method_31607(), Math.min(maximumY, sampledY));
    }

    private static int findTreeSurfaceY(
            class_2818 chunk,
            int localX,
            int localZ,
            int startY
    ) {
        int worldX = chunk.method_12004().method_8326() + localX;
        int worldZ = chunk.method_12004().method_8328() + localZ;

        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int y = startY; y >= chunk.method_31607(); y--) {
            pos.method_10103(worldX, y, worldZ);

            class_2680 state = chunk.method_8320(pos);

            if (state.method_26215()) {
                continue;
            }

            // Blocks holding any fluid are passed over, so water and waterlogged blocks never
            // count as ground.
            if (!state.method_26227().method_15769()) {
                continue;
            }

            // Certain plant blocks and tagged blocks are skipped, so the tree roots on the solid
            // block beneath them.
            if (state.method_27852(class_2246.field_10479)
                    || state.method_27852(class_2246.field_10214)
                    || state.method_27852(class_2246.field_10112)
                    || state.method_27852(class_2246.field_10313)
                    || state.method_26164(class_3481.field_15503)) {
                continue;
            }

            return y;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Uses the same rules as findTreeSurfaceY but always scans the full height from the top.
     */
    private static int findSurfaceY(class_2818 chunk, int localX, int localZ) {
        int worldX = chunk.method_12004().method_8326() + localX;
        int worldZ = chunk.method_12004().method_8328() + localZ;

        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int y = chunk.method_31600() - 1; y >= chunk.method_31607(); y--) {
            pos.method_10103(worldX, y, worldZ);

            class_2680 state = chunk.method_8320(pos);

            if (state.method_26215()) {
                continue;
            }

            if (!state.method_26227().method_15769()) {
                continue;
            }

            if (state.method_27852(class_2246.field_10479)
                    || state.method_27852(class_2246.field_10214)
                    || state.method_27852(class_2246.field_10112)
                    || state.method_27852(class_2246.field_10313)
                    || state.method_26164(class_3481.field_15503)) {
                continue;
            }

            return y;
        }

        return Integer.MIN_VALUE;
    }

    private static boolean hasTreeSpace(
            class_3218 world,
            class_2818 chunk,
            int localX,
            int baseY,
            int localZ,
            int trunkHeight
    ) {
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();

        // The crown reaches two blocks out, so it must stay inside this chunk.
        if (localX - 2 < 0 || localX + 2 > 15 || localZ - 2 < 0 || localZ + 2 > 15) {
            return false;
        }

        // Player edits recorded in three dimensions all block a tree here. A missing dimension
        // leaves its state null, and that state is then ignored.
        PlayerModificationState future400kModifications =
                PlayerModificationState.getFuture400k(world);

        class_3218 future2K = world.method_8503().method_3847(ModDimensions.FUTURE_2K_WORLD);

        PlayerModificationState future2KModifications =
                future2K == null
                        ? null
                        : PlayerModificationState.getFuture2K(future2K);

        class_3218 overworld = world.method_8503().method_30002();

        PlayerModificationState presentModifications =
                overworld == null
                        ? null
                        : PlayerModificationState.get(overworld);

        class_2338.class_2339 pos = new class_2338.class_2339();

        // Only the trunk column from the base to base+trunkHeight is checked. Crown cells are
        // filled later only where they are air.
        for (int y = baseY; y <= baseY + trunkHeight; y++) {
            pos.method_10103(chunkStartX + localX, y, chunkStartZ + localZ);

            class_2680 state = chunk.method_8320(pos);

            // The player-edit check comes first, so an edited cell rejects the spot even if its
            // block could be replaced.
            if (isPlayerModifiedPosition(
                    pos,
                    presentModifications,
                    future2KModifications,
                    future400kModifications
            )) {
                return false;
            }

            if (canTreeReplace(state)) {
                continue;
            }

            return false;
        }

        return true;
    }

    private static boolean isPlayerModifiedPosition(
            class_2338 pos,
            PlayerModificationState presentModifications,
            PlayerModificationState future2KModifications,
            PlayerModificationState future400kModifications
    ) {
        return (presentModifications != null && presentModifications.hasModification(pos))
                || (future2KModifications != null && future2KModifications.hasModification(pos))
                || future400kModifications.hasModification(pos);
    }

    /**
     * Air, tagged blocks and a few plant blocks may be overwritten by the trunk; anything else
     * rejects the spot.
     */
    private static boolean canTreeReplace(class_2680 state) {
        return state.method_26215()
                || state.method_26164(class_3481.field_15503)
                || state.method_27852(class_2246.field_10479)
                || state.method_27852(class_2246.field_10214)
                || state.method_27852(class_2246.field_10112)
                || state.method_27852(class_2246.field_10313)
                || state.method_27852(class_2246.field_10477);
    }

    /**
     * Writes the trunk unconditionally over the checked column, then adds the crown and a single
     * top leaf.
     */
    private static void placeSimpleTree(
            class_3218 world,
            class_2338 treeBase,
            TreeBlocks treeBlocks,
            int trunkHeight,
            class_5819 random
    ) {
        for (int y = 0; y < trunkHeight; y++) {
            world.method_8652(
                    treeBase.method_10086(y),
                    treeBlocks.log().method_9564(),
                    2
            );
        }

        // The crown is centred on the top trunk block. Offsets -2..0 use radius 2 (5×5) and +1
        // uses radius 1 (3×3); a trunk of 5 gives layers at 2, 3, 4 and 5, with the top leaf at 6.
        int crownCenterY = trunkHeight - 1;

        for (int offsetY = -2; offsetY <= 1; offsetY++) {
            int radius = offsetY == 1 ? 1 : 2;

            for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
                    boolean corner = Math.abs(offsetX) == radius
                            && Math.abs(offsetZ) == radius;

                    // A coin flip is made only at corners, four per layer, so each tree uses
                    // exactly 16 boolean draws.
                    if (corner && random.method_43056()) {
                        continue;
                    }

                    class_2338 leafPos = treeBase.method_10069(
                            offsetX,
                            crownCenterY + offsetY,
                            offsetZ
                    );

                    // Leaves go only into air, so trunk blocks and existing terrain are left in
                    // place.
                    if (!world.method_8320(leafPos).method_26215()) {
                        continue;
                    }

                    world.method_8652(
                            leafPos,
                            treeBlocks.leaves().method_9564(),
                            2
                    );
                }
            }
        }

        // The top leaf sits two blocks above the last trunk block, above the radius-1 layer.
        class_2338 topLeaf = treeBase.method_10086(trunkHeight + 1);

        if (world.method_8320(topLeaf).method_26215()) {
            world.method_8652(
                    topLeaf,
                    treeBlocks.leaves().method_9564(),
                    2
            );
        }
    }

    /**
     * Only these five block kinds count as ground for a tree.
     */
    private static boolean isValidTreeGround(class_2680 state) {
        return state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_28685);
    }

    /**
     * The first matching biome group decides the log, leaves and minimum height. Biomes in neither
     * group get the default set with height 4.
     */
    private static TreeBlocks chooseTreeBlocks(class_6880<class_1959> biome) {
        if (matchesAny(biome, class_1972.field_9412, class_1972.field_35112)) {
            return new TreeBlocks(class_2246.field_10511, class_2246.field_10539, 5);
        }

        if (matchesAny(
                biome,
                class_1972.field_9420,
                class_1972.field_35119,
                class_1972.field_35113
        )) {
            return new TreeBlocks(class_2246.field_10037, class_2246.field_9988, 6);
        }

        return new TreeBlocks(class_2246.field_10431, class_2246.field_10503, 4);
    }

    /**
     * The exclusion list is checked first, so a biome on it is rejected even if it is also on the
     * accepted list.
     */
    private static boolean isExtraTreeBiome(class_6880<class_1959> biome) {
        if (matchesAny(
                biome,
                class_1972.field_9451,
                class_1972.field_9455,
                class_1972.field_35117,
                class_1972.field_9471,
                class_1972.field_38748
        )) {
            return false;
        }

        return matchesAny(
                biome,
                class_1972.field_9409,
                class_1972.field_9414,
                class_1972.field_9475,
                class_1972.field_9412,
                class_1972.field_35112,
                class_1972.field_9420,
                class_1972.field_35119,
                class_1972.field_35113
        );
    }

    /**
     * Grass uses the same biome exclusion list as trees.
     */
    private static boolean isVegetationExcludedBiome(class_6880<class_1959> biome) {
        return isTreeExcludedBiome(biome);
    }

    private static boolean isTreeExcludedBiome(class_6880<class_1959> biome) {
        return matchesAny(
                biome,
                class_1972.field_9417,
                class_1972.field_35118,
                class_1972.field_9440,
                class_1972.field_9449,
                class_1972.field_9430,
                class_1972.field_35114,
                class_1972.field_9424,
                class_1972.field_9415,
                class_1972.field_9443,
                class_1972.field_35110,
                class_1972.field_38748,
                class_1972.field_9434,
                class_1972.field_9478,
                class_1972.field_9419,
                class_1972.field_9438,
                class_1972.field_9463,
                class_1972.field_9423,
                class_1972.field_9446,
                class_1972.field_9467,
                class_1972.field_9470,
                class_1972.field_9441,
                class_1972.field_9439,
                class_1972.field_9408,
                class_1972.field_9435,
                class_1972.field_9418,
                class_1972.field_9462
        );
    }

    @SafeVarargs
    private static boolean matchesAny(
            class_6880<class_1959> biome,
            class_5321<class_1959>... biomeKeys
    ) {
        for (class_5321<class_1959> biomeKey : biomeKeys) {
            if (biome.method_40225(biomeKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the block pair for one tree kind and the trunk height before the random 0–1 extra.
     */
    private record TreeBlocks(
            class_2248 log,
            class_2248 leaves,
            int minimumHeight
    ) {
    }
}
