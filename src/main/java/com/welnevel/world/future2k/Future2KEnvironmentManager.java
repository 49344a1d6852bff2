/*
 * Keeps blocks in the FUTURE_2K_WORLD dimension in line with the era rules in two ways.
 * Whole-chunk passes run once per chunk key and are recorded in Future2KEnvironmentState. Single
 * changed positions are queued and rewritten a few at a time at the end of each server tick. On
 * chunk load, copied chunks get the rule pass. Ruined chunks also get the water-decay pass, which
 * first restores cells from the chunk at the same coordinates in the method_30002 world, then runs
 * the concrete-decay migration, then the combined rule pipeline. Each pass edits sections in place
 * and refreshes and relights the chunk only if a cell changed.
 */
package com.welnevel.world.future2k;

import com.welnevel.registry.ModDimensions;
import com.welnevel.world.future.FutureWaterDecayRules;
import com.welnevel.world.future400k.Future400kRuinProcessor;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.sync.Future2KChangeTracker;
import com.welnevel.world.sync.SafeEraBlockWriter;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3612;
import net.minecraft.server.MinecraftServer;

public final class Future2KEnvironmentManager {
    /**
     * Upper bound on positions written per tick. It also sets the inspection cap to twice this,
     * 64, so requeued positions in unloaded chunks cannot keep one tick looping.
     */
    private static final int MAX_POSITIONS_PER_TICK = 32;
    /**
     * Time budget per tick: 4,000,000 ns is 4 ms. It is checked only before each queued position,
     * so one slow position can overrun it.
     */
    private static final long MAX_WORK_NANOS_PER_TICK = 4_000_000L;
    /**
     * Packed block positions awaiting a rewrite. The set drops duplicates, so a position reported
     * several times before the next tick is handled once. Insertion order lets the tick drain it
     * oldest first, and requeued entries go to the back.
     */
    private static final Set<Long> PENDING_POSITIONS = new LinkedHashSet<>();

    private Future2KEnvironmentManager() {}

