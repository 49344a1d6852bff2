/*
 * Rebuilds deepslate and blackstone brick states in a chunk from the chunk at the same coordinates
 * in the world that method_30002 returns from the target world's server. Two modes share one scan
 * through a boolean flag. Future2K cracks two brick blocks and protects worked deepslate and the
 * blackstone brick pair. Future400k turns worked deepslate into cobbled deepslate blocks. The
 * predicates decide which reference positions count and which target blocks may be overwritten,
 * and the two converters produce the states that are written.
 */
package com.welnevel.world.future;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;

public final class FutureDeepslateDecayRules {
	private FutureDeepslateDecayRules() {
	}

	/**
	 * Only two block types change, each to the default state of another block; no properties are
	 * copied, and every other state is returned as it came in.
	 */
	public static class_2680 crackBricksInFuture2K(class_2680 state) {
		if (state.method_27852(class_2246.field_28900)) {
			return class_2246.field_29222.method_9564();
		}
		if (state.method_27852(class_2246.field_23874)) {
			return class_2246.field_23875.method_9564();
		}
		return state;
	}

	/**
	 * Returns {@code true} for the brick states that {@link #crackBricksInFuture2K} turns into a cracked variant.
	 */
	public static boolean isFuture2KCrackableBricks(class_2680 state) {
		return state.method_27852(class_2246.field_28900) || state.method_27852(class_2246.field_23874);
	}

	/**
	 * Returns {@code true} for any worked deepslate state or any state of the blackstone brick family
	 * handled by the Future2K migration.
	 */
	public static boolean isFuture2KProtectedState(class_2680 state) {
		return isWorkedDeepslate(state) || isFuture2KBlackstoneBrickFamily(state);
	}

	private static boolean isFuture2KBlackstoneBrickFamily(class_2680 state) {
		return state.method_27852(class_2246.field_23874) || state.method_27852(class_2246.field_23875);
	}

	/**
	 * Full blocks become one default block with no properties; each of the three groups maps to
	 * its own target with shared properties copied.
	 */
	public static class_2680 convertWorkedDeepslateToCobbled(class_2680 state) {
		if (isWorkedDeepslateFullBlock(state)) {
			return class_2246.field_29031.method_9564();
		}
		if (state.method_27852(class_2246.field_28893) || state.method_27852(class_2246.field_28901) || state.method_27852(class_2246.field_28897)) {
			return copySharedProperties(state, class_2246.field_28889.method_9564());
		}
		if (state.method_27852(class_2246.field_28894) || state.method_27852(class_2246.field_28902) || state.method_27852(class_2246.field_28898)) {
			return copySharedProperties(state, class_2246.field_28890.method_9564());
		}
		if (state.method_27852(class_2246.field_28895) || state.method_27852(class_2246.field_28903) || state.method_27852(class_2246.field_28899)) {
			return copySharedProperties(state, class_2246.field_28891.method_9564());
		}
		// None of the four output blocks is matched above, so converting an already converted
		// state returns it unchanged.
		return state;
	}

	public static boolean isWorkedDeepslate(class_2680 state) {
		// The nine blocks after the full-block check are exactly the inputs of the three grouped
		// branches in convertWorkedDeepslateToCobbled, so every state accepted here is converted
		// there.
		return isWorkedDeepslateFullBlock(state)
			|| state.method_27852(class_2246.field_28893)
			|| state.method_27852(class_2246.field_28894)
			|| state.method_27852(class_2246.field_28895)
			|| state.method_27852(class_2246.field_28901)
			|| state.method_27852(class_2246.field_28902)
			|| state.method_27852(class_2246.field_28903)
			|| state.method_27852(class_2246.field_28897)
			|| state.method_27852(class_2246.field_28898)
			|| state.method_27852(class_2246.field_28899);
	}

	private static boolean isWorkedDeepslateFullBlock(class_2680 state) {
		return state.method_27852(class_2246.field_28892)
			|| state.method_27852(class_2246.field_28900)
			|| state.method_27852(class_2246.field_29222)
			|| state.method_27852(class_2246.field_28896)
			|| state.method_27852(class_2246.field_29223)
			|| state.method_27852(class_2246.field_28904)
			|| state.method_27852(class_2246.field_38420);
	}

	public static int applyFuture2KMigrationFromPresent(class_3218 targetWorld, class_2818 targetChunk) {
		// Both entry points share the same scan and differ only in the mode flag.
		return applyMigrationFromPresent(targetWorld, targetChunk, true);
	}

	public static int applyFuture400kMigrationFromPresent(class_3218 targetWorld, class_2818 targetChunk) {
		return applyMigrationFromPresent(targetWorld, targetChunk, false);
	}

