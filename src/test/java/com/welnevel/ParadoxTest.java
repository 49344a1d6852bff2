/*
 * Drives a host console through the near-past replay features. Each test starts a new host on its
 * own temporary world, sends console lines with run and checks the printed text by substring or by
 * whole line. recordAndTravel records a stretch of play and jumps to Past10, and id and find read
 * entity ids out of the console text. kill and refuseLivingCaptureDead chain these helpers for the
 * mob-proxy tests. Many checks hinge on tick counts, since a collapse or an echo shows up only
 * after a given number of ticks, so the tick numbers in the command lists are part of what is
 * tested.
 */
package com.welnevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Replay, echo, instability and collapse (jobs 15-23 and 35), driven through the host's console.
 * The world has the host's fixed seed, so the player spawns at -39.5 65 -39.5.
 */
class ParadoxTest {
	/**
	 * Position text exactly as the console prints it, with two decimals. It is matched inside
	 * entity lists and status lines, so a change in that print format breaks every id lookup that
	 * uses it.
	 */
	private static final String SPAWN = "-39.50 65.00 -39.50";
	/**
	 * Whole chat line of a collapse. Tests check for it, or for its absence, after set tick counts
	 * to pin down on which tick a collapse happens.
	 */
	private static final String COLLAPSED = "[chat] The reality has collapsed, you have created a time paradox";

	/**
	 * JUnit gives each test method a new empty folder, so no world state carries over between
	 * these tests.
	 */
	@TempDir
	Path world;

	/**
	 * Records 100 ticks standing at the spawn and a few ten blocks east of it (plus the given lines there),
	 * then travels to Past10 with the Time Jumper, which finishes the recording.
	 */
	private static String recordAndTravel(HostConsole host, String... atTravelPoint) throws Exception {
		// The player stays on the spawn for the first 100 ticks and then moves ten blocks east (x
		// -39.5 to -29.5). The echo later replays this path, which is why tests find it at SPAWN.
		List<String> lines = new ArrayList<>(List.of("tick 100", "tp -29.5 65 -39.5"));
		// Extra lines run at the travel point before the final five ticks, so their effect falls
		// inside the recording.
		lines.addAll(List.of(atTravelPoint));
		// The sneaking use after the click on the screen is the one that performs the jump; sneak
		// is released again so later moves and uses are not made crouching.
		lines.addAll(List.of("tick 5", "give welnevel:time_jumper_device", "use", "clickat 171 75", "sneak on", "use", "sneak off"));
		String out = host.run(lines.toArray(String[]::new));
		// The client switching to the past10 world is the proof that the travel happened; the
		// whole output doubles as the failure message.
		assertTrue(out.contains("[client] world welnevel:past10"), out);
		return out;
	}

	/** The id of the entity of that type the `entities` output lists at the position. */
	private static String id(String entities, String type, String at) {
		// Pattern.quote keeps the dots and minus signs of the type and position literal, while the
		// quoted name may be anything. Only the first match counts, so if two entities of the type
		// share the position, the first one listed wins.
		return find(entities, "#(\\d+) " + Pattern.quote(type) + " '[^']*' at " + Pattern.quote(at));
	}

	/**
	 * Asserts that the regex occurs and returns its first capture group, so every regex passed
	 * here needs at least one group.
	 */
	private static String find(String out, String regex) {
		Matcher found = Pattern.compile(regex).matcher(out);
		assertTrue(found.find(), out);
		return found.group(1);
	}

	/** Attacks the entity until it dies, then lets its death ticks pass. */
	private static void kill(HostConsole host, String id) throws Exception {
		// Twenty attacks go in one run, then 25 ticks let the death ticks pass before the next
		// step looks at the world.
		List<String> lines = new ArrayList<>(Collections.nCopies(20, "attack " + id));
		lines.add("tick 25");
		String out = host.run(lines.toArray(String[]::new));
		// Passes if any line of this run reports a death, not only a line for this id.
		assertTrue(out.contains(", dead"), out);
	}