    public static void register() {
        // Only chunks of FUTURE_2K_WORLD are touched. The rule pass runs before the water-decay
        // pass, and the decay pass is limited to chunks Future2KChunkState reports as ruined.
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) return;
            cleanChunkOnce(world, chunk);
            long chunkKey = chunk.method_12004().method_8324();
            if (Future2KChunkState.get(world).isRuined(chunkKey)) ensureWaterDecayCleaned(world, chunk);
        });
        // Drains the queue filled by onBlockChanged at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(Future2KEnvironmentManager::onServerTick);
    }

    /**
     * Same sequence as the chunk-load listener, for callers that need a chunk prepared outside
     * that event. Repeating it is cheap because each pass records its chunk key once done.
     */
    public static void ensureCleaned(class_3218 world, class_2818 chunk) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) return;
        cleanChunkOnce(world, chunk);
        long chunkKey = chunk.method_12004().method_8324();
        if (Future2KChunkState.get(world).isRuined(chunkKey)) ensureWaterDecayCleaned(world, chunk);
    }

    /**
     * Runs at most once per chunk key. The flag is set only after all three passes, so if one of
     * them throws, the chunk is tried again on a later call.
     */
    public static void ensureWaterDecayCleaned(class_3218 world, class_2818 chunk) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) return;
        long chunkKey = chunk.method_12004().method_8324();
        Future2KEnvironmentState state = Future2KEnvironmentState.get(world);
        if (state.isWaterDecayCleaned(chunkKey)) return;
        // Restoration runs first so the decay migration and the rule pipeline below also apply to
        // the cells it writes back.
        ensurePathMigration(world, chunk);
        Future400kRuinProcessor.applyConcreteDecayMigration(world, chunk);
        cleanWaterDecay(world, chunk);
        state.markWaterDecayCleaned(chunkKey);
        // Set unconditionally here, while the passes themselves set it only when they changed a
        // cell.
        chunk.method_12008(true);
    }

    /**
     * Pulls two kinds of cells back from the chunk at the same chunk coordinates in the
     * method_30002 world. Each source field_10194 cell becomes field_10219. A source wooden water
     * path over an empty or field_28680 cell becomes water if FutureWaterDecayRules would flood
     * it. There is no dimension check here, so callers must do it. A null source world returns
     * before the flag is set, so that case is retried later.
     */
    public static void ensurePathMigration(class_3218 world, class_2818 chunk) {
        long chunkKey = chunk.method_12004().method_8324();
        Future2KEnvironmentState state = Future2KEnvironmentState.get(world);
        if (state.isPathMigrationComplete(chunkKey)) return;

        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) return;
        class_2818 presentChunk = overworld.method_8497(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
        class_2826[] sourceSections = presentChunk.method_12006();
        class_2826[] destinationSections = chunk.method_12006();
        // Sections are paired by index and only up to the shorter array, so extra sections in
        // either chunk are ignored.
        int sectionCount = Math.min(sourceSections.length, destinationSections.length);
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        // One mutable position is reused for every cell passed to FutureWaterDecayRules.transform
        // instead of allocating one per cell.
        class_2338.class_2339 mutablePos = new class_2338.class_2339();
        int restored = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 sourceSection = sourceSections[sectionIndex];
            class_2826 destinationSection = destinationSections[sectionIndex];
            // Sections whose source fails the method_19523 test for field_10194 or a wooden water
            // path are skipped before the 4096-cell scan.
            if (sourceSection == null || destinationSection == null
                    || !sourceSection.method_19523(candidate -> candidate.method_27852(class_2246.field_10194)
                    || FutureWaterDecayRules.isWoodenWaterPath(candidate))) continue;

            boolean changedSection = false;
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        class_2680 sourceState = sourceSection.method_12254(x, y, z);
                        class_2680 currentState = destinationSection.method_12254(x, y, z);
                        class_2680 targetState = null;

                        if (sourceState.method_27852(class_2246.field_10194)) {
                            targetState = class_2246.field_10219.method_9564();
                        } else if (FutureWaterDecayRules.isWoodenWaterPath(sourceState)
                                && (currentState.method_26215() || currentState.method_27852(class_2246.field_28680))) {
                            // World coordinates come from the destination chunk's bottom Y. For
                            // example, chunk start X 32, Z -16, bottom Y -64, section 5 and local
                            // (2, 3, 7) give (34, 19, -9).
                            mutablePos.method_10103(startX + x,
                                    bottomY + sectionIndex * 16 + y,
                                    startZ + z);
                            // The path is run through the water-decay rules in the destination
                            // chunk's context. Only a water result is written; any other result
                            // leaves the cell as it is.
                            class_2680 floodedState = FutureWaterDecayRules.transform(chunk, mutablePos, sourceState);
                            if (floodedState.method_27852(class_2246.field_10382)) {
                                targetState = class_2246.field_10382.method_9564();
                            }
                        }

                        // Writing only differing states keeps restored a count of real changes,
                        // and that count decides whether the chunk-wide refresh below runs.
                        if (targetState != null && !currentState.equals(targetState)) {
                            destinationSection.method_16675(x, y, z, targetState);
                            changedSection = true;
                            restored++;
                        }
                    }
                }
            }
            // method_12253 runs once per changed section after its edits rather than once per
            // cell.
            if (changedSection) destinationSection.method_12253();
        }

        // method_16684 for the four class_2903 types, the relight and method_12008 run only when a
        // cell changed, since each works on the whole chunk.
        if (restored > 0) {
            class_2902.method_16684(chunk, EnumSet.of(
                    class_2902.class_2903.field_13202,
                    class_2902.class_2903.field_13200,
                    class_2902.class_2903.field_13197,
                    class_2902.class_2903.field_13203));
            EraLightingManager.relightChunk(world, chunk);
            chunk.method_12008(true);
        }
        // Recorded whether or not anything was restored, so a chunk with nothing to restore is not
        // scanned again.
        state.markPathMigrationComplete(chunkKey);
    }

    /**
     * Copies every field_10597 cell from the chunk at the same coordinates in the method_30002
     * world wherever the destination state differs. Properties are copied too, since whole states
     * are compared. Like ensurePathMigration it has no dimension check, and it records completion
     * only after a scan.
     */
    public static void ensureVinesPreserved(class_3218 world, class_2818 chunk) {
        long chunkKey = chunk.method_12004().method_8324();
        Future2KEnvironmentState state = Future2KEnvironmentState.get(world);
        if (state.areVinesPreserved(chunkKey)) return;

        class_3218 overworld = world.method_8503().method_30002();
        if (overworld == null) return;
        class_2818 presentChunk = overworld.method_8497(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
        class_2826[] sourceSections = presentChunk.method_12006();
        class_2826[] destinationSections = chunk.method_12006();
        int sectionCount = Math.min(sourceSections.length, destinationSections.length);
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        int restored = 0;

        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 sourceSection = sourceSections[sectionIndex];
            class_2826 destinationSection = destinationSections[sectionIndex];
            if (sourceSection == null || destinationSection == null
                    || !sourceSection.method_19523(candidate -> candidate.method_27852(class_2246.field_10597))) continue;
            boolean sectionChanged = false;
            for (int localY = 0; localY < 16; localY++) {
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 sourceState = sourceSection.method_12254(localX, localY, localZ);
                        // Only cells holding field_10597 in the source are considered, and equal
                        // states are skipped so restored counts only real writes.
                        if (!sourceState.method_27852(class_2246.field_10597)) continue;
                        class_2680 currentState = destinationSection.method_12254(localX, localY, localZ);
                        if (currentState.equals(sourceState)) continue;
                        destinationSection.method_16675(localX, localY, localZ, sourceState);
                        // Unlike ensurePathMigration, each written position is passed to
                        // method_14128 of the world's chunk manager, with a fresh position object
                        // per call.
                        class_2338 restoredPos = new class_2338(startX + localX,
                                bottomY + sectionIndex * 16 + localY,
                                startZ + localZ);
                        world.method_14178().method_14128(restoredPos);
                        sectionChanged = true;
                        restored++;
                    }
                }
            }
            if (sectionChanged) destinationSection.method_12253();
        }

        if (restored > 0) {
            class_2902.method_16684(chunk, EnumSet.of(
                    class_2902.class_2903.field_13202,
                    class_2902.class_2903.field_13200,
                    class_2902.class_2903.field_13197,
                    class_2902.class_2903.field_13203));
            EraLightingManager.relightChunk(world, chunk);
            chunk.method_12008(true);
        }
        state.markVinesPreserved(chunkKey);
    }

    /**
     * Queues the changed position and its neighbour in each class_2350 value, seven entries at
     * most since duplicates collapse. Positions in other dimensions are ignored. Nothing is
     * rewritten here; the work happens on later ticks, in queue order.
     */
    public static void onBlockChanged(class_3218 world, class_2338 pos) {
        if (!world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)) return;
        PENDING_POSITIONS.add(pos.method_10063());
        for (class_2350 direction : class_2350.values()) PENDING_POSITIONS.add(pos.method_10093(direction).method_10063());
    }

    /**
     * Processes queued positions until one limit is hit: 32 written, min(queue size, 64)
     * inspected, 4 ms elapsed or an empty queue. For example, with 100 queued positions all in
     * unloaded chunks, 64 are taken and each is requeued at the back, so the loop stops with
     * nothing written.
     */
    private static void onServerTick(MinecraftServer server) {
        if (PENDING_POSITIONS.isEmpty()) return;
        class_3218 future2K = server.method_3847(ModDimensions.FUTURE_2K_WORLD);
        // If the dimension is not available, the queue is kept for a later tick.
        if (future2K == null) return;

        int processed = 0;
        int inspected = 0;
        long startedAt = System.nanoTime();
        int maximumInspections = Math.min(PENDING_POSITIONS.size(), MAX_POSITIONS_PER_TICK * 2);

        while (processed < MAX_POSITIONS_PER_TICK
                && inspected < maximumInspections
                && System.nanoTime() - startedAt < MAX_WORK_NANOS_PER_TICK
                && !PENDING_POSITIONS.isEmpty()) {
            // Takes the oldest entry. Removing it and later re-adding it moves it to the back of
            // the insertion order.
            Long packedPos = PENDING_POSITIONS.iterator().next();
            PENDING_POSITIONS.remove(packedPos);
            inspected++;

            class_2338 pos = class_2338.method_10092(packedPos);
            // The arithmetic shift floors negative coordinates, so x -1 maps to chunk -1, not 0.
            int chunkX = pos.method_10263() >> 4;
            int chunkZ = pos.method_10260() >> 4;
            // Positions in chunks that are not loaded are requeued rather than dropped. They count
            // as inspected but not processed.
            if (!future2K.method_14178().method_12123(chunkX, chunkZ)) {
                PENDING_POSITIONS.add(packedPos);
                continue;
            }

            class_2680 currentState = future2K.method_8320(pos);
            // Same three-step pipeline as cleanWaterDecay, each step applied to the previous
            // result, but using the world overloads, whose neighbour reads may cross chunk
            // borders.
            class_2680 targetState = Future2KEnvironmentalRules.transform(future2K, pos, currentState);
            targetState = FutureWaterDecayRules.transform(future2K, pos, targetState);
            targetState = removeMossCarpetAboveWater(future2K, pos, targetState);
            // A null chunk object requeues the position just like the load check above.
            class_2818 loadedChunk = future2K.method_14178().method_21730(chunkX, chunkZ);
            if (loadedChunk == null) {
                PENDING_POSITIONS.add(packedPos);
                continue;
            }
            // Only a write reported by SafeEraBlockWriter is forwarded to Future2KChangeTracker.
            // processed grows either way, so unchanged positions still use the per-tick allowance.
            if (SafeEraBlockWriter.setBlock(future2K, loadedChunk, pos, targetState)) {
                Future2KChangeTracker.onBlockChanged(future2K, pos);
            }
            processed++;
        }
    }

    /**
     * Runs the full rule pipeline over every cell of each non-null section that does not report
     * method_38292. Each changed cell is written in place and its position passed to method_14128.
     * Only chunk overloads are used, so no rule reads outside this chunk.
     */
    private static void cleanWaterDecay(class_3218 world, class_2818 chunk) {
        class_2826[] sections = chunk.method_12006();
        int bottomY = chunk.method_31607();
        int startX = chunk.method_12004().method_8326();
        int startZ = chunk.method_12004().method_8328();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292()) continue;
            int sectionStartY = bottomY + sectionIndex * 16;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2338 pos = new class_2338(startX + localX, worldY, startZ + localZ);
                        class_2680 currentState = section.method_12254(localX, localY, localZ);
                        class_2680 targetState = Future2KEnvironmentalRules.transform(chunk, pos, currentState);
                        targetState = FutureWaterDecayRules.transform(chunk, pos, targetState);
                        targetState = removeMossCarpetAboveWater(chunk, pos, targetState);
                        if (currentState.equals(targetState)) continue;
                        section.method_16675(localX, localY, localZ, targetState);
                        world.method_14178().method_14128(pos);
                        changedBlocks++;
                    }
                }
            }
        }

        if (changedBlocks > 0) {
            // Here method_12253 runs on every non-null section, including ones with no edits.
            for (class_2826 section : sections) {
                if (section != null) section.method_12253();
            }
            class_2902.method_16684(chunk, EnumSet.of(
                    class_2902.class_2903.field_13202,
                    class_2902.class_2903.field_13200,
                    class_2902.class_2903.field_13197,
                    class_2902.class_2903.field_13203));
            EraLightingManager.relightChunk(world, chunk);
            chunk.method_12008(true);
        }
    }

    /**
     * World-backed variant used by the tick queue. field_28680 becomes the field_10124 state when
     * the fluid below matches class_3612.field_15910, and that read may reach a neighbouring
     * chunk.
     */
    private static class_2680 removeMossCarpetAboveWater(class_3218 world, class_2338 pos, class_2680 state) {
        if (!state.method_27852(class_2246.field_28680)) return state;
        if (world.method_8316(pos.method_10074()).method_39360(class_3612.field_15910)) {
            return class_2246.field_10124.method_9564();
        }
        return state;
    }

    /**
     * Chunk-only variant: if the cell below lies outside this chunk's columns or vertical range,
     * the state is kept rather than read across the border. For example, a field_28680 at the
     * chunk's bottom Y has its below cell at bottom Y minus 1 and is left unchanged.
     */
    private static class_2680 removeMossCarpetAboveWater(class_2818 chunk, class_2338 pos, class_2680 state) {
        if (!state.method_27852(class_2246.field_28680)) return state;
        class_2338 below = pos.method_10074();
        if (below.method_10263() >> 4 != chunk.method_12004().field_9181
                || below.method_10260() >> 4 != chunk.method_12004().field_9180
                || below.method_10264() < chunk.method_31607()
                || below.method_10264() >= chunk.method_31600()) return state;
        if (chunk.method_8316(below).method_39360(class_3612.field_15910)) {
            return class_2246.field_10124.method_9564();
        }
        return state;
    }

    /**
     * Applies only Future2KEnvironmentalRules, without the water-decay or field_28680 steps, and
     * only to chunks Future2KChunkState reports as copied. Uncopied chunks are neither changed nor
     * marked. A copied chunk is marked cleaned after one pass even when nothing changed, so the
     * scan is not repeated for that key.
     */
    private static void cleanChunkOnce(class_3218 world, class_2818 chunk) {
        long chunkKey = chunk.method_12004().method_8324();
        Future2KChunkState chunkState = Future2KChunkState.get(world);
        if (!chunkState.isCopied(chunkKey)) return;
        Future2KEnvironmentState state = Future2KEnvironmentState.get(world);
        if (state.isCleaned(chunkKey)) return;

        class_2826[] sections = chunk.method_12006();
        int bottomY = chunk.method_31607();
        int chunkStartX = chunk.method_12004().method_8326();
        int chunkStartZ = chunk.method_12004().method_8328();
        int changedBlocks = 0;

        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            class_2826 section = sections[sectionIndex];
            if (section == null || section.method_38292()) continue;
            int sectionStartY = bottomY + sectionIndex * 16;
            boolean sectionChanged = false;

            for (int localY = 0; localY < 16; localY++) {
                int worldY = sectionStartY + localY;
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        class_2680 currentState = section.method_12254(localX, localY, localZ);
                        class_2338 pos = new class_2338(chunkStartX + localX, worldY, chunkStartZ + localZ);
                        class_2680 targetState = Future2KEnvironmentalRules.transform(chunk, pos, currentState);
                        if (currentState.equals(targetState)) continue;
                        // Unlike cleanWaterDecay, this pass does not hand changed positions to
                        // method_14128.
                        section.method_16675(localX, localY, localZ, targetState);
                        sectionChanged = true;
                        changedBlocks++;
                    }
                }
            }
            if (sectionChanged) section.method_12253();
        }

        if (changedBlocks > 0) {
            class_2902.method_16684(chunk, EnumSet.of(
                    class_2902.class_2903.field_13202,
                    class_2902.class_2903.field_13200,
                    class_2902.class_2903.field_13197,
                    class_2902.class_2903.field_13203));
            EraLightingManager.relightChunk(world, chunk);
            chunk.method_12008(true);
        }
        state.markCleaned(chunkKey);
        // Logs the chunk coordinates and changed-cell count for every copied chunk processed,
        // including those with zero changes.
        System.out.println("[WelneVel Future2K] Regole acqua/ortaggi applicate: "
                + chunk.method_12004().field_9181 + ", " + chunk.method_12004().field_9180
                + " | Blocchi rimossi: " + changedBlocks);
    }
}