	private static int applyMigrationFromPresent(class_3218 targetWorld, class_2818 targetChunk, boolean future2K) {
		class_3218 presentWorld = targetWorld.method_8503().method_30002();
		if (presentWorld == null) {
			return 0;
		}

		// The reference chunk sits at the same chunk coordinates as the target, so local positions
		// line up one to one.
		class_2818 sourceChunk = presentWorld.method_8497(targetChunk.method_12004().field_9181, targetChunk.method_12004().field_9180);
		class_2826[] sourceSections = sourceChunk.method_12006();
		// The smaller section count keeps every section index in range for both chunks.
		int sectionCount = Math.min(sourceSections.length, targetChunk.method_12006().length);
		int bottomY = targetChunk.method_31607();
		int startX = targetChunk.method_12004().method_8326();
		int startZ = targetChunk.method_12004().method_8328();
		class_2338.class_2339 mutablePos = new class_2338.class_2339();
		int changedBlocks = 0;

		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
			class_2826 sourceSection = sourceSections[sectionIndex];
			// Sections that are null, flagged by method_38292, or hold no source state for the
			// current mode are skipped before the per-block walk.
			if (sourceSection == null
				|| sourceSection.method_38292()
				|| !sourceSection.method_19523(state -> isMigrationSource(state, future2K))) {
				continue;
			}

			// Each section covers 16 rows; with bottomY -64, section 3 spans y -16 to -1.
			int sectionStartY = bottomY + sectionIndex * 16;
			for (int localY = 0; localY < 16; localY++) {
				int worldY = sectionStartY + localY;
				for (int localX = 0; localX < 16; localX++) {
					int worldX = startX + localX;
					for (int localZ = 0; localZ < 16; localZ++) {
						class_2680 sourceState = sourceSection.method_12254(localX, localY, localZ);
						if (!isMigrationSource(sourceState, future2K)) {
							continue;
						}

						mutablePos.method_10103(worldX, worldY, startZ + localZ);
						class_2680 currentState = targetChunk.method_8320(mutablePos);
						class_2680 targetState;
						// Only matching, empty or water-filled spots are rewritten from the present copy
						if (future2K) {
							// In Future2K mode a protected target block is cracked from its own
							// state, not from the reference. Air or water positions get the
							// cracked reference state, and anything else is kept.
							if (isFuture2KProtectedState(currentState)) {
								targetState = crackBricksInFuture2K(currentState);
							} else if (currentState.method_26215() || currentState.method_27852(class_2246.field_10382)) {
								targetState = crackBricksInFuture2K(sourceState);
							} else {
								continue;
							}
						} else {
							// In Future400k mode the reference state decides the result even where
							// the target already holds worked or cobbled deepslate. For example,
							// if the target has a cobbled block and the reference has a block from
							// the first group, the first group's target is written with the
							// reference's shared properties.
							if (isWorkedDeepslate(currentState) || isCobbledDeepslateCounterpart(currentState)) {
								targetState = convertWorkedDeepslateToCobbled(sourceState);
							} else if (currentState.method_26215() || currentState.method_27852(class_2246.field_10382)) {
								targetState = convertWorkedDeepslateToCobbled(sourceState);
							} else {
								continue;
							}
						}

						// Equal states are skipped, so a target that already matches the converted
						// reference state is not counted again.
						if (!currentState.equals(targetState)) {
							// An immutable copy is needed because mutablePos changes on the next
							// iteration.
							class_2338 changedPos = mutablePos.method_10062();
							// When method_31709 holds for the old state, method_12041 runs on the
							// position before the new state replaces it.
							if (currentState.method_31709()) {
								targetChunk.method_12041(changedPos);
							}
							targetChunk.method_12010(changedPos, targetState, false);
							// Every written position is reported to the chunk manager through
							// method_14128.
							targetWorld.method_14178().method_14128(changedPos);
							changedBlocks++;
						}
					}
				}
			}
		}

		if (changedBlocks > 0) {
			// The flag is set only when at least one block changed; otherwise the chunk is left as
			// it was and 0 is returned.
			targetChunk.method_12008(true);
		}
		return changedBlocks;
	}

	private static boolean isMigrationSource(class_2680 state, boolean future2K) {
		// In Future400k mode blackstone brick states are never sources, so positions holding them
		// in the reference chunk are not visited.
		return isWorkedDeepslate(state) || (future2K && isFuture2KBlackstoneBrickFamily(state));
	}

	/**
	 * Returns true for the cobbled deepslate blocks that {@link #convertWorkedDeepslateToCobbled} can produce.
	 */
	private static boolean isCobbledDeepslateCounterpart(class_2680 state) {
		return state.method_27852(class_2246.field_29031)
			|| state.method_27852(class_2246.field_28889)
			|| state.method_27852(class_2246.field_28890)
			|| state.method_27852(class_2246.field_28891);
	}

	private static class_2680 copySharedProperties(class_2680 source, class_2680 target) {
		// Properties the target lacks are skipped, and those it has are copied one by one from the
		// source state.
		class_2680 result = target;
		for (class_2769<?> property : source.method_28501()) {
			if (!result.method_28498(property)) {
				continue;
			}

			result = copyPropertyUnchecked(source, result, property);
		}
		return result;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static class_2680 copyPropertyUnchecked(class_2680 source, class_2680 target, class_2769 property) {
		return (class_2680) target.method_11657(property, source.method_11654(property));
	}
}
