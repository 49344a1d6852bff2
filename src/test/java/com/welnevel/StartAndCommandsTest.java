/*
 * Checks start-up logging, the /era and /temporalcontrol commands, saved state across a restart,
 * advancements and per-era day time through the host's console. Each test starts a host on a new
 * temporary world, sends lines with run, and checks the output with the host's has or with the
 * local inOrder. job33 opens two hosts one after the other on the same folder to see what a
 * restart keeps.
 */
package com.welnevel;

import static com.welnevel.HostConsole.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's start, its two commands, saved state, advancements and per-era time (jobs 1-3, 33, 38, 39),
 * driven through the host's console. Fixed seed: the player spawns at -39.5 65 -39.5 on grass at y 64.
 */
class StartAndCommandsTest {
	@TempDir
	Path world;

	/** Each text appears after the one before it. */
	private static void inOrder(String out, String... expected) {
		// Each search starts just past the end of the previous match, so a text that appears twice
		// must occur again later. The failure message names the first text not found after its
		// predecessor.
		int from = 0;
		for (String text : expected) {
			int at = out.indexOf(text, from);
			assertTrue(at >= 0, "missing \"" + text + "\" (in order) in:\n" + out);
			from = at + text.length();
		}
	}

	@Test
	@DisplayName("Job 1: start-up registers the subsystems in order, the overworld as temporal source and the client receivers")
	void job1StartUp() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The last expected text ends in a newline, so the receiver list must stop right there
			// with no further receiver.
			inOrder(host.startOutput(), "[WelneVel] Chiavi delle dimensioni registrate", "[WelneVel] Registering Chunk Generators...",
					"[WelneVel] Item components registered", "[WelneVel] Temporal items and shard block registered",
					"[WelneVel] Registering Era Survival Effects...", "[WelneVel Future6B] Immediate safe loader registered",
					"[WelneVel] Time system initialized", "[host] commands registered: era, temporalcontrol",
					"[host] world minecraft:overworld", "[WelneVel] Overworld registered as temporal source", "[host] world welnevel:future2k",
					"[client] payload receivers: welnevel:capture_near_past_visual_frame, welnevel:near_past_scene, welnevel:open_era_screen, "
							+ "welnevel:open_near_past_timeline, welnevel:open_temporal_travel_warning, welnevel:prune_near_past_checkpoint_visuals, "
							+ "welnevel:store_near_past_checkpoint_visuals, welnevel:temporal_arrival, welnevel:temporal_collapse\n");
		}
	}

	@Test
	@DisplayName("Job 2: /era travels to each era at the same x/y/z and answers with its message")
	void job2Era() throws Exception {
		// Map.of keeps no fixed order, so the eras are visited in any order. Going through the
		// present each time keeps that order from mattering.
		Map<String, String> answers = Map.of("past3b", "3 billion years into the past", "past1b", "1 billion years into the past",
				"past400k", "400'000 years into the past", "past10", "10 years into the past", "future2k", "2'000 years into the future",
				"future400k", "400'000 years into the future", "future3b", "3 billion years into the future",
				"future6b", "6 billion years into the future");
		try (HostConsole host = HostConsole.start(world)) {
			for (Map.Entry<String, String> era : answers.entrySet()) {
				// The futures and Past10 need the overworld around the player loaded: go through the present.
				has(host.run("/era present", "/era " + era.getKey(), "status"), "[chat] You traveled " + era.getValue() + ".",
						"status: world welnevel:" + era.getKey() + ", position -39.50 65.00 -39.50");
			}
			has(host.run("/era present", "status"), "[chat] You have returned to the present.",
					"status: world minecraft:overworld, position -39.50 65.00 -39.50");
		}
	}

	@Test
	@DisplayName("Job 3: /temporalcontrol turns recording off and on, pauses and resumes instability, and shows the switches")
	void job3TemporalControl() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Turning recording off also undoes replay changes and removes echoes. Status shows
			// the pause apart from the switch, as ON (paused).
			String off = host.run("/temporalcontrol recording off", "/temporalcontrol instability pause", "/temporalcontrol status");
			has(off, "[chat] Replay recording turned off. Replay changes were undone and echoes removed.",
					"[chat] Temporal instability paused until resumed or the server stops.",
					"[chat] Temporal systems: active\nRecording: OFF\nInstability: ON (paused)");
			String on = host.run("/temporalcontrol recording on", "/temporalcontrol instability resume", "/temporalcontrol status");
			// The newline after Instability: ON keeps this from matching a leftover ON (paused).
			has(on, "[chat] Replay recording turned on.", "[chat] Temporal instability resumed.",
					"[chat] Temporal systems: active\nRecording: ON\nInstability: ON\n");
		}
	}

	@Test
	@DisplayName("Commands refuse the console (/era only), switches below operator level 2 and after a permanent disable; "
			+ "/era from another era loads the overworld chunks")
	void commandRefusals() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The console prefix sends a line as the server console: /era is refused there, while
			// /temporalcontrol status still answers.
			String console = host.run("console /era past10", "console /temporalcontrol status");
			has(console, "Error: This command can only be used by a player.", "Temporal systems: active");
			// At operator level 0 the pause is refused and status stays unpaused; op 4 restores
			// the level for the rest of the test.
			String player = host.run("op 0", "/temporalcontrol instability pause", "/temporalcontrol status", "op 4");
			has(player, "[chat] Temporal systems: active\nRecording: ON\nInstability: ON\n");
			assertFalse(player.contains("Temporal instability paused"), player);
			// Past1B far from spawn: its build loaded the overworld chunks there, which unload once unneeded.
			String far = host.run("tp 4000 120 4000 past1b", "tick 25", "/era past10", "status");
			has(far, "[chat] You traveled 10 years into the past.", "status: world welnevel:past10");
			// The era screen's switch disables the temporal systems for good.
			host.run("give welnevel:time_jumper_device", "use", "click Temporal instability: ON", "click Confirm");
			// After the permanent disable, both switches answer with errors and status reports
			// both OFF.
			String disabled = host.run("/temporalcontrol recording on", "/temporalcontrol instability pause", "/temporalcontrol status");
			has(disabled, "[chat] Error: Temporal systems are permanently disabled in this world. Recording cannot be turned on.",
					"[chat] Error: Temporal systems are permanently disabled in this world. Instability cannot be paused or resumed.",
					"[chat] Temporal systems: PERMANENTLY DISABLED\nRecording: OFF\nInstability: OFF\n");
		}
	}

	@Test
	@DisplayName("Job 33: after a restart on the same folder the player's edit, the recording switch and Past10's undo record are back")
	void job33SavedState() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The break and the recording switch happen in the first host, which
			// try-with-resources closes before the second starts on the same folder.
			has(host.run("break -40 64 -40", "/temporalcontrol recording off"), "break minecraft:grass_block at -40 64 -40: broken");
		}
		try (HostConsole host = HostConsole.start(world)) {
			has(host.run("block -40 64 -40", "/temporalcontrol status", "/era past10", "block -40 64 -40"),
					"block -40 64 -40 in minecraft:overworld: minecraft:air", "Recording: OFF",
					"block -40 64 -40 in welnevel:past10: minecraft:grass_block");
		}
	}

	@Test
	@DisplayName("Job 38: arriving in Past1B grants the root and 'the world before you' and one time_traveler criterion per era")
	void job38Advancements() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			String out = host.run("/era past1b", "tick 1", "advancements");
			// The time_traveler criteria list the eras visited so far, here present and past1b.
			has(out, "[advancement] Player has made the advancement welnevel:time_travel/the_world_before_you",
					"advancement welnevel:time_travel/root: done", "advancement welnevel:time_travel/the_world_before_you: done",
					"advancement welnevel:time_travel/the_world_after_you: not done",
					"advancement welnevel:time_travel/time_traveler: not done [present, past1b]");
		}
	}

	@Test
	@DisplayName("Job 39: each era keeps its own time of day across travel")
	void job39EraTime() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// 100 ticks in the present, then 50 in Past1B. Back home the day time is still 100,
			// and the comma keeps 1000 from matching.
			has(host.run("tick 100", "/era past1b", "tick 50", "/era present", "status"), "world minecraft:overworld", "day time 100,");
			// Ten more present ticks (110 there), yet Past1B reads 150 after its 50 ticks, because
			// each era keeps its own clock.
			has(host.run("tick 10", "/era past1b", "status"), "world welnevel:past1b", "day time 150,");
		}
	}
}
