// Stand-in for the game's player input: console verbs that act as the player (use, attack, break, ...).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1667;
import net.minecraft.class_1676;
import net.minecraft.class_1703;
import net.minecraft.class_1706;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4050;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

/**
 * The player's verbs. Each one goes the way the game's server goes for that packet: the Fabric callback
 * first (a non-PASS result stops the vanilla action), then the vanilla handling (Item.use, useOnBlock,
 * useOnEntity, attack damage, block breaking with onBreak, removal and drops), with creative players
 * keeping their item counts. Crafting takes the result through CraftingResultSlot.onTakeItem and the anvil
 * computes its output through AnvilScreenHandler.updateResult, both mixin targets.
 */
final class PlayerVerbs {
	private class_1268 hand = class_1268.field_5808;
	private List<JsonObject> recipes;

	private PlayerVerbs() {
	}

	static void register(Host host) {
		PlayerVerbs verbs = new PlayerVerbs();
		host.verb("give", verbs::give);
		host.verb("hand", verbs::hand);
		host.verb("sneak", verbs::sneak);
		host.verb("mode", verbs::mode);
		host.verb("op", verbs::op);
		host.verb("use", verbs::use);
		host.verb("useon", verbs::useOn);
		host.verb("useentity", verbs::useEntity);
		host.verb("attack", verbs::attack);
		host.verb("break", verbs::breakBlock);
		host.verb("craft", verbs::craft);
		host.verb("anvil", verbs::anvil);
		host.verb("shoot", verbs::shoot);
		host.verb("spawn", verbs::spawn);
		host.verb("inv", verbs::inv);
		host.verb("tooltip", verbs::tooltip);
	}

	// ---- player state ----

	private void give(Host h, String[] args) {
		need(args, 2, "give ITEM [COUNT]");
		class_1792 item = item(args[1]);
		int count = args.length > 2 ? number(args[2]) : 1;
		if (count < 1) {
			throw new IllegalArgumentException("count must be at least 1");
		}
		class_3222 player = h.player();
		for (int left = count; left > 0; ) {
			int amount = Math.min(left, Math.max(1, item.getMaxCount()));
			left -= amount;
			class_1799 stack = new class_1799(item, amount);
			if (player.method_5998(this.hand).method_7960()) {
				player.method_6122(this.hand, stack);
			} else {
				giveOrDrop(player, stack);
			}
		}
		System.out.println("gave " + count + " " + id(item));
		class_1661 inventory = player.method_31548();
		if (this.hand == class_1268.field_5808 && !inventory.getMainHandStack().method_31574(item)) {
			for (int slot = 0; slot < 9; slot++) {
				if (inventory.main.get(slot).method_31574(item)) {
					inventory.selectedSlot = slot;
					System.out.println("selected hotbar slot " + slot);
					break;
				}
			}
		}
	}

	private void hand(Host h, String[] args) {
		need(args, 2, "hand main|off|0-8");
		switch (args[1]) {
			case "main" -> this.hand = class_1268.field_5808;
			case "off" -> this.hand = class_1268.field_5810;
			default -> {
				int slot = number(args[1]);
				if (slot < 0 || slot > 8) {
					throw new IllegalArgumentException("hotbar slot must be 0-8");
				}
				h.player().method_31548().selectedSlot = slot;
				this.hand = class_1268.field_5808;
			}
		}
		System.out.println("hand " + handName(this.hand) + ": " + describe(h.player().method_5998(this.hand)));
	}

	private void sneak(Host h, String[] args) {
		need(args, 2, "sneak on|off");
		boolean on = onOff(args[1]);
		h.player().method_5660(on);
		h.player().method_18380(on ? class_4050.field_18081 : class_4050.field_18076);
		System.out.println("sneaking " + (on ? "on" : "off"));
	}

	private void mode(Host h, String[] args) {
		need(args, 2, "mode survival|creative|adventure|spectator");
		class_1934 mode = class_1934.byName(args[1]);
		if (mode == null) {
			throw new IllegalArgumentException("unknown game mode: " + args[1]);
		}
		h.player().field_13974.changeGameMode(mode);
		System.out.println("game mode " + mode.getName());
	}

	private void op(Host h, String[] args) {
		need(args, 2, "op 0-4");
		h.player().opLevel = number(args[1]);
		System.out.println("operator level " + h.player().opLevel);
	}

	// ---- using items, blocks and entities ----

