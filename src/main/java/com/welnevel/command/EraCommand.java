/*
 * Registers the /era command tree, whose nine subcommands move the calling player between the
 * Overworld and the era dimensions, plus an end-of-tick hook that runs delayed entity cleanup.
 * Each handler resolves the player and the destination world. Some handlers then check or prepare
 * terrain around the player's current chunk before calling teleportPlayer, which keeps the
 * player's coordinates and rotation, notifies the time and arrival managers when the world
 * changes, and may queue a cleanup. PENDING_ENTITY_CLEANUPS is the state shared between
 * teleportPlayer and the tick hook: a queued world is counted down and then has its disallowed
 * loaded non-player entities removed. register must run at startup, or neither the command nor the
 * hook exists.
 */
package com.welnevel.command;

import com.welnevel.registry.ModDimensions;
import com.welnevel.time.TemporalEraTimeManager;
import com.welnevel.travel.TemporalTravelArrivalManager;
import com.welnevel.world.copy.ChunkCopier;
import com.welnevel.world.copy.Past10ChunkLoader;
import com.welnevel.world.entity.PlayerCreatedEntityRules;
import com.welnevel.world.init.EraChunkInitializationManager;
import com.welnevel.world.light.EraLightingManager;
import com.welnevel.world.past.Past10LeafCleanup;
import com.welnevel.world.past1b.Past1BChunkInitializer;
import com.welnevel.world.past3b.Past3BEntityManager;
import com.welnevel.world.past400k.Past400kChunkInitializer;
import com.welnevel.world.past400k.Past400kEntityManager;
import com.welnevel.world.past400k.Past400kModifier;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5575;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public final class EraCommand {
    /**
     * Countdown start for a queued cleanup. With 2, the first tick end lowers it to 1 and stores
     * it, and the second tick end reaches 0 and runs the cleanup.
     */
    private static final int ENTITY_CLEANUP_DELAY_TICKS = 2;

    /**
     * Keyed by destination world, so at most one pending cleanup exists per world. A second travel
     * to the same world before the countdown ends resets it to the full delay rather than adding
     * another run.
     */
    private static final Map<class_5321<class_1937>, Integer> PENDING_ENTITY_CLEANUPS = new HashMap<>();

    private EraCommand() {
    }

    /**
     * Hooks into two Fabric events: the command callback builds the tree whenever a dispatcher is
     * set up, and the tick hook is registered directly.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher)
        );
        // Called at the end of every server tick; it returns at once while nothing is queued.
        ServerTickEvents.END_SERVER_TICK.register(EraCommand::processPendingEntityCleanups);
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Every child literal takes no arguments, and each handler returns 1 on success and 0
        // after sending an error.
        dispatcher.register(class_2170.method_9247("era")
                .then(class_2170.method_9247("present")
                        .executes(EraCommand::goToPresent)
                )
                .then(class_2170.method_9247("past1b")
                        .executes(EraCommand::goToPast1B)
                )
                .then(class_2170.method_9247("past400k")
                        .executes(EraCommand::goToPast400k)
                )
                .then(class_2170.method_9247("past10")
                        .executes(EraCommand::goToPast10)
                )
                .then(class_2170.method_9247("future2k")
                        .executes(EraCommand::goToFuture2K)
                )
                .then(class_2170.method_9247("future400k")
                        .executes(EraCommand::goToFuture400k)
                )
                .then(class_2170.method_9247("future3b")
                        .executes(EraCommand::goToFuture3B)
                )
                .then(class_2170.method_9247("future6b")
                        .executes(EraCommand::goToFuture6B)
                )
                .then(class_2170.method_9247("past3b")
                        .executes(EraCommand::goToPast3B)
                )
        );
    }

    /**
     * From a past era, the Overworld's dirt and grass in the 5x5 chunks around the player are
     * normalized before arrival. From the Overworld or a future era, the player is only moved. The
     * player keeps the same x and z, so the chunk computed here is also the arrival chunk.
     */
    private static int goToPresent(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            // Throws when the command source is not a player, for example the console; that case
            // is reported and returns 0.
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        int normalizedSurfaceBlocks = 0;

        // Must be checked before teleportPlayer, because afterwards the player's world is the
        // Overworld and the test would always fail.
        if (isPastEra(player.method_51469().method_27983())) {
            class_1923 centerChunk = new class_1923(player.method_24515());
            // Radius 2 covers offsets -2..2 on both axes, which is 25 chunks; the return value is
            // the total number of changed blocks over all of them.
            normalizedSurfaceBlocks = normalizePresentArea(overworld, centerChunk, 2);
            // Uses the same center chunk and radius as the normalization, so both steps cover the
            // same 25-chunk area.
            Past10LeafCleanup.flushAround(server.method_3847(ModDimensions.PAST10_WORLD), overworld, centerChunk, 2);
        }

        teleportPlayer(player, overworld);

        // Copied into an effectively final local because the feedback lambda cannot capture the
        // reassigned variable.
        int finalNormalizedSurfaceBlocks = normalizedSurfaceBlocks;

        source.method_9226(
                () -> class_2561.method_43470("You have returned to the present."
                        + (finalNormalizedSurfaceBlocks > 0
                        ? " Dirt/Grass updated: " + finalNormalizedSurfaceBlocks + "."
                        : "")),
                false
        );

        return 1;
    }

    /**
     * No terrain is prepared; since Past3B uses entity removal rules, teleportPlayer still queues
     * a cleanup when the player comes from another world.
     */
    private static int goToPast3B(CommandContext<class_2168> context) {
        return teleportToWorld(
                context,
                ModDimensions.PAST3B_WORLD,
                "You traveled 3 billion years into the past.",
                "The Past3B dimension is not loaded."
        );
    }

    /**
     * Only the player's own chunk in Past1B is initialized before arrival, and there is no
     * Overworld chunk check.
     */
    private static int goToPast1B(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 past1BWorld = server.method_3847(ModDimensions.PAST1B_WORLD);

        if (past1BWorld == null) {
            source.method_9213(class_2561.method_43470("The Past1B dimension is not loaded."));
            return 0;
        }

        class_1923 centerChunk = new class_1923(player.method_24515());

        // Radius 0 makes both loops run once with offset 0, so exactly one chunk is prepared.
        preparePast1BArea(past1BWorld, centerChunk, 0);

        teleportPlayer(player, past1BWorld);

        source.method_9226(
                () -> class_2561.method_43470("You traveled 1 billion years into the past."),
                false
        );

        return 1;
    }

    /**
     * The entry chunk is cleaned only when the player comes from the Overworld or Past10. From any
     * other world, nothing is cleaned and the message has no snow count.
     */
    private static int goToPast400k(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 past400kWorld = server.method_3847(ModDimensions.PAST400K_WORLD);

        if (past400kWorld == null) {
            source.method_9213(class_2561.method_43470("The Past400k dimension is not loaded."));
            return 0;
        }

        int removedUnsupportedSnow = 0;

        class_3218 sourceWorld = player.method_51469();

        if (sourceWorld.method_27983().equals(class_1937.field_25179)
                || sourceWorld.method_27983().equals(ModDimensions.PAST10_WORLD)) {
            class_1923 entryChunkPos = new class_1923(player.method_24515());
            // Returns how many snow layers were removed; the count also decides whether the extra
            // heightmap and lighting work ran.
            removedUnsupportedSnow = cleanupPast400kEntryChunk(past400kWorld, entryChunkPos);
        }

        teleportPlayer(player, past400kWorld);

        int finalRemovedUnsupportedSnow = removedUnsupportedSnow;

        source.method_9226(
                () -> class_2561.method_43470("You traveled 400'000 years into the past."
                        + (finalRemovedUnsupportedSnow > 0
                        ? " Unsupported snow removed: " + finalRemovedUnsupportedSnow + "."
                        : "")),
                false
        );

        return 1;
    }

    private static int goToPast10(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        class_1923 centerChunk = new class_1923(player.method_24515());

        // From the Overworld, all 25 chunks in radius 2 must already be loaded. For example, if 3
        // are not, travel is refused with "Missing chunks: 3". From another world they are loaded
        // here instead. This check runs before the destination world is looked up.
        int missingChunks = countOrLoadOverworldChunks(player, overworld, centerChunk, 2);

        if (missingChunks > 0) {
            source.method_9213(
                    class_2561.method_43470("Wait for the Overworld chunks to load. Missing chunks: "
                            + missingChunks
                            + ".")
            );

            return 0;
        }

        // The destination is looked up only after the chunk check passes, so a missing Past10
        // world is reported only once the Overworld area is ready.
        class_3218 past10World = server.method_3847(ModDimensions.PAST10_WORLD);

        if (past10World == null) {
            source.method_9213(class_2561.method_43470("The Past10 dimension is not loaded."));
            return 0;
        }

        // Runs after the Overworld area is known to be loaded, so the Past10 chunk at the player's
        // position is initialized from a present Overworld chunk.
        Past10ChunkLoader.ensureInitialized(past10World, centerChunk);

        teleportPlayer(player, past10World);

        source.method_9226(
                () -> class_2561.method_43470("You traveled 10 years into the past."),
                false
        );

        return 1;
    }

    /**
     * Same Overworld readiness check as Past10, but nothing is prepared in Future2K. Future2K is
     * not in usesEntityRemovalRules, so no cleanup is queued.
     */
    private static int goToFuture2K(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        class_1923 centerChunk = new class_1923(player.method_24515());

        // Zero when the player is outside the Overworld, because the area is loaded rather than
        // counted.
        int missingChunks = countOrLoadOverworldChunks(player, overworld, centerChunk, 2);

        if (missingChunks > 0) {
            source.method_9213(
                    class_2561.method_43470("Wait for the Overworld chunks to load. Missing chunks: "
                            + missingChunks
                            + ".")
            );

            return 0;
        }

        class_3218 future2KWorld = server.method_3847(ModDimensions.FUTURE_2K_WORLD);

        if (future2KWorld == null) {
            source.method_9213(class_2561.method_43470("The Future2K dimension is not loaded."));
            return 0;
        }

        teleportPlayer(player, future2KWorld);

        source.method_9226(
                () -> class_2561.method_43470("You traveled 2'000 years into the future."),
                false
        );

        return 1;
    }

    /**
     * Same flow as goToFuture2K: an Overworld readiness check, then a plain teleport with no
     * destination preparation and no entity cleanup.
     */
    private static int goToFuture400k(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        class_1923 centerChunk = new class_1923(player.method_24515());

        int missingChunks = countOrLoadOverworldChunks(player, overworld, centerChunk, 2);

        if (missingChunks > 0) {
            source.method_9213(
                    class_2561.method_43470("Wait for the Overworld chunks to load. Missing chunks: "
                            + missingChunks
                            + ".")
            );

            return 0;
        }

        class_3218 future400kWorld = server.method_3847(ModDimensions.FUTURE_400K_WORLD);

        if (future400kWorld == null) {
            source.method_9213(class_2561.method_43470("The Future400k dimension is not loaded."));
            return 0;
        }

        teleportPlayer(player, future400kWorld);

        source.method_9226(
                () -> class_2561.method_43470("You traveled 400'000 years into the future."),
                false
        );

        return 1;
    }

    /**
     * Adds a third gate after the Overworld check and the world lookup: the arrival chunk must
     * report ready, or travel is refused so the player can retry.
     */
    private static int goToFuture3B(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        class_1923 centerChunk = new class_1923(player.method_24515());

        int missingChunks = countOrLoadOverworldChunks(player, overworld, centerChunk, 2);

        if (missingChunks > 0) {
            source.method_9213(
                    class_2561.method_43470("Wait for the Overworld chunks to load. Missing chunks: "
                            + missingChunks
                            + ".")
            );

            return 0;
        }

        class_3218 future3BWorld = server.method_3847(ModDimensions.FUTURE_3B_WORLD);

        if (future3BWorld == null) {
            source.method_9213(class_2561.method_43470("The Future3B dimension is not loaded."));
            return 0;
        }

        // When this returns false, the player is not moved, so the era time and arrival hooks in
        // teleportPlayer do not run.
        boolean arrivalChunkReady = EraChunkInitializationManager.prepareArrivalChunk(
                future3BWorld,
                centerChunk
        );

        if (!arrivalChunkReady) {
            source.method_9213(class_2561.method_43470("The destination timeline is still rebuilding. Try the travel again."));
            return 0;
        }

        teleportPlayer(player, future3BWorld);

        source.method_9226(
                () -> class_2561.method_43470("You traveled 3 billion years into the future."),
                false
        );

        return 1;
    }

    /**
     * Same gates as goToFuture3B; Future6B also uses entity removal rules, so a cleanup is queued
     * after a change of world.
     */
    private static int goToFuture6B(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (overworld == null) {
            source.method_9213(class_2561.method_43470("The Overworld is not available."));
            return 0;
        }

        class_1923 centerChunk = new class_1923(player.method_24515());

        int missingChunks = countOrLoadOverworldChunks(player, overworld, centerChunk, 2);

        if (missingChunks > 0) {
            source.method_9213(
                    class_2561.method_43470("Wait for the Overworld chunks to load. Missing chunks: "
                            + missingChunks
                            + ".")
            );

            return 0;
        }

        class_3218 future6BWorld = server.method_3847(ModDimensions.FUTURE_6B_WORLD);

        if (future6BWorld == null) {
            source.method_9213(class_2561.method_43470("The Future6B dimension is not loaded."));
            return 0;
        }

        boolean arrivalChunkReady = EraChunkInitializationManager.prepareArrivalChunk(
                future6BWorld,
                centerChunk
        );

        if (!arrivalChunkReady) {
            source.method_9213(class_2561.method_43470("The destination timeline is still rebuilding. Try the travel again."));
            return 0;
        }

        teleportPlayer(player, future6BWorld);

        source.method_9226(
                () -> class_2561.method_43470("You traveled 6 billion years into the future."),
                false
        );

        return 1;
    }

    /**
     * Initializes the Past400k chunk first, so snow removal works on the initialized chunk. When
     * nothing is removed it returns 0 early and skips the heightmap, lighting and flag work.
     */
    private static int cleanupPast400kEntryChunk(class_3218 past400kWorld, class_1923 chunkPos) {
        class_2818 chunk = past400kWorld.method_8497(chunkPos.field_9181, chunkPos.field_9180);

        Past400kChunkInitializer.ensureInitialized(past400kWorld, chunk);

        int removed = Past400kModifier.removeUnsupportedSnowLayers(chunk);

        if (removed <= 0) {
            return 0;
        }

        // The removed layers change the chunk's top blocks, so these four heightmap types are
        // recomputed before the chunk is relit.
        class_2902.method_16684(
                chunk,
                EnumSet.of(
                        class_2902.class_2903.field_13202,
                        class_2902.class_2903.field_13200,
                        class_2902.class_2903.field_13197,
                        class_2902.class_2903.field_13203
                )
        );

        EraLightingManager.relightChunk(past400kWorld, chunk);

        // Only reached when at least one layer was removed; preparePast1BArea sets the same flag
        // after initialization.
        chunk.method_12008(true);

        return removed;
    }

    /**
     * Visits (2r+1)^2 chunks in a square around the center, for example 1 chunk for radius 0 and
     * 25 for radius 2. Each chunk is fetched, initialized and then flagged with
     * method_12008(true).
     */
    private static void preparePast1BArea(class_3218 past1BWorld, class_1923 centerChunk, int radiusChunks) {
        for (int xOffset = -radiusChunks; xOffset <= radiusChunks; xOffset++) {
            for (int zOffset = -radiusChunks; zOffset <= radiusChunks; zOffset++) {
                int chunkX = centerChunk.field_9181 + xOffset;
                int chunkZ = centerChunk.field_9180 + zOffset;

                class_2818 chunk = past1BWorld.method_8497(chunkX, chunkZ);

                Past1BChunkInitializer.ensureInitialized(past1BWorld, chunk);

                chunk.method_12008(true);
            }
        }
    }

    /**
     * Clamps the block above the surface into the range from 122 to two below the world's
     * method_31600 value. For example, surface 80 gives 81, which is raised to 122; with a
     * method_31600 value of 320, surface 330 gives 331, which is capped at 318.
     */
    private static int findSafePast1BY(class_3218 past1BWorld, class_2338 arrivalPos) {
        int surfaceY = past1BWorld.method_8624(
                class_2902.class_2903.field_13202,
                arrivalPos.method_10263(),
                arrivalPos.method_10260()
        );

        int minimumSafeY = 122;
        int maximumSafeY = past1BWorld.method_31600() - 2;

        int candidateY = surfaceY + 1;

        return Math.max(minimumSafeY, Math.min(candidateY, maximumSafeY));
    }

    /**
     * Shared path for eras that need no terrain preparation: player check, destination lookup,
     * teleport, and then the caller's success text.
     */
    private static int teleportToWorld(
            CommandContext<class_2168> context,
            class_5321<class_1937> destinationKey,
            String successMessage,
            String errorMessage
    ) {
        class_2168 source = context.getSource();

        class_3222 player;

        try {
            player = source.method_9207();
        } catch (Exception exception) {
            source.method_9213(class_2561.method_43470("This command can only be used by a player."));
            return 0;
        }

        MinecraftServer server = source.method_9211();

        class_3218 destination = server.method_3847(destinationKey);

        if (destination == null) {
            source.method_9213(class_2561.method_43470(errorMessage));
            return 0;
        }

        teleportPlayer(player, destination);

        source.method_9226(
                () -> class_2561.method_43470(successMessage),
                false
        );

        return 1;
    }

    /**
     * True only for the four past worlds; the Overworld and every future world give false.
     */
    private static boolean isPastEra(class_5321<class_1937> worldKey) {
        return worldKey.equals(ModDimensions.PAST3B_WORLD)
                || worldKey.equals(ModDimensions.PAST1B_WORLD)
                || worldKey.equals(ModDimensions.PAST400K_WORLD)
                || worldKey.equals(ModDimensions.PAST10_WORLD);
    }

    /**
     * Sums ChunkCopier's per-chunk change counts over the (2r+1)^2 square, for example 25 chunks
     * for radius 2. A result of 0 keeps the block count out of the caller's message.
     */
    private static int normalizePresentArea(
            class_3218 overworld,
            class_1923 centerChunk,
            int radiusChunks
    ) {
        int changedBlocks = 0;

        for (int xOffset = -radiusChunks; xOffset <= radiusChunks; xOffset++) {
            for (int zOffset = -radiusChunks; zOffset <= radiusChunks; zOffset++) {
                int chunkX = centerChunk.field_9181 + xOffset;
                int chunkZ = centerChunk.field_9180 + zOffset;

                class_2818 chunk = overworld.method_8497(chunkX, chunkZ);

                changedBlocks += ChunkCopier.normalizeDirtAndGrass(chunk);
            }
        }

        return changedBlocks;
    }

    /**
     * Tests each chunk by its packed long key, so nothing is loaded here. With radius 2 and 3
     * unloaded chunks, the result is 3.
     */
    private static int countMissingChunks(
            class_3218 world,
            class_1923 centerChunk,
            int radiusChunks
    ) {
        int missingChunks = 0;

        for (int xOffset = -radiusChunks; xOffset <= radiusChunks; xOffset++) {
            for (int zOffset = -radiusChunks; zOffset <= radiusChunks; zOffset++) {
                int chunkX = centerChunk.field_9181 + xOffset;
                int chunkZ = centerChunk.field_9180 + zOffset;

                long chunkKey = class_1923.method_8331(chunkX, chunkZ);

                if (!world.method_37116(chunkKey)) {
                    missingChunks++;
                }
            }
        }

        return missingChunks;
    }

    /**
     * Counts missing Overworld chunks for a player in the Overworld. A player in another world
     * keeps no Overworld chunks loaded, so the area is loaded here and none are missing.
     */
    private static int countOrLoadOverworldChunks(
            class_3222 player,
            class_3218 overworld,
            class_1923 centerChunk,
            int radiusChunks
    ) {
        if (player.method_51469().method_27983().equals(class_1937.field_25179)) {
            return countMissingChunks(overworld, centerChunk, radiusChunks);
        }

        // Loads the same square that countMissingChunks would test. Returning 0 lets the callers
        // go on straight away.
        for (int xOffset = -radiusChunks; xOffset <= radiusChunks; xOffset++) {
            for (int zOffset = -radiusChunks; zOffset <= radiusChunks; zOffset++) {
                overworld.method_8497(centerChunk.field_9181 + xOffset, centerChunk.field_9180 + zOffset);
            }
        }

        return 0;
    }

    /**
     * Moves a player to exact coordinates and rotation in Past10. It returns false for a null
     * player, a missing Past10 or Overworld, or a player who did not end up in Past10. Unlike
     * goToPast10, it never refuses because of unloaded chunks; it loads and initializes only the
     * single target chunk.
     */
    public static boolean travelToPast10ReplayPoint(
            class_3222 player,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
        if (player == null) {
            return false;
        }

        MinecraftServer server = player.method_51469().method_8503();

        class_3218 past10 = server.method_3847(ModDimensions.PAST10_WORLD);

        class_3218 overworld = server.method_3847(class_1937.field_25179);

        if (past10 == null || overworld == null) {
            return false;
        }

        // The target's block position gives the chunk that is loaded in the Overworld and
        // initialized in Past10.
        class_2338 targetPos = class_2338.method_49637(x, y, z);

        class_1923 targetChunk = new class_1923(targetPos);

        // Load the matching Overworld chunk before the Past10 copy is initialized.
        overworld.method_8497(targetChunk.field_9181, targetChunk.field_9180);

        Past10ChunkLoader.ensureInitialized(past10, targetChunk);

        class_5321<class_1937> originKey = player.method_51469().method_27983();
        class_5321<class_1937> destinationKey = past10.method_27983();

        // False when the player is already in Past10; the call then only repositions the player
        // without the time or arrival hooks.
        boolean changedEra = !originKey.equals(destinationKey);

        if (changedEra) {
            TemporalEraTimeManager.prepareTravel(player, past10);
        }

        player.method_14251(
                past10,
                x,
                y,
                z,
                yaw,
                pitch
        );

        // The era time hook may already have run, but arrival is queued only after this check
        // confirms the player is in Past10.
        if (!player.method_51469().method_27983().equals(destinationKey)) {
            return false;
        }

        if (changedEra) {
            TemporalTravelArrivalManager.queue(
                    player,
                    originKey,
                    destinationKey
            );
        }

        return true;
    }

    /**
     * Keeps the player's current x, y, z, yaw and pitch, so arrival is at the same coordinates in
     * the destination world.
     */
    private static void teleportPlayer(class_3222 player, class_3218 destination) {
        class_5321<class_1937> originKey = player.method_51469().method_27983();
        class_5321<class_1937> destinationKey = destination.method_27983();

        // Traveling to the world the player is already in counts as no change: none of the time,
        // arrival or cleanup hooks run.
        boolean changedEra = !originKey.equals(destinationKey);

        if (changedEra) {
            // Called before the teleport so the era time manager sees the player while still in
            // the origin world.
            TemporalEraTimeManager.prepareTravel(player, destination);
        }

        player.method_14251(
                destination,
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455()
        );

        // Queued only when the player's world after the teleport really is the destination.
        if (changedEra && player.method_51469().method_27983().equals(destinationKey)) {
            TemporalTravelArrivalManager.queue(
                    player,
                    originKey,
                    destinationKey
            );
        }

        // Queued whenever the world changed and the destination uses removal rules; the result of
        // the teleport is not checked here.
        if (changedEra && usesEntityRemovalRules(destinationKey)) {
            queueEntityCleanup(destination);
        }
    }

    /**
     * put replaces any earlier countdown for the same world, restarting it at the full delay.
     */
    private static void queueEntityCleanup(class_3218 destination) {
        PENDING_ENTITY_CLEANUPS.put(destination.method_27983(), ENTITY_CLEANUP_DELAY_TICKS);
    }

    /**
     * Counts down every queued world once per tick. A world whose count reaches 0 is removed
     * through the iterator, the only way to remove entries safely while iterating a HashMap.
     */
    private static void processPendingEntityCleanups(MinecraftServer server) {
        if (PENDING_ENTITY_CLEANUPS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<class_5321<class_1937>, Integer>> iterator = PENDING_ENTITY_CLEANUPS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<class_5321<class_1937>, Integer> entry = iterator.next();

            int remainingTicks = entry.getValue() - 1;

            if (remainingTicks > 0) {
                entry.setValue(remainingTicks);
                continue;
            }

            class_5321<class_1937> destinationKey = entry.getKey();

            // Removed before the world lookup, so a world that no longer exists is dropped instead
            // of being retried every tick.
            iterator.remove();

            class_3218 destination = server.method_3847(destinationKey);

            if (destination == null) {
                continue;
            }

            clearLoadedNonPlayerEntities(destination);
        }
    }

    /**
     * Collects every loaded entity except players into a copy, so the loop walks a list that
     * removing entities cannot change. Entities allowed by isAllowedInDestination stay, and the
     * rest are removed and counted.
     */
    private static int clearLoadedNonPlayerEntities(class_3218 destination) {
        List<? extends class_1297> entities = new ArrayList<>(destination.method_18198(
                class_5575.method_31795(class_1297.class),
                entity -> !(entity instanceof class_3222)
        ));

        int removedEntities = 0;

        for (class_1297 entity : entities) {
            if (isAllowedInDestination(destination, entity)) {
                continue;
            }

            // Removes the entity from the world; players never reach this line because the
            // predicate above excludes them.
            entity.method_31472();
            removedEntities++;
        }

        // Logs only when at least one entity was removed.
        if (removedEntities > 0) {
            System.out.println("[WelneVel] Era change: removed "
                    + removedEntities
                    + " non-player entities from "
                    + destination.method_27983().method_29177());
        }

        return removedEntities;
    }

    /**
     * Four worlds use removal rules; Past1B, Past10, Future2K, Future400k and the Overworld never
     * get a queued cleanup.
     */
    private static boolean usesEntityRemovalRules(class_5321<class_1937> worldKey) {
        return worldKey.equals(ModDimensions.PAST3B_WORLD)
                || worldKey.equals(ModDimensions.PAST400K_WORLD)
                || worldKey.equals(ModDimensions.FUTURE_3B_WORLD)
                || worldKey.equals(ModDimensions.FUTURE_6B_WORLD);
    }

    /**
     * Picks the rule set for the destination world. Past400k and Past3B each use their own entity
     * manager, and the two far-future worlds keep only entities that PlayerCreatedEntityRules
     * preserves. Any other world keeps everything, but only the four removal-rule worlds reach
     * this method.
     */
    private static boolean isAllowedInDestination(class_3218 destination, class_1297 entity) {
        class_5321<class_1937> worldKey = destination.method_27983();

        if (worldKey.equals(ModDimensions.PAST400K_WORLD)) {
            return Past400kEntityManager.isAllowedEntity(entity);
        }

        if (worldKey.equals(ModDimensions.PAST3B_WORLD)) {
            return Past3BEntityManager.isAllowedEntity(entity);
        }

        if (worldKey.equals(ModDimensions.FUTURE_3B_WORLD)
                || worldKey.equals(ModDimensions.FUTURE_6B_WORLD)) {
            return PlayerCreatedEntityRules.shouldPreserve(entity);
        }

        return true;
    }
}
