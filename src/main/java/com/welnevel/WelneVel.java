/*
 * Server and common startup for the mod, run once by Fabric through ModInitializer. onInitialize
 * calls each subsystem's static register method in a fixed sequence: first registries for
 * dimensions, chunk generators, components, items and sounds, then networking, managers, commands,
 * change trackers and per-era chunk and entity loaders. Two future dimensions are also handed to
 * EraChunkInitializationManager. Each gets an initializer method reference and a predicate that
 * reads that dimension's chunk state to decide whether a chunk is already complete.
 */
package com.welnevel;

import com.welnevel.command.EraCommand;
import com.welnevel.command.TemporalControlCommand;
import com.welnevel.component.ModComponents;
import com.welnevel.effect.EraSurvivalEffectManager;
import com.welnevel.event.ServerEvents;
import com.welnevel.item.ModItems;
import com.welnevel.mobcage.MobCageManager;
import com.welnevel.nearpast.NearPastNetworking;
import com.welnevel.network.TimeTravelNetworking;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.paradox.entity.ModTemporalEntities;
import com.welnevel.paradox.network.TemporalParadoxNetworking;
import com.welnevel.registry.ModChunkGenerators;
import com.welnevel.registry.ModDimensions;
import com.welnevel.sound.ModSounds;
import com.welnevel.travel.TemporalTravelArrivalManager;
import com.welnevel.world.copy.FutureChunkLoader;
import com.welnevel.world.copy.Past10ChunkLoader;
import com.welnevel.world.future2k.Future2KChunkLoader;
import com.welnevel.world.future2k.Future2KEntityManager;
import com.welnevel.world.future2k.Future2KEnvironmentManager;
import com.welnevel.world.future2k.Future2KRuinManager;
import com.welnevel.world.future3b.Future3BChunkInitializer;
import com.welnevel.world.future3b.Future3BChunkLoader;
import com.welnevel.world.future3b.Future3BChunkState;
import com.welnevel.world.future3b.Future3BEntityManager;
import com.welnevel.world.future400k.Future400kEntityManager;
import com.welnevel.world.future400k.Future400kVegetationManager;
import com.welnevel.world.future6b.Future6BChunkInitializer;
import com.welnevel.world.future6b.Future6BChunkLoader;
import com.welnevel.world.future6b.Future6BChunkState;
import com.welnevel.world.future6b.Future6BEntityManager;
import com.welnevel.world.init.EraChunkInitializationManager;
import com.welnevel.world.past1b.Past1BChunkLoader;
import com.welnevel.world.past1b.Past1BEntityLoader;
import com.welnevel.world.past3b.Past3BChunkLoader;
import com.welnevel.world.past3b.Past3BEntityLoader;
import com.welnevel.world.past400k.Past400kChunkLoader;
import com.welnevel.world.past400k.Past400kEntityLoader;
import com.welnevel.world.sync.EraWorldSyncManager;
import com.welnevel.world.sync.Future2KChangeTracker;
import com.welnevel.world.sync.Future3bChangeTracker;
import com.welnevel.world.sync.Future400kChangeTracker;

import net.fabricmc.api.ModInitializer;

public class WelneVel implements ModInitializer {
	/**
	 * Namespace for the mod's identifiers; TemporalAdvancements joins it with paths such as
	 * time_travel/root to look up advancements.
	 */
	public static final String MOD_ID = "welnevel";

	@Override
	public void onInitialize() {
		// Calls run strictly top to bottom, so each register call runs after everything above it
		// has been registered.
		ModDimensions.register();
		ModChunkGenerators.register();
		ModComponents.register();
		ModItems.register();
		ModSounds.register();
		TimeTravelNetworking.register();
		NearPastNetworking.register();
		MobCageManager.register();
		TemporalTravelArrivalManager.register();
		ModTemporalEntities.register();
		TemporalParadoxNetworking.register();
		TemporalParadoxManager.register();
		Past3BEntityLoader.register();
		Past1BEntityLoader.register();
		Past400kEntityLoader.register();
		ServerEvents.register();
		EraCommand.register();
		TemporalControlCommand.register();
		EraSurvivalEffectManager.register();
		EraWorldSyncManager.register();
		Future2KChangeTracker.register();
		Future400kChangeTracker.register();
		Future3bChangeTracker.register();
		Future2KEntityManager.register();
		Future2KChunkLoader.register();
		Future2KRuinManager.register();
		Future2KEnvironmentManager.register();
		Future400kEntityManager.register();
		FutureChunkLoader.register();
		Future400kVegetationManager.register();
		Past10ChunkLoader.register();
		Past3BChunkLoader.register();
		Past1BChunkLoader.register();
		Past400kChunkLoader.register();
		// Registers the 3B future dimension with its chunk initializer; the lambda is the
		// completion test that EraChunkInitializationManager applies to a world and a chunk key.
		EraChunkInitializationManager.registerEra(
			ModDimensions.FUTURE_3B_WORLD,
			1,
			Future3BChunkInitializer::ensureInitialized,
			(world, chunkKey) -> {
				Future3BChunkState state = Future3BChunkState.get(world);
				// A chunk counts as done only when no rebuild is pending and both transformation
				// and structure cleanup are recorded; a chunk that is transformed but lacks the
				// cleanup flag yields false.
				return !state.isRebuildPending(chunkKey)
					&& state.isTransformed(chunkKey)
					&& state.isStructureCleanupUpdated(chunkKey);
			}
		);
		// Same registration for the 6B future dimension, but its completion test has no structure
		// cleanup condition: not pending a rebuild and transformed is enough.
		EraChunkInitializationManager.registerEra(
			ModDimensions.FUTURE_6B_WORLD,
			1,
			Future6BChunkInitializer::ensureInitialized,
			(world, chunkKey) -> {
				Future6BChunkState state = Future6BChunkState.get(world);
				return !state.isRebuildPending(chunkKey)
					&& state.isTransformed(chunkKey);
			}
		);
		// The loaders and entity managers for these two future dimensions are registered only
		// after their eras have been added to the initialization manager.
		Future3BChunkLoader.register();
		Future3BEntityManager.register();
		Future6BChunkLoader.register();
		Future6BEntityManager.register();

		// Printed only if every register call above returned without throwing.
		System.out.println("[WelneVel] Time system initialized");
	}
}
