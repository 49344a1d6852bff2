/*
 * Decides which entities count as player-created and records that decision as a string tag on the
 * entity, so later checks can answer from the tag alone. markSpawnEggEntityIfApplicable tags a
 * class_1308 entity when a nearby player who passes the method_7325 check holds a class_1826 item
 * in either of two checked slots. markPlayerCreated tags an entity unconditionally. shouldPreserve
 * tests player type, then the tag, then a list of types and owner checks, and adds the tag when it
 * answers true. All three methods share one tag constant, so a tag added by any of them makes
 * shouldPreserve return true without re-running the type list.
 */
package com.welnevel.world.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1439;
import net.minecraft.class_1473;
import net.minecraft.class_1511;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1541;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1688;
import net.minecraft.class_1690;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerCreatedEntityRules {
	private static final String PLAYER_CREATED_TAG = "welnevel.player_created";
	/**
	 * The limit is compared with a squared distance, so 64 allows a radius of 8 blocks; a player 9
	 * blocks away gives 81 and is skipped.
	 */
	private static final double SPAWN_EGG_MAX_DISTANCE_SQUARED = 64.0D;

	private PlayerCreatedEntityRules() {
	}

	public static void markSpawnEggEntityIfApplicable(class_1297 entity, class_3218 world) {
		// Entities of other types, and entities that are already tagged, return at once, so
		// repeated calls don't rescan the player list.
		if (!(entity instanceof class_1308) || entity.method_5752().contains(PLAYER_CREATED_TAG)) {
			return;
		}

		// The first player that qualifies ends the loop; with no players in the world nothing is
		// tagged.
		for (class_3222 player : world.method_18456()) {
			// Players for which method_7325 is true are skipped whatever their distance.
			if (player.method_7325() || entity.method_5858(player) > SPAWN_EGG_MAX_DISTANCE_SQUARED) {
				continue;
			}

			if (isSpawnEgg(player.method_6047()) || isSpawnEgg(player.method_6079())) {
				entity.method_5780(PLAYER_CREATED_TAG);
				return;
			}
		}
	}

	public static void markPlayerCreated(class_1297 entity) {
		// A null entity is ignored rather than failing.
		if (entity != null) {
			entity.method_5780(PLAYER_CREATED_TAG);
		}
	}

	/**
	 * Returns whether the entity counts as player-created; such entities get tagged
	 * so later checks only need the tag.
	 */
	public static boolean shouldPreserve(class_1297 entity) {
		if (entity instanceof class_1657) {
			return true;
		}

		// The tag is checked before the type list, so entities tagged by the other two methods are
		// kept even when every check below would now fail.
		if (entity.method_5752().contains(PLAYER_CREATED_TAG)) {
			return true;
		}

		boolean playerCreated =
			entity instanceof class_1541 ||
			entity instanceof class_1531 ||
			entity instanceof class_1690 ||
			entity instanceof class_1688 ||
			entity instanceof class_1533 ||
			entity instanceof class_1534 ||
			entity instanceof class_1511 ||
			entity instanceof class_1542 ||
			entity instanceof class_1473 ||
			isPlayerProjectile(entity) ||
			isTamedEntity(entity) ||
			isPlayerCreatedGolem(entity);

		if (playerCreated) {
			// Tagging here lets the next call for this entity return at the tag check.
			entity.method_5780(PLAYER_CREATED_TAG);
		}

		return playerCreated;
	}

	private static boolean isSpawnEgg(class_1799 stack) {
		return !stack.method_7960() && stack.method_7909() instanceof class_1826;
	}

	private static boolean isPlayerProjectile(class_1297 entity) {
		// Only projectiles whose method_24921 result is a player count; a null result fails
		// instanceof and gives false.
		return entity instanceof class_1676 projectile && projectile.method_24921() instanceof class_1657;
	}

	private static boolean isTamedEntity(class_1297 entity) {
		return entity instanceof class_1321 tameable && tameable.method_6181();
	}

	private static boolean isPlayerCreatedGolem(class_1297 entity) {
		return entity instanceof class_1439 golem && golem.method_6496();
	}
}