	private void use(Host h, String[] args) {
		class_3222 player = h.player();
		String what = describe(player.method_5998(this.hand));
		System.out.println("use " + what + ": " + resultName(interactItem(player, this.hand)));
	}

	/** ServerPlayerInteractionManager.interactItem with Fabric's UseItemCallback at its head. */
	private static class_1269 interactItem(class_3222 player, class_1268 hand) {
		class_3218 world = player.method_51469();
		class_1799 stack = player.method_5998(hand);
		class_1271<class_1799> callback = UseItemCallback.EVENT.invoker().interact(player, world, hand);
		if (callback.getResult() != class_1269.field_5811) {
			if (callback.getResult() == class_1269.field_5812 && callback.getValue() != stack) {
				player.method_6122(hand, callback.getValue());
			}
			return callback.getResult();
		}
		if (player.method_7325() || stack.method_7960() || player.method_7357().isCoolingDown(stack.method_7909())) {
			return class_1269.field_5811;
		}
		int count = stack.method_7947();
		class_1271<class_1799> used = stack.method_7909().method_7836(world, player, hand);
		class_1799 result = used.getValue();
		if (result == stack && result.method_7947() == count) {
			swing(player, hand, used.getResult());
			return used.getResult();
		}
		if (result != stack) {
			player.method_6122(hand, result);
		}
		if (player.method_7337() && result != class_1799.field_8037) {
			result.method_7939(count);
		}
		if (result.method_7960()) {
			player.method_6122(hand, class_1799.field_8037);
		}
		swing(player, hand, used.getResult());
		return used.getResult();
	}

	private void useOn(Host h, String[] args) {
		need(args, 4, "useon X Y Z [FACE]");
		class_3222 player = h.player();
		class_2338 pos = blockPos(args, 1);
		class_2350 face = args.length > 4 ? face(args[4]) : class_2350.UP;
		class_243 at = new class_243(pos.method_10263() + 0.5 + face.getOffsetX() * 0.5, pos.method_10264() + 0.5 + face.getOffsetY() * 0.5,
				pos.method_10260() + 0.5 + face.getOffsetZ() * 0.5);
		class_3965 hit = new class_3965(at, face, pos, false);
		String block = id(player.method_51469().method_8320(pos).method_26204());
		String what = describe(player.method_5998(this.hand));
		class_1269 result = interactBlock(player, this.hand, hit);
		System.out.println("useon " + block + " at " + xyz(pos) + " " + face.asString() + " with " + what + ": " + resultName(result));
		// The client goes on to use the item itself when the block use passed.
		if (result == class_1269.field_5811) {
			System.out.println("use " + describe(player.method_5998(this.hand)) + ": " + resultName(interactItem(player, this.hand)));
		}
	}

	/** ServerPlayerInteractionManager.interactBlock with Fabric's UseBlockCallback at its head. */
	private static class_1269 interactBlock(class_3222 player, class_1268 hand, class_3965 hit) {
		class_3218 world = player.method_51469();
		class_1269 callback = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
		if (callback != class_1269.field_5811) {
			swing(player, hand, callback);
			return callback;
		}
		// The block's own use (onUseWithItem and onUse, which open chests or toggle doors and
		// levers in the game) is never called here: control goes from the callback straight to the
		// item, while the game's interactBlock tries the block first unless a sneaking player
		// holds an item.
		class_1799 stack = player.method_5998(hand);
		if (player.method_7325() || stack.method_7960() || player.method_7357().isCoolingDown(stack.method_7909())) {
			return class_1269.field_5811;
		}
		// Adventure players may not modify the world: ItemStack.useOnBlock passes for them.
		if (player.field_13974.method_14257() == class_1934.field_9216) {
			// Every adventure player gets PASS here, while the game's useOnBlock still lets the
			// item act when the stack's can_place_on predicate matches the clicked block.
			return class_1269.field_5811;
		}
		class_1838 context = new class_1838(player, hand, hit);
		int count = stack.method_7947();
		class_1269 result = stack.method_7909().method_7884(context);
		if (player.method_7337()) {
			stack.method_7939(count);
		}
		swing(player, hand, result);
		return result;
	}

