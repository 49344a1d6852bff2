/*
 * Ages copper-family block states to their waxed weathered form and applies that rule to a chunk,
 * using as the reference the chunk at the same coordinates in the world that method_30002 returns
 * from the target world's server. parseCopperPath strips the waxed_ and stage prefixes from a
 * registry path and accepts the result only if it is in the base set. transform builds the
 * waxed_weathered_ id from that base, looks it up and copies any properties the two blocks share.
 * applyMigrationFromPresent walks the reference sections and, at each copper-family position,
 * rewrites the target block in place and counts the changes.
 */
package com.welnevel.world.future;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class FutureCopperAgingRules {
	/**
	 * A registry path belongs to the copper family only if its form after prefix stripping is in
	 * this set.
	 */
	private static final Set<String> COPPER_FAMILY_BASE_PATHS = Set.of(
		"copper",
		"cut_copper",
		"cut_copper_stairs",
		"cut_copper_slab",
		"chiseled_copper",
		"copper_grate",
		"copper_bulb",
		"copper_door",
		"copper_trapdoor"
	);

	private FutureCopperAgingRules() {
	}

	public static class_2680 transform(class_2680 state) {
		// Only the path part of the id is used, so the namespace plays no part in the match.
		String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
		CopperPath copperPath = parseCopperPath(path);
		// Non-copper and fully oxidized states come back unchanged; an already waxed weathered
		// state rebuilds its own id, so it also comes back equal to itself.
		if (copperPath == null || copperPath.fullyOxidized()) {
			return state;
		}

		// Example: exposed_cut_copper normalizes to cut_copper and becomes
		// waxed_weathered_cut_copper, while copper_block and waxed_copper normalize to copper and
		// become waxed_weathered_copper.
		String targetPath = copperPath.basePath().equals("copper")
			? "waxed_weathered_copper"
			: "waxed_weathered_" + copperPath.basePath();

		class_2960 targetId = class_2960.method_60655("minecraft", targetPath);
		class_2248 targetBlock = class_7923.field_41175.method_10223(targetId);
		// The lookup result is compared with field_10124 as the not-found case, and the original
		// state is kept.
		if (targetBlock == class_2246.field_10124) {
			return state;
		}

		// The new block starts from its default state, and any properties both blocks share are
		// carried over from the old state.
		return copySharedProperties(state, targetBlock.method_9564());
	}

	public static int applyMigrationFromPresent(class_3218 targetWorld, class_2818 targetChunk) {
		// Without the reference world nothing is scanned and 0 is returned.
		class_3218 presentWorld = targetWorld.method_8503().method_30002();
		if (presentWorld == null) {
			return 0;
		}

		class_2818 sourceChunk = presentWorld.method_8497(targetChunk.method_12004().field_9181, targetChunk.method_12004().field_9180);
		class_2826[] sourceSections = sourceChunk.method_12006();
		// Taking the smaller section count keeps each index valid in both chunks.
		int sectionCount = Math.min(sourceSections.length, targetChunk.method_12006().length);
		int bottomY = targetChunk.method_31607();
		int startX = targetChunk.method_12004().method_8326();
		int startZ = targetChunk.method_12004().method_8328();
		class_2338.class_2339 mutablePos = new class_2338.class_2339();
		int changedBlocks = 0;

		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
			class_2826 sourceSection = sourceSections[sectionIndex];
			// Sections that are null, flagged by method_38292, or hold no copper-family state are
			// skipped before any of their 4096 per-block lookups.
			if (sourceSection == null
				|| sourceSection.method_38292()
				|| !sourceSection.method_19523(FutureCopperAgingRules::isCopperFamily)) {
				continue;
			}

			// Section i starts 16*i rows above the chunk bottom; with bottomY -64, index 5 starts
			// at y 16.
			int sectionStartY = bottomY + sectionIndex * 16;
			for (int localY = 0; localY < 16; localY++) {
				int worldY = sectionStartY + localY;
				for (int localX = 0; localX < 16; localX++) {
					int worldX = startX + localX;
					for (int localZ = 0; localZ < 16; localZ++) {
						class_2680 sourceState = sourceSection.method_12254(localX, localY, localZ);
						if (!isCopperFamily(sourceState)) {
							continue;
						}

						mutablePos.method_10103(worldX, worldY, startZ + localZ);
						class_2680 currentState = targetChunk.method_8320(mutablePos);
						class_2680 targetState;
						// A copper block already in the target is aged from its own state. The
						// reference state is used only to fill air or water positions, and any
						// other block is left alone.
						if (isCopperFamily(currentState)) {
							targetState = transform(currentState);
						} else if (currentState.method_26215() || currentState.method_27852(class_2246.field_10382)) {
							// Only empty or water-filled spots are filled from the present copy
							targetState = transform(sourceState);
						} else {
							continue;
						}

						// States that would not change are neither written nor counted.
						if (!currentState.equals(targetState)) {
							// An immutable copy is taken because mutablePos is reused on every
							// iteration.
							class_2338 changedPos = mutablePos.method_10062();
							// When method_31709 holds for the old state, method_12041 runs on the
							// position before the new state is written.
							if (currentState.method_31709()) {
								targetChunk.method_12041(changedPos);
							}
							targetChunk.method_12010(changedPos, targetState, false);
							// Each changed position is reported to the world's chunk manager
							// through method_14128.
							targetWorld.method_14178().method_14128(changedPos);
							changedBlocks++;
						}
					}
				}
			}
		}

		if (changedBlocks > 0) {
			// The chunk is flagged only when something changed; a scan with no changes leaves it
			// untouched and returns 0.
			targetChunk.method_12008(true);
		}
		return changedBlocks;
	}

	public static boolean isCopperFamily(class_2680 state) {
		String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
		return parseCopperPath(path) != null;
	}

	private static CopperPath parseCopperPath(String path) {
		String normalized = path;
		// waxed_ is stripped before the stage prefix, so waxed_oxidized_copper becomes copper with
		// fullyOxidized true, and transform then returns it unchanged.
		if (normalized.startsWith("waxed_")) {
			normalized = normalized.substring("waxed_".length());
		}

		boolean fullyOxidized = normalized.startsWith("oxidized_");
		if (fullyOxidized) {
			normalized = normalized.substring("oxidized_".length());
		} else if (normalized.startsWith("weathered_")) {
			normalized = normalized.substring("weathered_".length());
		} else if (normalized.startsWith("exposed_")) {
			normalized = normalized.substring("exposed_".length());
		}

		// The plain block's path copper_block is renamed here so it matches the base entry copper.
		if (normalized.equals("copper_block")) {
			normalized = "copper";
		}
		if (!COPPER_FAMILY_BASE_PATHS.contains(normalized)) {
			return null;
		}

		return new CopperPath(normalized, fullyOxidized);
	}

	private static class_2680 copySharedProperties(class_2680 source, class_2680 target) {
		class_2680 result = target;
		// Only properties the target also defines are copied; the rest keep the target's defaults.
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
		// Raw types let one call copy a value of any property type; the value comes from the same
		// property, so the types match.
		return (class_2680) target.method_11657(property, source.method_11654(property));
	}

	private record CopperPath(String basePath, boolean fullyOxidized) {
	}
}