	/**
	 * Records and travels to Past10, where the Mob Cage is refused on the living mob's proxy and captures
	 * the dead one's; returns what the capture printed.
	 */
	private static String refuseLivingCaptureDead(HostConsole host, String type, String living, String dead) throws Exception {
		// Any kill happens before this call while recording is on, so both mobs' lives and deaths
		// are in the frames that Past10 replays.
		recordAndTravel(host);
		// z -50.5 is 11 blocks north of the spawn. Two ticks there let the proxies appear before
		// the entity list is read.
		String entities = host.run("give welnevel:mob_cage", "tp -39.5 65 -50.5", "tick 2", "entities 20");
		// Both ids come from the one listing above, so they must still name the same proxies after
		// the refused use.
		String refused = host.run("useentity " + id(entities, type, living));
		assertTrue(refused.contains("[actionbar] This individual is still alive in the Present. It cannot be extracted"), refused);
		// The inventory and a second entity list are printed with the capture, so callers can
		// check the cage contents and that the proxy is gone.
		String captured = host.run("useentity " + id(entities, type, dead), "tick 2", "inv", "entities 20");
		assertTrue(captured.contains("[actionbar] Captured"), captured);
		return captured;
	}

	/**
	 * Compares whole lines, so an expected reading of 0 does not also match a line such as
	 * 0,14467354.
	 */
	private static boolean hasLine(String out, String line) {
		return out.lines().anyMatch(line::equals);
	}