	private void useEntity(Host h, String[] args) {
		need(args, 2, "useentity ID");
		class_3222 player = h.player();
		class_1297 target = entity(player, args[1]);
		if (target == player) {
			throw new IllegalArgumentException("cannot use the player on itself");
		}
		class_3218 world = player.method_51469();
		String what = describe(player.method_5998(this.hand));
		class_3966 hit = new class_3966(target, target.getPos().add(0.0, target.method_5864().getHeight() / 2.0, 0.0));
		class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, world, this.hand, target, hit);
		if (result == class_1269.field_5811) {
			result = interactEntity(player, target, this.hand);
		} else {
			swing(player, this.hand, result);
		}
		System.out.println("useentity " + name(target) + " with " + what + ": " + resultName(result));
	}

	/** PlayerEntity.interact: the item's useOnEntity on a living target (a copy for creative players). */
	private static class_1269 interactEntity(class_3222 player, class_1297 target, class_1268 hand) {
		// Entity.interact is skipped, so mob-side handling such as trading with a villager or
		// milking a cow, which the game's PlayerEntity.interact tries before the item's
		// useOnEntity, never happens here.
		class_1799 stack = player.method_5998(hand);
		if (player.method_7325() || stack.method_7960() || !(target instanceof class_1309 living)) {
			return class_1269.field_5811;
		}
		class_1799 used = player.method_7337() ? stack.method_7972() : stack;
		class_1269 result = used.method_7909().method_7847(used, player, living, hand);
		if (accepted(result) && !player.method_7337() && used == player.method_5998(hand) && used.method_7960()) {
			player.method_6122(hand, class_1799.field_8037);
		}
		swing(player, hand, result);
		return result;
	}

	private void attack(Host h, String[] args) {
		need(args, 2, "attack ID");
		class_3222 player = h.player();
		class_1297 target = entity(player, args[1]);
		if (target == player || target instanceof class_1542 || target instanceof class_1676) {
			throw new IllegalArgumentException("cannot attack " + name(target));
		}
		class_1269 callback = AttackEntityCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, target, null);
		if (callback != class_1269.field_5811) {
			System.out.println("attack " + name(target) + ": " + resultName(callback));
			return;
		}
		if (player.method_7325()) {
			System.out.println("attack " + name(target) + ": spectators cannot attack");
			return;
		}
		player.method_6104(class_1268.field_5808);
		String before = target instanceof class_1309 living ? " health " + living.method_6032() : "";
		// Damage is a fixed 1.0 from a source built on the spot; the game's attack takes the
		// attack-damage attribute, weapon, enchantments, critical hits and attack cooldown into
		// account and applies knockback and weapon wear, none of which happens here.
		boolean damaged = target.method_5643(new class_1282("player_attack", player, player), 1.0F);
		String after = target instanceof class_1309 living ? " -> " + living.method_6032() : "";
		System.out.println("attack " + name(target) + ": " + (damaged ? "damaged" + before + after : "no damage")
				+ (target.method_5805() ? "" : ", dead"));
	}

	// ---- breaking blocks ----

	private void breakBlock(Host h, String[] args) throws IOException {
		need(args, 4, "break X Y Z");
		class_3222 player = h.player();
		class_3218 world = player.method_51469();
		class_2338 pos = blockPos(args, 1);
		class_2680 state = world.method_8320(pos);
		String block = id(state.method_26204());
		if (state.method_26215()) {
			throw new IllegalArgumentException("nothing to break at " + xyz(pos));
		}
		// The face given to the callback is always UP, whatever side the player faces; the game
		// passes the face from the player's action packet.
		class_1269 callback = AttackBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, pos, class_2350.UP);
		if (callback != class_1269.field_5811) {
			System.out.println("break " + block + " at " + xyz(pos) + ": " + resultName(callback));
			return;
		}
		class_1934 mode = player.field_13974.method_14257();
		if (mode == class_1934.SPECTATOR || mode == class_1934.field_9216) {
			System.out.println("break " + block + " at " + xyz(pos) + ": not allowed in " + mode.getName());
			return;
		}
		if (!player.method_7337() && state.method_26204().getHardness() < 0.0F) {
			System.out.println("break " + block + " at " + xyz(pos) + ": unbreakable");
			return;
		}
		player.method_6104(class_1268.field_5808);
		class_2586 blockEntity = world.getBlockEntity(pos);
		if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
			System.out.println("break " + block + " at " + xyz(pos) + ": cancelled");
			return;
		}
		// Breaking is instant and the held tool plays no part: no mining time, no harvest check,
		// no tool wear, no experience and no Block.onBroken after removal, all of which the game's
		// tryBreakBlock has.
		class_2680 broken = state.method_26204().method_9576(world, pos, state, player);
		boolean removed = world.removeBlock(pos, false);
		if (removed) {
			PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, broken, blockEntity);
		}
		System.out.println("break " + block + " at " + xyz(pos) + ": " + (removed ? "broken" : "not removed"));
		if (removed && !player.method_7337()) {
			for (class_1799 drop : drops(broken.method_26204())) {
				class_1542 item = new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, drop);
				item.pickupDelay = 10;
				System.out.println("dropped " + describe(drop));
				world.method_8649(item);
			}
		}
	}

	/** The block's loot: its loot table from data/NS/loot_table/blocks/ID.json (item entries), else its own item. */
	private static List<class_1799> drops(class_2248 block) throws IOException {
		// Only the first item entry of each pool counts, at the pool's roll count when that is a
		// plain number (else 1); conditions, functions, other entry types and the tool are
		// ignored, so silk touch or fortune change nothing, unlike the game's loot tables.
		class_2960 id = class_7923.field_41175.method_10221(block);
		List<class_1799> drops = new ArrayList<>();
		JsonObject table = readJson("data/" + id.method_12836() + "/loot_table/blocks/" + id.method_12832() + ".json");
		if (table != null) {
			for (JsonElement pool : array(table, "pools")) {
				int rolls = pool.getAsJsonObject().has("rolls") && pool.getAsJsonObject().get("rolls").isJsonPrimitive()
						? pool.getAsJsonObject().get("rolls").getAsInt() : 1;
				for (JsonElement entry : array(pool.getAsJsonObject(), "entries")) {
					JsonObject object = entry.getAsJsonObject();
					if ("minecraft:item".equals(string(object, "type")) && object.has("name")) {
						class_2960 itemId = class_2960.method_12829(object.get("name").getAsString());
						if (itemId != null && class_7923.field_41178.method_10250(itemId)) {
							drops.add(new class_1799(class_7923.field_41178.method_10223(itemId), rolls));
						}
						break;
					}
				}
			}
			return drops;
		}
		// This fallback is this code's own: without a loot table the game drops nothing, while
		// here a few names map to a substitute item and any other block drops its own item.
		String substitute = switch (id.method_12832()) {
			case "stone" -> "cobblestone";
			case "deepslate" -> "cobbled_deepslate";
			case "grass_block", "dirt_path", "farmland" -> "dirt";
			default -> null;
		};
		class_1792 item = substitute != null && class_7923.field_41178.method_10250(class_2960.method_60655("minecraft", substitute))
				? class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", substitute))
				: class_1792.fromBlock(block);
		boolean noDrop = id.method_12832().endsWith("leaves") || id.method_12832().endsWith("glass") || block == class_2246.field_10124;
		if (!noDrop && item != null && !new class_1799(item).method_7960()) {
			drops.add(new class_1799(item));
		}
		return drops;
	}

	// ---- crafting and the anvil ----

	private void craft(Host h, String[] args) throws IOException {
		need(args, 2, "craft ITEM");
		class_1792 wanted = item(args[1]);
		class_3222 player = h.player();
		// The first shaped or shapeless recipe whose result is this item is taken, and only plain
		// item ingredients are understood, so a tag ingredient comes out empty and stops the craft
		// with "missing ingredient ?"; the game matches the grid against every recipe, tags
		// included.
		JsonObject recipe = recipeFor(id(wanted));
		if (recipe == null) {
			throw new IllegalArgumentException("no recipe makes " + id(wanted));
		}
		// The grid, cell by cell (null = empty cell), and its width.
		List<List<class_1792>> grid = new ArrayList<>();
		int width;
		if (string(recipe, "type").endsWith("crafting_shaped")) {
			JsonArray pattern = recipe.getAsJsonArray("pattern");
			JsonObject key = recipe.getAsJsonObject("key");
			width = 0;
			for (JsonElement row : pattern) {
				width = Math.max(width, row.getAsString().length());
			}
			for (JsonElement row : pattern) {
				String line = row.getAsString();
				for (int i = 0; i < width; i++) {
					char c = i < line.length() ? line.charAt(i) : ' ';
					grid.add(c == ' ' ? null : ingredient(key.get(String.valueOf(c))));
				}
			}
		} else {
			for (JsonElement ingredient : array(recipe, "ingredients")) {
				grid.add(ingredient(ingredient));
			}
			width = grid.size() <= 4 ? 2 : 3;
		}
		int height = (grid.size() + width - 1) / width;
		// Pick an inventory slot for every ingredient before moving anything.
		class_1661 inventory = player.method_31548();
		Map<Integer, Integer> reserved = new HashMap<>();
		List<Integer> sources = new ArrayList<>();
		for (List<class_1792> ingredient : grid) {
			if (ingredient == null) {
				sources.add(-1);
				continue;
			}
			int found = -1;
			for (int slot = 0; slot < inventory.method_5439() && found < 0; slot++) {
				class_1799 stack = inventory.method_5438(slot);
				if (!stack.method_7960() && ingredient.contains(stack.method_7909()) && stack.method_7947() > reserved.getOrDefault(slot, 0)) {
					found = slot;
				}
			}
			if (found < 0) {
				throw new IllegalArgumentException("missing ingredient " + (ingredient.isEmpty() ? "?" : id(ingredient.get(0))) + " for " + id(wanted));
			}
			reserved.merge(found, 1, Integer::sum);
			sources.add(found);
		}
		// A 2x2 recipe uses the inventory's own crafting grid, a larger one a crafting table.
		boolean small = width <= 2 && height <= 2;
		class_1703 handler = small ? player.playerScreenHandler : craftingTable(player);
		player.field_7512 = handler;
		try {
			for (int cell = 0; cell < grid.size(); cell++) {
				if (sources.get(cell) >= 0) {
					int gridSlot = 1 + (small ? cell / width * 2 + cell % width : cell / width * 3 + cell % width);
					handler.method_7611(gridSlot).method_53512(inventory.method_5438(sources.get(cell)).split(1));
				}
			}
			JsonObject result = recipe.getAsJsonObject("result");
			int count = result.has("count") ? result.get("count").getAsInt() : 1;
			class_1735 resultSlot = handler.method_7611(0);
			// The output is set from the recipe here, not computed from the grid contents as the
			// game's crafting screens do whenever the grid changes.
			resultSlot.method_53512(new class_1799(wanted, count));
			class_1799 taken = resultSlot.takeStack(count);
			resultSlot.method_7667(player, taken);
			System.out.println("crafted " + describe(taken));
			giveOrDrop(player, taken);
		} finally {
			for (int slot = 0; slot < (small ? 5 : 10); slot++) {
				returnSlot(player, handler.method_7611(slot));
			}
			player.closeHandledScreen();
		}
	}

	/** A crafting table's screen handler: result slot 0 and the 3x3 grid in slots 1-9. */
	private static class_1703 craftingTable(class_3222 player) {
		class_1277 input = new class_1277(9);
		class_1277 output = new class_1277(1);
		return new class_1703(1) {
			{
				addSlot(new class_1734(player, input, output, 0, 124, 35));
				for (int i = 0; i < 9; i++) {
					addSlot(new class_1735(input, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
				}
				addPlayerSlots(player.method_31548());
			}
		};
	}

	private void anvil(Host h, String[] args) {
		need(args, 3, "anvil LEFT RIGHT");
		class_3222 player = h.player();
		class_1661 inventory = player.method_31548();
		class_1792 left = item(args[1]);
		class_1792 right = item(args[2]);
		int leftSlot = findSlot(inventory, left, -1);
		int rightSlot = findSlot(inventory, right, leftSlot);
		if (leftSlot < 0 || rightSlot < 0) {
			throw new IllegalArgumentException("missing " + id(leftSlot < 0 ? left : right) + " in the inventory");
		}
		class_1706 anvil = new class_1706(1, inventory);
		player.field_7512 = anvil;
		try {
			// Putting the stacks into the input slots runs updateResult (method_24928), as in the game.
			anvil.method_7611(0).method_53512(inventory.removeStack(leftSlot, inventory.method_5438(leftSlot).method_7947()));
			anvil.method_7611(1).method_53512(inventory.removeStack(rightSlot, inventory.method_5438(rightSlot).method_7947()));
			class_1735 output = anvil.method_7611(2);
			if (!output.hasStack()) {
				System.out.println("anvil " + id(left) + " + " + id(right) + ": no result");
				return;
			}
			int cost = anvil.getLevelCost();
			// takeStack is called without the slot's canTakeItems check, so the player's levels
			// are never compared with the cost, while the game's anvil screen refuses the output
			// to a survival player who has too few.
			class_1799 taken = output.takeStack(output.method_7677().method_7947());
			output.method_7667(player, taken);
			System.out.println("anvil " + id(left) + " + " + id(right) + ": " + describe(taken) + " (cost " + cost + ")");
			giveOrDrop(player, taken);
		} finally {
			returnSlot(player, anvil.method_7611(0));
			returnSlot(player, anvil.method_7611(1));
			player.closeHandledScreen();
		}
	}

	// ---- projectiles and mobs ----

	private void shoot(Host h, String[] args) {
		class_3222 player = h.player();
		class_3218 world = player.method_51469();
		// No bow or arrow is needed or used up, there is no draw time or spread, and the arrow is
		// aimed at the nearest live entity ahead within 64 blocks (items and projectiles
		// excluded), which the game's bow never does; only the speed of 3 matches a fully drawn
		// bow.
		class_243 eye = player.getPos().add(0.0, player.method_5715() ? 1.27 : 1.62, 0.0);
		float pitch = player.method_36455() * 0.017453292F;
		float yaw = -player.method_36454() * 0.017453292F;
		class_243 look = new class_243(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
		class_1297 target = null;
		double best = 64.0 * 64.0;
		for (class_1297 entity : world.getEntities()) {
			if (entity == player || entity instanceof class_1542 || entity instanceof class_1676 || !entity.method_5805()) {
				continue;
			}
			class_243 to = entity.getPos().subtract(eye);
			double distance = to.field_1352 * to.field_1352 + to.field_1351 * to.field_1351 + to.field_1350 * to.field_1350;
			if (distance < best && to.field_1352 * look.field_1352 + to.field_1351 * look.field_1351 + to.field_1350 * look.field_1350 > 0.0) {
				best = distance;
				target = entity;
			}
		}
		class_243 direction = look;
		if (target != null) {
			class_243 to = target.getPos().add(0.0, target.method_5864().getHeight() / 2.0, 0.0).subtract(eye);
			double ticks = to.length() / 3.0;
			// Aim a little high so that gravity brings the arrow down onto the target.
			direction = to.add(0.0, 0.025 * ticks * (ticks + 1.0), 0.0);
		}
		direction = direction.multiply(3.0 / direction.length());
		class_1667 arrow = (class_1667) class_7923.field_41177.method_10223(class_2960.method_60655("minecraft", "arrow")).create(world);
		arrow.method_5808(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350, player.method_36454(), player.method_36455());
		arrow.setOwner(player);
		arrow.setVelocity(direction);
		world.method_8649(arrow);
		System.out.println("shot arrow " + arrow.method_5628() + (target != null ? " at " + name(target) : " along the look"));
	}

	private void spawn(Host h, String[] args) {
		need(args, 5, "spawn TYPE X Y Z");
		class_2960 typeId = class_2960.method_12829(args[1]);
		if (typeId == null || !class_7923.field_41177.method_10250(typeId)) {
			throw new IllegalArgumentException("unknown entity type: " + args[1]);
		}
		class_1299<?> type = class_7923.field_41177.method_10223(typeId);
		class_3218 world = h.player().method_51469();
		class_1297 entity = type.isSummonable() ? type.create(world) : null;
		if (entity == null) {
			throw new IllegalArgumentException("cannot summon " + typeId);
		}
		// The mob gets no spawn initialisation (MobEntity.initialize with a command spawn reason),
		// which the game's /summon runs, so equipment or variants the game would pick at random
		// are not chosen.
		entity.method_5808(coordinate(args[2], true), coordinate(args[3], false), coordinate(args[4], true), 0.0F, 0.0F);
		boolean added = world.method_8649(entity);
		System.out.println("spawned " + typeId + " id " + entity.method_5628() + " at " + entity.method_23317() + " " + entity.method_23318() + " "
				+ entity.method_23321() + (added && !entity.method_31481() ? "" : " (removed on load)"));
	}

	// ---- looking at the inventory ----

	private void inv(Host h, String[] args) {
		class_3222 player = h.player();
		class_1661 inventory = player.method_31548();
		System.out.println("inventory: hand " + handName(this.hand) + ", selected slot " + inventory.selectedSlot + ", mode "
				+ player.field_13974.method_14257().getName() + (player.method_5715() ? ", sneaking" : ""));
		for (int slot = 0; slot < inventory.method_5439(); slot++) {
			class_1799 stack = inventory.method_5438(slot);
			if (!stack.method_7960()) {
				String where = slot == class_1661.OFF_HAND_SLOT ? "offhand" : slot >= class_1661.MAIN_SIZE ? "armor " + (slot - class_1661.MAIN_SIZE) : "slot " + slot;
				System.out.println("  " + where + (slot == inventory.selectedSlot ? "*" : "") + ": " + describe(stack));
			}
		}
		class_1263 enderChest = player.method_7274();
		for (int slot = 0; slot < enderChest.method_5439(); slot++) {
			if (!enderChest.method_5438(slot).method_7960()) {
				System.out.println("  ender " + slot + ": " + describe(enderChest.method_5438(slot)));
			}
		}
		if (!player.field_7512.method_34255().method_7960()) {
			System.out.println("  cursor: " + describe(player.field_7512.method_34255()));
		}
	}

	/** The held stack's tooltip (its name, then the item's own lines) and its item bar, as the client shows them. */
	private void tooltip(Host h, String[] args) {
		class_1799 stack = h.player().method_5998(this.hand);
		if (stack.method_7960()) {
			throw new IllegalArgumentException("nothing in the " + handName(this.hand) + " hand");
		}
		class_1792 item = stack.method_7909();
		List<class_2561> lines = new ArrayList<>(List.of(stack.getName()));
		// Only the item's own appendTooltip lines follow the name; the game's ItemStack.getTooltip
		// also adds lines for components such as enchantments, lore and attribute modifiers, which
		// do not appear here.
		item.method_7851(stack, class_1792.class_9635.DEFAULT, lines, class_1836.BASIC);
		lines.forEach(line -> System.out.println("tooltip: " + line.getString()));
		System.out.println("item bar: " + (item.method_31567(stack) ? "step " + item.method_31569(stack) + "/13 color #"
				+ String.format("%06X", item.method_31571(stack) & 0xFFFFFF) : "hidden"));
	}

	// ---- helpers ----

	private static void giveOrDrop(class_3222 player, class_1799 stack) {
		if (!player.method_31548().insertStack(stack) && !stack.method_7960()) {
			System.out.println("inventory full, dropped " + describe(stack));
			player.method_7328(stack.method_7972(), false);
			stack.method_7939(0);
		}
	}

	/** Empties a screen slot back into the player's inventory (what closing the screen does). */
	private static void returnSlot(class_3222 player, class_1735 slot) {
		class_1799 stack = slot.method_7677();
		if (!stack.method_7960()) {
			slot.method_53512(class_1799.field_8037);
			giveOrDrop(player, stack);
		}
	}

	private static int findSlot(class_1661 inventory, class_1792 item, int except) {
		if (inventory.getMainHandStack().method_31574(item) && inventory.selectedSlot != except) {
			return inventory.selectedSlot;
		}
		for (int slot = 0; slot < inventory.method_5439(); slot++) {
			if (slot != except && inventory.method_5438(slot).method_31574(item)) {
				return slot;
			}
		}
		return -1;
	}

	private static void swing(class_3222 player, class_1268 hand, class_1269 result) {
		if (result == class_1269.field_5812) {
			player.method_6104(hand);
		}
	}

	private static boolean accepted(class_1269 result) {
		return result == class_1269.field_5812 || result == class_1269.CONSUME;
	}

	private static String resultName(class_1269 result) {
		if (result == class_1269.field_5812) {
			return "SUCCESS";
		}
		if (result == class_1269.field_5811) {
			return "PASS";
		}
		return result == class_1269.field_5814 ? "FAIL" : result.name();
	}

	private static String handName(class_1268 hand) {
		return hand == class_1268.field_5808 ? "main" : "off";
	}

	private static String id(class_1792 item) {
		return String.valueOf(class_7923.field_41178.method_10221(item));
	}

	private static String id(class_2248 block) {
		return String.valueOf(class_7923.field_41175.method_10221(block));
	}

	private static String name(class_1297 entity) {
		return class_7923.field_41177.method_10221(entity.method_5864()) + " id " + entity.method_5628();
	}

	private static String xyz(class_2338 pos) {
		return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
	}

	/** "COUNT ID {component=value, ...}", listing the mod's components and the vanilla ones the stack changed. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static String describe(class_1799 stack) {
		if (stack.method_7960()) {
			return "empty";
		}
		StringBuilder text = new StringBuilder(stack.method_7947() + " " + id(stack.method_7909()));
		List<String> parts = new ArrayList<>();
		Map<class_9331<?>, Object> defaults = stack.method_7909().getComponents();
		for (Map.Entry<class_9331<?>, Object> component : stack.getComponents().entrySet()) {
			class_2960 typeId = class_7923.field_49658.method_10221(component.getKey());
			if (typeId == null || "minecraft".equals(typeId.method_12836()) && Objects.equals(defaults.get(component.getKey()), component.getValue())) {
				continue;
			}
			Codec codec = component.getKey().getCodec();
			parts.add(typeId + "=" + (codec != null ? codec.encodeNbt(component.getValue()) : component.getValue()));
		}
		if (!parts.isEmpty()) {
			text.append(" {").append(String.join(", ", parts)).append('}');
		}
		return text.toString();
	}

	private static void need(String[] args, int count, String usage) {
		if (args.length < count) {
			throw new IllegalArgumentException("usage: " + usage);
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException bad) {
			throw new IllegalArgumentException("bad number: " + text);
		}
	}

	/** A summon coordinate: whole numbers on x and z are taken as block centres, as /summon does. */
	private static double coordinate(String text, boolean center) {
		try {
			return text.contains(".") || !center ? Double.parseDouble(text) : Integer.parseInt(text) + 0.5;
		} catch (NumberFormatException bad) {
			throw new IllegalArgumentException("bad number: " + text);
		}
	}

	private static boolean onOff(String text) {
		return switch (text) {
			case "on", "true" -> true;
			case "off", "false" -> false;
			default -> throw new IllegalArgumentException("expected on or off: " + text);
		};
	}

	private static class_2338 blockPos(String[] args, int from) {
		return new class_2338(number(args[from]), number(args[from + 1]), number(args[from + 2]));
	}

	private static class_2350 face(String text) {
		for (class_2350 direction : class_2350.values()) {
			if (direction.asString().equals(text)) {
				return direction;
			}
		}
		throw new IllegalArgumentException("unknown face: " + text + " (down, up, north, south, west, east)");
	}

	private static class_1792 item(String text) {
		class_2960 id = class_2960.method_12829(text);
		if (id == null || !class_7923.field_41178.method_10250(id)) {
			throw new IllegalArgumentException("unknown item: " + text);
		}
		return class_7923.field_41178.method_10223(id);
	}

	private static class_1297 entity(class_3222 player, String text) {
		class_1297 entity = player.method_51469().getEntityById(number(text));
		if (entity == null || entity.method_31481()) {
			throw new IllegalArgumentException("no entity with id " + text + " in " + player.method_51469().method_27983().method_29177());
		}
		return entity;
	}

	// ---- recipe and loot JSON from the classpath ----

	/** The items an ingredient accepts: {"item": ID}, or an array of alternatives. */
	private static List<class_1792> ingredient(JsonElement json) {
		List<class_1792> items = new ArrayList<>();
		if (json == null) {
			return items;
		}
		if (json.isJsonArray()) {
			for (JsonElement alternative : json.getAsJsonArray()) {
				items.addAll(ingredient(alternative));
			}
		} else if (json.isJsonObject() && json.getAsJsonObject().has("item")) {
			class_2960 id = class_2960.method_12829(json.getAsJsonObject().get("item").getAsString());
			if (id != null && class_7923.field_41178.method_10250(id)) {
				items.add(class_7923.field_41178.method_10223(id));
			}
		}
		return items;
	}

	private JsonObject recipeFor(String itemId) throws IOException {
		if (this.recipes == null) {
			this.recipes = new ArrayList<>(DataResources.find(PlayerVerbs.class.getClassLoader(), "recipe").values());
		}
		for (JsonObject recipe : this.recipes) {
			JsonObject result = recipe.has("result") && recipe.get("result").isJsonObject() ? recipe.getAsJsonObject("result") : null;
			String type = string(recipe, "type");
			if (result != null && (type.endsWith("crafting_shaped") || type.endsWith("crafting_shapeless"))
					&& itemId.equals(string(result, result.has("id") ? "id" : "item"))) {
				return recipe;
			}
		}
		return null;
	}

	private static JsonObject readJson(String resource) throws IOException {
		try (InputStream in = PlayerVerbs.class.getClassLoader().getResourceAsStream(resource)) {
			return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static JsonArray array(JsonObject json, String key) {
		return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
	}

	private static String string(JsonObject json, String key) {
		return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
	}
}
