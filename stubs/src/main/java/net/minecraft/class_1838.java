// Stand-in for Minecraft's ItemUsageContext (net.minecraft.item.ItemUsageContext).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Using an item on a block: who, with which hand and stack, in which world, and the block hit. */
public class class_1838 {
	@Nullable
	private final class_1657 player;
	private final class_1268 hand;
	private final class_3965 hit;
	private final class_1937 world;
	private final class_1799 stack;

	public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
		this(player.method_37908(), player, hand, player.method_5998(hand), hit);
	}

	public class_1838(class_1937 world, @Nullable class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
		this.player = player;
		this.hand = hand;
		this.hit = hit;
		this.stack = stack;
		this.world = world;
	}

	public class_2338 method_8037() {
		return this.hit.method_17777();
	}

	public class_2350 method_8038() {
		return this.hit.method_17780();
	}

	public class_1799 getStack() {
		return this.stack;
	}

	@Nullable
	public class_1657 method_8036() {
		return this.player;
	}

	public class_1268 method_20287() {
		return this.hand;
	}

	public class_1937 getWorld() {
		return this.world;
	}
}