	@Test
	@DisplayName("Job 15: frames are recorded while the client heartbeat says active, and never again after an item travel")
	void job15Recording() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// With focus off, the client's one-byte activity payload says active=false, and no
			// frame capture is asked for in 150 ticks.
			String unfocused = host.run("focus off", "tick 150");
			assertTrue(unfocused.contains("welnevel:replay_recording_activity (1 bytes) active=false"), unfocused);
			assertFalse(unfocused.contains("capture_near_past_visual_frame"), unfocused);
			String active = host.run("focus on", "tick 110");
			assertTrue(active.contains("active=true"), active);
			// The trailing space after replayTick=100 keeps this from matching 1000 or 1001.
			assertTrue(active.contains("capture_near_past_visual_frame (10 bytes)") && active.contains("replayTick=100 "), active);
			// tp ~10 ~ ~ moves ten blocks east of the current spot, then the Jumper travel is made
			// and /era present returns at once.
			host.run("tp ~10 ~ ~", "give welnevel:time_jumper_device", "use", "clickat 171 75", "sneak on", "use", "sneak off", "/era present");
			String after = host.run("tick 200");
			assertTrue(after.contains("active=true"), after);
			// The client still reports active, yet no frame is asked for any more, which is how
			// the item travel's lasting stop shows.
			assertFalse(after.contains("capture_near_past_visual_frame"), after);
		}
	}

	@Test
	@DisplayName("Job 16: the echo replays the recording in Past10, departs at its travel, and its writes are undone")
	void job16Past10Visit() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Right after arrival, the block broken during recording is still grass in Past10,
			// because the echo has not replayed the break yet.
			recordAndTravel(host, "break -31 64 -40");
			assertTrue(host.run("block -31 64 -40").contains("in welnevel:past10: minecraft:grass_block"));
			String entities = host.run("tick 1", "entities 20");
			// The lookup itself is the check that an echo stands on the spawn one tick after
			// arrival; its id is not used.
			id(entities, "welnevel:temporal_echo", SPAWN);
			// z -100 is 60.5 blocks north of the spawn, and in these 80 ticks the echo breaks the
			// block and departs, so the list no longer shows it.
			String replay = host.run("tp -39.5 65 -100", "tick 80", "block -31 64 -40", "entities 80");
			assertTrue(replay.contains("[welnevel:past10] block breaking 0 by entity"), replay);
			assertTrue(replay.contains("block -31 64 -40 in welnevel:past10: minecraft:air"), replay);
			assertTrue(replay.contains("welnevel:time_travel/isnt_that_impossible"), replay);
			assertFalse(replay.contains("temporal_echo"), replay);
			// The player breaks a Past10 block after the echo has left, then goes home. Reading
			// past10 from the present shows the echo's break undone, back to grass.
			String left = host.run("break -45 63 -45", "/era present", "tick 1", "block -31 64 -40 past10");
			assertTrue(left.contains("block -31 64 -40 in welnevel:past10: minecraft:grass_block"), left);
			// A Past10 change of the last visit is rolled back when the next visit starts.
			String again = host.run("block -45 63 -45 past10", "/era past10", "tick 1", "block -45 63 -45");
			// The first read, still from the present, shows the player's break (air). After Past10
			// is entered again, the same block reads sand.
			assertTrue(again.contains("block -45 63 -45 in welnevel:past10: minecraft:air"), again);
			assertTrue(again.contains("block -45 63 -45 in welnevel:past10: minecraft:sand"), again);
		}
	}

	@Test
	@DisplayName("Job 17: disabling the replay for the current Past10 visit removes the echo")
	void job17DisableReplay() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			recordAndTravel(host);
			id(host.run("tick 1", "entities 20"), "welnevel:temporal_echo", SPAWN);
			// The button sends a one-byte request, and one tick later no echo is listed.
			String disabled = host.run("use", "click Disable replay for this Past10 visit", "close", "tick 1", "entities 20");
			assertTrue(disabled.contains("[payload c2s] welnevel:disable_replay_for_visit (1 bytes) requested=true"), disabled);
			assertTrue(disabled.contains("[chat] Replay disabled for this Past10 visit."), disabled);
			assertFalse(disabled.contains("temporal_echo"), disabled);
			String screen = host.run("use", "screen", "close");
			// Reopening the screen shows the replay button relabelled and inactive for the rest of
			// the visit.
			assertTrue(screen.contains("button \"Replay: DISABLED FOR THIS VISIT\" at 83,212 size 260x20 inactive"), screen);
		}
	}

	@Test
	@DisplayName("Job 18: instability rises with travel and echo nearness, decays in the present, and is shown to detector holders")
	void job18Instability() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// No increase is printed during recording and travel, before the detector is given.
			assertFalse(recordAndTravel(host).contains("Time instability increased"));
			String near = host.run("tick 1", "give welnevel:temporal_instability_detector", "tp -39.5 65 -47.5", "tick 20");
			// The player stands 8 blocks north of the echo (z -47.5 against -39.5) for 20 ticks.
			// The expected value, with its decimal comma, must fill the whole line.
			assertTrue(hasLine(near, "[chat] Time instability increased: 0,11156135"), near);
			// Taking an ordinary item (dirt) back to the present is enough for another increase
			// line.
			String carried = host.run("give minecraft:dirt", "tp ~ ~ -100", "/era present", "tick 1");
			assertTrue(hasLine(carried, "[chat] Time instability increased"), carried);
			// After 24000 ticks in the present, the detector's use prints the lowered level, which
			// is expected to the last digit.
			String decayed = host.run("tick 24000", "give welnevel:temporal_instability_detector", "use");
			assertTrue(hasLine(decayed, "[chat] Temporal instability: 0,14467354"), decayed);
		}
	}

	@Test
	@DisplayName("Job 19: travel next to the past self is blocked, travel to the threshold needs confirmation")
	void job19TravelSafety() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Ten round trips, each going to Past10 and back one tick apart, make the twenty
			// travels counted below.
			List<String> travels = new ArrayList<>(List.of("tick 5"));
			for (int i = 0; i < 10; i++) {
				travels.addAll(List.of("/era past10", "tick 1", "/era present", "tick 1"));
			}
			travels.add("tick 5");
			// Twenty travels give 0.9837: past 0.9 (advancement), below the 1.0 collapse, but one more travel reaches 1.033.
			String twenty = host.run(travels.toArray(String[]::new));
			assertTrue(twenty.contains("welnevel:time_travel/walking_on_thin_ice"), twenty);
			assertFalse(twenty.contains(COLLAPSED), twenty);
			// The player is back on the spawn, where the past self stands in Past10, so the
			// sneaking use is refused before any warning.
			String blocked = host.run("give welnevel:time_jumper_device", "use", "clickat 171 75", "sneak on", "use");
			assertTrue(blocked.contains("[chat] Travel blocked: you would arrive within 5 blocks of your past self"), blocked);
			// Ten blocks east the distance rule no longer blocks, but this travel would pass the
			// 1.0 collapse, so the server opens the confirm screen. Cancel sends no confirmation,
			// and no travel follows.
			String cancelled = host.run("tp ~10 ~ ~", "use", "click Cancel", "tick 1");
			assertTrue(cancelled.contains("[payload s2c] welnevel:open_temporal_travel_warning"), cancelled);
			assertTrue(cancelled.contains("[client] screen ConfirmScreen \"Temporal Collapse Warning\""), cancelled);
			assertFalse(cancelled.contains("You traveled"), cancelled);
			// Confirming sends the confirm payload. The travel goes through, and within the same
			// three ticks the instability past 1.0 brings the collapse.
			String confirmed = host.run("use", "click Travel anyway", "tick 3");
			assertTrue(confirmed.contains("[payload c2s] welnevel:confirm_temporal_travel"), confirmed);
			assertTrue(confirmed.contains("[chat] You traveled 10 years into the past."), confirmed);
			assertTrue(confirmed.contains(COLLAPSED), confirmed);
		}
	}

	@Test
	@DisplayName("Job 20: attacking one's echo queues a collapse that runs on the third tick")
	void job20AttackEcho() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			recordAndTravel(host);
			// The player waits 8 blocks east of the echo, outside its 5-block radius, so standing
			// there does not collapse on its own.
			String echo = id(host.run("tp -31.5 65 -39.5", "tick 1", "entities 20"), "welnevel:temporal_echo", SPAWN);
			String attacked = host.run("attack " + echo, "tick 2");
			// The attack reports FAIL, so the echo takes no hit, yet the attempt still queues the
			// collapse.
			assertTrue(attacked.contains("attack welnevel:temporal_echo id " + echo + ": FAIL"), attacked);
			// After two ticks there is still no collapse; the next single tick, the third, brings
			// it.
			assertFalse(attacked.contains(COLLAPSED), attacked);
			assertTrue(host.run("tick 1").contains(COLLAPSED));
		}
	}

	@Test
	@DisplayName("Using one's echo, shooting it and changing a Past10 block within 5 blocks of it each collapse")
	void otherParadoxTriggers() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			recordAndTravel(host);
			String echo = id(host.run("tp -31.5 65 -39.5", "tick 1", "entities 20"), "welnevel:temporal_echo", SPAWN);
			// Using the echo collapses within three ticks, and the player lands back in the
			// overworld at the spawn.
			assertTrue(host.run("useentity " + echo, "tick 3").contains(COLLAPSED));
			// Back in Past10 south of the echo: the player looks south (yaw 0), and `shoot` aims at the entity ahead.
			echo = id(host.run("tp -39.5 65 -47.5", "/era past10", "tick 1", "entities 20"), "welnevel:temporal_echo", SPAWN);
			// One block further south the player is 9 blocks from the echo; six ticks give the
			// shot time to fly and the collapse time to run.
			String shot = host.run("tp -39.5 65 -48.5", "shoot", "tick 6");
			assertTrue(shot.contains("at welnevel:temporal_echo id " + echo), shot);
			// No hit on the echo is reported, yet the collapse still comes, so aiming the shot at
			// the echo is what counts.
			assertFalse(shot.contains(" hit welnevel:temporal_echo"), shot);
			assertTrue(shot.contains(COLLAPSED), shot);
			// x -30 is 9.5 blocks east of the echo, so arriving there is allowed.
			host.run("tp -30 65 -40", "/era past10", "tick 1");
			// x -36 lies about 3.5 blocks from the echo, inside its radius. The block is then read
			// in the overworld to see what the present kept.
			String changed = host.run("break -36 64 -40", "tick 3", "block -36 64 -40 overworld");
			assertTrue(changed.contains("broken"), changed);
			assertTrue(changed.contains(COLLAPSED), changed);
			// The collapse takes the change instead of the usual propagation to the present.
			assertTrue(changed.contains("in minecraft:overworld: minecraft:dirt"), changed);
		}
	}

	@Test
	@DisplayName("The 5-block paradox radius counts its bound: travel there is blocked and contact collapses, 5.01 blocks is safe")
	void fiveBlockBounds() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// 100 ticks are recorded on the spawn, then the Jumper screen is used and the player
			// crouches, so each later use tries the travel.
			host.run("tick 100", "give welnevel:time_jumper_device", "use", "clickat 171 75", "sneak on");
			// x -34.5 is exactly 5 blocks east of -39.5. The bound counts as inside, so the travel
			// is blocked.
			assertTrue(host.run("tp -34.5 65 -39.5", "use").contains("[chat] Travel blocked"));
			// x -34.49 is 5.01 blocks away, just outside, so the travel goes through.
			String travelled = host.run("tp -34.49 65 -39.5", "use", "sneak off");
			assertTrue(travelled.contains("[chat] You traveled 10 years into the past."), travelled);
			String outside = host.run("tick 6");
			assertTrue(outside.contains("welnevel:time_travel/do_not_meet_yourself"), outside);
			assertFalse(outside.contains(COLLAPSED), outside);
			// Stepping to exactly 5 blocks from the echo queues a collapse that, as with an
			// attack, arrives on the third tick.
			assertFalse(host.run("tp -34.5 65 -39.5", "tick 2").contains(COLLAPSED));
			assertTrue(host.run("tick 1").contains(COLLAPSED));
		}
	}

	@Test
	@DisplayName("Job 21: a collapse purges the artifacts, whites out the client and resets instability at the overworld spawn")
	void job21Collapse() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Three shards and five dirt are given at the travel point, so the inventory after the
			// collapse shows which items were purged.
			recordAndTravel(host, "give welnevel:temporal_shard 3", "give minecraft:dirt 5");
			// x -35.5 is 4 blocks from the echo on the spawn, inside the radius, and after three
			// ticks the collapse has run.
			String collapse = host.run("tick 1", "give welnevel:temporal_instability_detector", "tp -35.5 65 -39.5", "tick 3", "status", "frame");
			// The client is told to play the collapse for 80 ticks, and the frame taken right
			// after is filled with opaque white across the whole 427 by 240 screen.
			assertTrue(collapse.contains("[payload s2c] welnevel:temporal_collapse (1 bytes) durationTicks=80"), collapse);
			assertTrue(collapse.contains(COLLAPSED), collapse);
			assertTrue(collapse.contains("[client sound] play welnevel:viaggiolungo"), collapse);
			// The collapse moves the player back to the overworld at the spawn position.
			assertTrue(collapse.contains("status: world minecraft:overworld, position " + SPAWN), collapse);
			assertTrue(collapse.contains("[frame] overlay fills fill 0,0..427,240 #FFFFFFFF"), collapse);
			String inventory = host.run("inv");
			// All five dirt stay, while no item with a welnevel id remains: shards, Jumper and
			// detector are all gone.
			assertTrue(inventory.contains(": 5 minecraft:dirt") && !inventory.contains("welnevel:"), inventory);
			String reading = host.run("give welnevel:temporal_instability_detector", "use");
			// hasLine makes this accept only a reading of exactly 0.
			assertTrue(hasLine(reading, "[chat] Temporal instability: 0"), reading);
		}
	}

	@Test
	@DisplayName("Job 22: a Past10 change on the echo's path collapses when the echo reaches it")
	void job22TemporalEvents() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			recordAndTravel(host);
			// z -52 is 12.5 blocks north of the echo, beyond the radius, so the break alone does
			// not collapse. The collapse waits until the echo comes to the changed block within
			// the next 60 ticks.
			String changed = host.run("tick 1", "tp -27 65 -52", "break -27 63 -40", "tick 20");
			assertTrue(changed.contains("broken"), changed);
			assertFalse(changed.contains(COLLAPSED), changed);
			assertTrue(host.run("tick 60").contains(COLLAPSED));
		}
	}

	@Test
	@DisplayName("Job 23: recorded mobs come back as replay proxies; the Mob Cage takes one only once it died in the present")
	void job23MobProxies() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Spawn coordinates name a block corner, while the printed positions are block
			// centres, so -36 becomes -35.5.
			String spawned = host.run("spawn minecraft:cow -36 65 -36", "spawn minecraft:cow -36 65 -44", "tick 2");
			String dying = find(spawned, "spawned minecraft:cow id (\\d+) at -35.5 65.0 -43.5");
			// Killed while recording: the samples taken while it dies must not mark it alive in the present again.
			kill(host, dying);
			// The cow spawned at -36 -36 is still alive, so its proxy is refused; the killed one
			// is captured.
			String captured = refuseLivingCaptureDead(host, "minecraft:cow", "-35.50 65.00 -35.50", "-35.50 65.00 -43.50");
			assertTrue(captured.contains("welnevel:mob_cage {"), captured);
			// The inventory now lists the cage with data in braces, and the entity list no longer
			// has a proxy at the dead cow's spot.
			assertFalse(captured.contains("at -35.50 65.00 -43.50"), captured);
		}
	}

	@Test
	@DisplayName("A mob released from a Mob Cage is recorded as its original individual: its proxy is refused while it lives, captured once it died")
	void releasedMobProxy() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			String pigs = host.run("give welnevel:mob_cage", "spawn minecraft:pig -36 65 -36", "spawn minecraft:pig -33 65 -39");
			String living = find(pigs, "spawned minecraft:pig id (\\d+) at -35.5 65.0 -35.5");
			String dying = find(pigs, "spawned minecraft:pig id (\\d+) at -32.5 65.0 -38.5");
			// Each pig is caught in the cage and released by a sneaking use on the block below it,
			// so its id is read again from the fresh list before the kill.
			String released = host.run("useentity " + living, "sneak on", "useon -36 64 -36", "sneak off",
					"useentity " + dying, "sneak on", "useon -33 64 -39", "sneak off", "tick 2", "entities 20");
			kill(host, id(released, "minecraft:pig", "-32.50 65.00 -38.50"));
			refuseLivingCaptureDead(host, "minecraft:pig", "-35.50 65.00 -35.50", "-32.50 65.00 -38.50");
		}
	}

	@Test
	@DisplayName("Job 35: near one's echo the client HUD shakes and the FOV pulses; far from it neither")
	void job35EchoNearness() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			recordAndTravel(host);
			String far = host.run("tp -39.5 65 -100", "tick 35", "frame");
			assertTrue(far.contains(" fov 70.0000 "), far);
			assertTrue(far.contains("[frame] hud matrix none"), far);
			String near = host.run("tp -39.5 65 -47.5", "tick 5", "frame");
			assertFalse(near.contains(" fov 70.0000 "), near);
			assertTrue(near.contains("[frame] hud matrix push, translate"), near);
		}
	}
}
