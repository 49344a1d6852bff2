/*
 * Integration tests for the mod's items, each run through HostConsole on a fresh temporary world.
 * Lines give items, use them, tick the server and query the inventory, tooltip, status or
 * entities. The printed output is then checked for the payloads, screens, action bar and chat
 * lines each item produces. Entity ids are read back from earlier output with id, because commands
 * that target an entity need the number the host assigned. Several checks depend on the fixed seed
 * and the seeded world random: the spawn spot, screen coordinates, replay positions and the shard
 * drop count.
 */
package com.welnevel;

import static com.welnevel.HostConsole.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's items (jobs 4, 6-10, 12-14) and the rules they rest on, driven through the host's console.
 * The world has the host's fixed seed: a survival player spawns at -39.5 65 -39.5 on grass at y 64.
 */
class ItemsTest {
	/**
	 * Each test gets its own empty world folder, so charges, cooldowns and caged mobs always start
	 * fresh.
	 */
	@TempDir
	Path world;

	/** The id of the first entity of that type in an `entities` or `spawn` output. */
	private static String id(String out, String type) {
		// The first alternative matches an entities line such as "#7 minecraft:cow " and the
		// second a spawn line such as "spawned minecraft:cow id 7". Pattern.quote keeps the type
		// literal.
		Matcher found = Pattern.compile("#(\\d+) " + Pattern.quote(type) + " |spawned " + Pattern.quote(type) + " id (\\d+)").matcher(out);
		// find takes the first match; without one, the test fails and shows the whole output.
		assertTrue(found.find(), out);
		// Only the alternative that matched sets its group, so for "spawned minecraft:cow id 7"
		// group 1 is null and group 2 is "7".
		return found.group(1) != null ? found.group(1) : found.group(2);
	}

	@Test
	@DisplayName("Job 4: Time Jumper opens the era screen, a tile selects, sneak+use travels and spends a charge")
	void job4TimeJumper() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Using the device in the present sends the screen payload, and the client opens the
			// selection screen with present selected and the main hand recorded.
			String opened = host.run("give welnevel:time_jumper_device", "use");
			has(opened, "[payload s2c] welnevel:open_era_screen", "selectedEraId=present mainHand=true", "[client] screen EraSelectionScreen");
			// The Past10 tile is the fourth of nine, at x 156..186.
			has(host.run("clickat 170 70"), "[payload c2s] welnevel:select_era (8 bytes) eraId=past10", "[actionbar] Destination selected: Past10");
			// Sneak+use travels to the selected era and spends one of the 16 charges. The tooltip
			// shows 15/16, and the item bar shows step 12 of 13.
			has(host.run("sneak on", "use", "tooltip"), "[client] world welnevel:past10", "tooltip: Temporal charges: 15/16",
					"item bar: step 12/13");
			// Using it again in Past10, which is now both the current and the selected era, is
			// refused and spends nothing.
			String again = host.run("use", "tooltip");
			has(again, "[actionbar] You are already in this era.", "Temporal charges: 15/16");
		}
	}

	@Test
	@DisplayName("Job 6: Fast Return Device brings the player back to the present and breaks; refused in the present")
	void job6FastReturn() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// In the present the device refuses and stays in slot 0.
			has(host.run("give welnevel:fast_return_device", "use", "inv"), "[actionbar] You are already in the present.",
					"slot 0*: 1 welnevel:fast_return_device");
			// From Past1B the device takes the player back to the overworld, and for a survival
			// player it is used up.
			String back = host.run("/era past1b", "use");
			has(back, "[client] world minecraft:overworld");
			assertFalse(host.run("inv").contains("fast_return_device"));
			// Creative players keep the device.
			has(host.run("mode creative", "give welnevel:fast_return_device", "/era past1b", "use", "inv"),
					"[client] world minecraft:overworld", "slot 0*: 1 welnevel:fast_return_device");
		}
	}

	@Test
	@DisplayName("Job 7: Temporal Instability Detector tells the instability in chat")
	void job7Detector() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Before any travel, instability prints as plain 0.
			has(host.run("give welnevel:temporal_instability_detector", "use"), "[chat] Temporal instability: 0\n");
			// One travel adds 0.04918703.
			has(host.run("/era past1b", "tick 1", "use"), "[chat] Temporal instability: 0,04918703\n");
		}
	}

	@Test
	@DisplayName("Job 8: Temporal Shard takes the player to Past10 next tick, is consumed, and returns after 5 minutes")
	void job8TemporalShard() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Two shards are given, so after one is consumed the inventory still shows one.
			String used = host.run("give welnevel:temporal_shard 2", "use");
			// The travel is scheduled for the next tick, so the batch holding only use must not
			// yet show the world change.
			assertFalse(used.contains("[client] world welnevel:past10"), used);
			has(host.run("tick 1", "inv"), "[client] world welnevel:past10", "[chat] Temporal Shard activated. Automatic return in 5 minutes.",
					"slot 0*: 1 welnevel:temporal_shard");
			// After the 5-tick cooldown, a shard used outside the present is refused.
			has(host.run("tick 5", "use"), "[actionbar] The Temporal Shard can only be used in the Present.");
			// Ticks since activation are 1 + 5 + 5950 = 5956, still below 6000 (5 minutes at 20
			// ticks a second), so the player is still in Past10.
			has(host.run("tick 5950", "status"), "status: world welnevel:past10");
			// 60 more ticks bring the total to 6016, past 6000, so the automatic return fires.
			has(host.run("tick 60"), "[chat] The Temporal Shard returned you to the Present.", "[client] world minecraft:overworld");
		}
	}

	@Test
	@DisplayName("Job 9: Temporal Shard Block is crafted from 9 shards, placed, broken, and crafted back into 9 shards")
	void job9ShardBlock() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// craft turns the nine given shards into one block.
			has(host.run("give welnevel:temporal_shard 9", "craft welnevel:temporal_shard_block"), "crafted 1 welnevel:temporal_shard_block");
			// useon on top of the grass at y 64 places the block at y 65, and reading y 65
			// confirms it.
			has(host.run("useon -39 64 -40", "block -39 65 -40"), "in minecraft:overworld: welnevel:temporal_shard_block");
			// tick 15 gives the broken block time to produce its drop.
			has(host.run("break -39 65 -40", "tick 15"), "dropped 1 welnevel:temporal_shard_block");
			// Crafting back yields nine shards from the single block.
			has(host.run("craft welnevel:temporal_shard"), "crafted 9 welnevel:temporal_shard");
			String inventory = host.run("inv");
			has(inventory, ": 9 welnevel:temporal_shard {");
			assertFalse(inventory.contains("shard_block"), inventory);
		}
	}

	@Test
	@DisplayName("Job 10: Mob Cage captures a mob, shows it in the tooltip, and releases it with sneak+use on a block")
	void job10MobCage() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// id reads the cow's entity id from the spawn output so useentity can target it.
			String cow = id(host.run("give welnevel:mob_cage", "spawn minecraft:cow -37 65 -39"), "minecraft:cow");
			has(host.run("tooltip"), "tooltip: Empty");
			String captured = host.run("useentity " + cow, "tooltip", "entities 20");
			has(captured, "[actionbar] Captured ");
			// The tooltip names the caged mob; the pattern allows any prefix and any letter case
			// for cow.
			assertTrue(Pattern.compile("tooltip: Contains: \\S*(?i)cow").matcher(captured).find(), captured);
			// No entities line names the cow any more, so the captured mob has left the world.
			assertFalse(captured.contains("minecraft:cow '"), captured);
			String released = host.run("sneak on", "useon -36 64 -36", "tooltip", "entities 20");
			// Releasing on top of -36 64 -36 puts the cow at that block's centre one level up:
			// -35.50 65.00 -35.50.
			has(released, "[actionbar] Released ", "tooltip: Empty", "minecraft:cow 'entity.minecraft.cow' at -35.50 65.00 -35.50");
		}
	}

	@Test
	@DisplayName("Job 12: Temporal Horizons Manual opens as a written book on every use")
	void job12Manual() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The book opens on its first page of 16, showing its title.
			has(host.run("give welnevel:temporal_horizons_manual", "use", "screen"), "[client] screen BookScreen", "text \"Page 1 of 16\"",
					"text \"TEMPORAL HORIZONS\"");
			// Each use opens it, the same book again too.
			has(host.run("close", "use"), "[client] screen BookScreen");
		}
	}

	@Test
	@DisplayName("Job 13: the anvil adds one charge for a Temporal Shard, up to 16")
	void job13AnvilRecharge() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The device's destination is the present: from Past1B, sneak+use spends one charge.
			has(host.run("give welnevel:time_jumper_device", "/era past1b", "sneak on", "use", "tooltip"), "Temporal charges: 15/16");
			// One of the two shards is spent on the recharge at cost 1, leaving one shard and the
			// device at 16.
			String recharged = host.run("give welnevel:temporal_shard 2", "anvil welnevel:time_jumper_device welnevel:temporal_shard", "inv");
			has(recharged, "welnevel:time_jumper_uses=16", "(cost 1)", ": 1 welnevel:temporal_shard");
			// At 16 charges a further shard gives no result, and a clock is not accepted as a
			// recharge item.
			has(host.run("anvil welnevel:time_jumper_device welnevel:temporal_shard"), ": no result");
			has(host.run("give minecraft:clock", "anvil welnevel:time_jumper_device minecraft:clock"), ": no result");
		}
	}

	@Test
	@DisplayName("Job 14: crafting a Time Jumper, Fast Return Device and Detector grants their advancements")
	void job14CraftingAdvancements() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			String crafted = host.run("give welnevel:temporal_shard 3", "give minecraft:clock", "give minecraft:compass", "give minecraft:redstone",
					"craft welnevel:time_jumper_device", "craft welnevel:fast_return_device", "craft welnevel:temporal_instability_detector");
			// Each of the three crafts must grant its own advancement under time_travel.
			for (String advancement : List.of("doctor_what", "safety_first", "thirst_for_information")) {
				has(crafted, "[advancement] Player has made the advancement welnevel:time_travel/" + advancement);
			}
		}
	}

	@Test
	@DisplayName("Time Jumper charges: 16 item travels empty it, at 0 it refuses in survival, creative travels without spending")
	void timeJumperChargeBounds() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			List<String> lines = new ArrayList<>(List.of("give welnevel:time_jumper_device", "sneak on"));
			// After each command jump to Past1B, the device's destination is the present, so every
			// use travels back and spends one charge.
			for (int travel = 0; travel < 16; travel++) {
				lines.addAll(List.of("/era past1b", "use"));
			}
			String spent = host.run(lines.toArray(String[]::new));
			// Splitting on the arrival text gives one more piece than arrivals, so 16 round trips
			// give 17 pieces.
			assertEquals(16, spent.split("\\[client\\] world minecraft:overworld").length - 1, spent);
			// With no charges left, the item bar drops to step 0 and turns red.
			has(host.run("tooltip"), "Temporal charges: 0/16", "item bar: step 0/13 color #FF0000");
			String refused = host.run("/era past1b", "use", "status");
			// The refused use leaves the player in Past1B, as status confirms.
			has(refused, "[actionbar] The Time Jumper has no temporal charges.", "status: world welnevel:past1b");
			// In creative the travel goes ahead without changing the count of 0.
			has(host.run("mode creative", "use", "tooltip"), "[client] world minecraft:overworld", "Temporal charges: 0/16");
		}
	}

	@Test
	@DisplayName("Coal ore broken in survival drops a Temporal Shard about 1 in 500 times")
	void coalOreShardDrops() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			List<String> lines = new ArrayList<>();
			// The same ore is placed and broken 3000 times, so all 6000 lines run in a single
			// batch.
			for (int i = 0; i < 3000; i++) {
				lines.addAll(List.of("setblock -40 70 -40 coal_ore", "break -40 70 -40"));
			}
			host.run(lines.toArray(String[]::new));
			// The drops lie where they fell (no tick to pick them up); the world's random is seeded, 6 are expected.
			long shards = host.run("entities 10").lines().filter(line -> line.contains("'Temporal Shard'")).count();
			// At 1 in 500, 3000 breaks expect 6 shards; the range 1 to 15 leaves room for random
			// spread.
			assertTrue(shards >= 1 && shards <= 15, shards + " shards in 3000 breaks");
		}
	}

	@Test
	@DisplayName("Mob Cage refusals: alive in the present, occupied cage, individual already caged, empty cage, no room to release")
	void mobCageRefusals() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// A cow recorded near the player for 100 ticks comes back as a replay proxy in Past10 (the player waits 30 blocks away, on grass at y 65).
			host.run("spawn minecraft:cow -37 65 -39", "tick 100", "tp -39.5 66 -69.5", "give welnevel:temporal_shard", "use", "tick 2");
			// The replay proxy of the recorded cow is found among the entities within 60 blocks of
			// the waiting player.
			String proxy = id(host.run("entities 60"), "minecraft:cow");
			// The proxy stands for a cow still alive in the present, so capture is refused and the
			// cage stays empty.
			String alive = host.run("give welnevel:mob_cage", "useentity " + proxy, "tooltip");
			has(alive, "[actionbar] This individual is still alive in the Present. It cannot be extracted from the past yet.", "tooltip: Empty");
			// With the cage empty, sneak+use on a block is refused as well.
			has(host.run("sneak on", "useon -40 65 -70", "sneak off"), "[actionbar] The Mob Cage is empty.");
			// In the present the real cow is found and then caged, which allows its proxy to be
			// tested in the past.
			String cow = id(host.run("/era present", "entities 60"), "minecraft:cow");
			has(host.run("useentity " + cow), "[actionbar] Captured ");
			// Back in Past10 the proxy of the caged cow replays again.
			proxy = id(host.run("/era past10", "tick 3", "entities 60"), "minecraft:cow");
			// The first cage now holds the cow, so it refuses a second capture.
			has(host.run("useentity " + proxy), "[actionbar] The Mob Cage is already occupied.");
			// A second empty cage in hotbar slot 1 refuses too, because that individual is already
			// inside a cage.
			has(host.run("give welnevel:mob_cage", "hand 1", "useentity " + proxy, "tooltip"),
					"[actionbar] This individual is already held inside a Mob Cage.", "tooltip: Empty");
			// Releasing below the ground block has no room; the cage keeps the cow.
			String buried = host.run("hand 0", "sneak on", "useon -40 65 -70 down", "tooltip");
			has(buried, "[actionbar] Not enough space to release the mob here.", "tooltip: Contains: ");
		}
	}
}
