package com.welnevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import com.welnevel.nearpast.NearPastCheckpoint;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's screens and effects: era screen controls, the near-past device and its frames, arrival effect, sky per era. */
class ClientScreensTest {
	private static final String ERAS = "past3b past1b past400k past10 present future2k future400k future3b future6b";
	/** Saves a checkpoint at the last recorded tick, 248, and one at 548. */
	private static final String[] TWO_CHECKPOINTS = {"give welnevel:near_past_time_jumper_device", "tick 250", "sneak on", "use",
			"tick 300", "use", "sneak off", "use"};

	@TempDir
	Path world;

	@Test
	@DisplayName("Job 5: era screen controls disable replay for the Past10 visit and instability for good")
	void eraScreenControls() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String present = host.run("give welnevel:time_jumper_device", "use", "screen");
			int at = 0;
			for (String era : ERAS.split(" ")) {
				at = present.indexOf("texture welnevel:textures/gui/era/" + era + ".png", at);
				assertTrue(at > 0, "tile " + era + " in order:\n" + present);
			}
			assertFalse(present.contains("Disable replay"), present);

			String past10 = host.run("close", "/era past10", "tick 3", "use", "click Disable replay", "screen");
			assertTrue(past10.contains("[payload c2s] welnevel:disable_replay_for_visit (1 bytes) requested=true"), past10);
			assertTrue(past10.contains("[chat] Replay disabled for this Past10 visit."), past10);
			assertTrue(past10.contains("button \"Replay: DISABLED FOR THIS VISIT\" at 83,212 size 260x20 inactive"), past10);

			String off = host.run("click Temporal instability", "click Confirm", "screen", "/temporalcontrol status", "/temporalcontrol recording on");
			assertTrue(off.contains("[client] screen ConfirmScreen \"Disable Temporal Instability?\""), off);
			assertTrue(off.contains("[payload c2s] welnevel:set_temporal_controls (2 bytes) instabilityEnabled=false recordingEnabled=false"), off);
			assertTrue(off.contains("button \"Temporal instability: DISABLED PERMANENTLY\" at 83,184 size 260x20 inactive"), off);
			assertTrue(off.contains("Temporal systems: PERMANENTLY DISABLED\nRecording: OFF\nInstability: OFF"), off);
			assertTrue(off.contains("Recording cannot be turned on."), off);
		}
	}

	@Test
	void eraScreenControlRefusals() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String cancelled = host.run("give welnevel:time_jumper_device", "/era past10", "tick 3", "use",
					"click Temporal instability", "click Cancel", "screen", "close");
			assertFalse(cancelled.contains("set_temporal_controls"), cancelled);
			assertTrue(cancelled.contains("button \"Temporal instability: ON\" at 83,184 size 260x20 active"), cancelled);

			// Disabled once per visit: a new visit makes it available again.
			host.run("use", "click Disable replay", "close");
			String revisit = host.run("/era present", "tick 3", "/era past10", "tick 3", "use", "screen", "close");
			assertTrue(revisit.contains("replayDisabledForCurrentVisit=false"), revisit);
			assertTrue(revisit.contains("button \"Disable replay for this Past10 visit\" at 83,212 size 260x20 active"), revisit);

			// Without recording there is no replay to disable.
			String noRecording = host.run("/temporalcontrol recording off", "use", "screen");
			assertTrue(noRecording.contains("button \"Disable replay for this Past10 visit\" at 83,212 size 260x20 inactive"), noRecording);
		}
	}

	@Test
	@DisplayName("Job 11: Near Past Time Jumper saves checkpoints, lists, pages, renames, deletes, covers them and travels to one")
	void nearPastDevice() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String listed = host.run(TWO_CHECKPOINTS);
			assertEquals(2, listed.split("\\[actionbar] Checkpoint saved\\.", -1).length - 1, listed);
			assertTrue(listed.contains("checkpoints=[Checkpoint[tick=248, name=Checkpoint 00:00:12], Checkpoi"), listed);

			String paged = host.run("click >", "screen", "click Delete", "screen", "click Confirm", "screen");
			assertTrue(paged.contains("text \"Checkpoint 00:00:27\" at 124,54"), paged);
			assertTrue(paged.contains("button \"Confirm\" at 305,157"), paged);
			assertEquals(1, paged.split("delete_near_past_checkpoint", -1).length - 1, paged);
			assertTrue(paged.contains("welnevel:delete_near_past_checkpoint (3 bytes) tick=548 mainHand=true"), paged);
			assertTrue(paged.contains("[actionbar] Checkpoint removed."), paged);
			assertTrue(paged.substring(paged.lastIndexOf("> screen")).contains("text \"Page 1 / 1\""), paged);

			String renamed = host.run("clickat 100 167", "key backspace 19", "type My base", "click Rename");
			assertTrue(renamed.contains("rename_near_past_checkpoint") && renamed.contains("tick=248 name=My base mainHand=true"), renamed);
			assertTrue(renamed.contains("[actionbar] Checkpoint name saved."), renamed);

			until(host, "texture minecraft:dynamic/welnevel_near_past_cover_", "tick 1", "screen");
			String timeline = host.run("clickat 60 80");
			assertTrue(timeline.contains("[client] screen NearPastTimelineScreen \"Near Past - My base\""), timeline);
			host.run("click Set as cover");
			until(host, "[actionbar] Checkpoint cover updated.", "tick 1");

			String travel = host.run("tp ~20 ~ ~", "click Travel to this moment", "tick 3", "entities 30");
			assertTrue(travel.contains("welnevel:select_near_past_replay_point (3 bytes) tick=248"), travel);
			assertTrue(travel.contains("[client] world welnevel:past10"), travel);
			String spawn = host.startOutput().replaceAll("(?s).*Player joined minecraft:overworld at ([-0-9. ]+)\n.*", "$1");
			assertTrue(travel.contains("welnevel:temporal_echo 'Temporal Echo' at " + spawn), travel);
		}
	}

	@Test
	void checkpointNames() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String blank = host.run("give welnevel:near_past_time_jumper_device", "tick 250", "sneak on", "use", "sneak off", "use",
					"clickat 100 167", "key backspace 19", "click Rename", "screen");
			assertTrue(blank.contains("[client] key backspace x19; the field holds \"\""), blank);
			assertTrue(blank.contains("tick=248 name=Checkpoint 00:00:12 mainHand=true"), blank);
			assertTrue(blank.contains("[actionbar] Checkpoint name saved."), blank);
		}
		// The text field holds 48 characters and the console collapses spaces, so these reach the rule directly.
		assertEquals("Checkpoint 01:01:00", NearPastCheckpoint.sanitizeName(" \t\u00a7 ", 73200));
		assertEquals("Checkpoint 00:00:00", NearPastCheckpoint.sanitizeName(null, -5));
		assertEquals("My old base", NearPastCheckpoint.sanitizeName("  My\u00a7  old\n\u0007base  ", 0));
		assertEquals("x".repeat(192), NearPastCheckpoint.sanitizeName("x".repeat(300), 0));
		assertEquals("x".repeat(191), NearPastCheckpoint.sanitizeName("x".repeat(191) + "\ud83d\ude00", 0));
	}

	@Test
	@DisplayName("Job 37: near-past frames are captured, saved with a checkpoint and shown as the timeline's preview")
	void nearPastFrames() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			host.run("give welnevel:near_past_time_jumper_device", "tick 250", "sneak on", "use", "sneak off");
			await(host, () -> this.frameFiles().size() == 4);
			assertEquals(List.of("0.frame", "100.frame", "200.frame", "248.frame"), this.frameFiles());
			try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(this.frames().resolve("0.frame"))))) {
				assertEquals(List.of(0x574E5046, 320, 180, 0xFFEE9B71), List.of(in.readInt(), in.readInt(), in.readInt(), in.readInt()),
						"magic, size and the first pixel: the day sky the captured world render cleared to");
			}
			String timeline = host.run("use", "click Open Timeline");
			assertTrue(timeline.contains("[client] screen NearPastTimelineScreen"), timeline);
			until(host, "texture minecraft:dynamic/welnevel_near_past_frame_", "tick 1", "screen");
		}
	}

	@Test
	void nearPastFramesStayInMemoryOutsideTracks() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			host.run("give welnevel:near_past_time_jumper_device", "tick 250");
			Thread.sleep(300);
			assertEquals(List.of(), this.frameFiles(), "frames of no saved track stay in memory");
			host.run("sneak on", "use", "sneak off");
			await(host, () -> this.frameFiles().size() == 4);
			host.run("use", "click Delete", "click Confirm");
			// Deleting the last checkpoint deletes its frames and the recording's folder.
			await(host, () -> !Files.exists(this.frames().getParent()));
		}
	}

	@Test
	@DisplayName("Job 34: an arrival plays the short travel sound to and from Past10, the long one elsewhere, and shakes the HUD")
	void arrivalEffect() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String toPast10 = host.run("/era past10", "tick 6", "frame");
			assertTrue(toPast10.contains("[payload s2c] welnevel:temporal_arrival (17 bytes) destinationWorldId=welnevel:past10 longTravel=false"), toPast10);
			assertTrue(toPast10.contains("[client sound] play welnevel:viaggiocorto volume 0.9 pitch 1.0"), toPast10);
			assertTrue(toPast10.contains("[frame] hud matrix push, translate "), toPast10);

			String toPast3b = host.run("/era past3b", "tick 6", "tick 60", "frame");
			assertTrue(toPast3b.contains("destinationWorldId=welnevel:past3b longTravel=true"), toPast3b);
			assertTrue(toPast3b.contains("[client sound] play welnevel:viaggiolungo volume 1.05 pitch 1.0"), toPast3b);
			assertTrue(toPast3b.contains("[frame] hud matrix none"), toPast3b);
		}
	}

	@Test
	void arrivalEffectWaitsAndLapses() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			host.run("/era past3b", "tick 6", "give welnevel:time_jumper_device");
			// Leaving a distant era is a long trip too; an open screen holds the effect until it closes.
			String held = host.run("/era present", "use", "tick 6");
			assertTrue(held.contains("destinationWorldId=minecraft:overworld longTravel=true"), held);
			assertFalse(held.contains("[client sound]"), held);
			String closed = host.run("close", "tick 3");
			assertTrue(closed.contains("[client sound] play welnevel:viaggiolungo"), closed);
			// Gone from the destination before the announcement: nothing is sent.
			String left = host.run("/era past10", "tp ~ ~ ~ minecraft:overworld", "tick 6");
			assertFalse(left.contains("temporal_arrival"), left);
		}
	}

	@Test
	@DisplayName("Job 36: sky, fog, sun and moon per era (Past3B dark sky and big moon, Future3B red sky, big sun, own textures)")
	void skyPerEra() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String past3b = host.run("/era past3b", "tick 1", "frame");
			assertTrue(past3b.contains("[frame] fog 0.0078,0.0118,0.0353 clear 0.0078,0.0118,0.0353"), past3b);
			assertTrue(past3b.contains("[frame] sky 0.0078,0.0118,0.0353 stars 1.0000 sun 30.0000 minecraft:textures/environment/sun.png"
					+ " moon 130.0000 minecraft:textures/environment/moon_phases.png moon uv 0.2500,0.5000 "), past3b);
			String future3b = host.run("/era future3b", "tick 1", "frame");
			assertTrue(future3b.contains("[frame] fog 0.7451,0.4902,0.4510 clear 0.7451,0.4902,0.4510"), future3b);
			assertTrue(future3b.contains("[frame] sky 0.7451,0.4902,0.4510 stars 0.0000 sun 111.0000 welnevel:textures/environment/future3b_sun.png"
					+ " moon 12.0000 welnevel:textures/environment/future3b_full_moon.png"
					+ " moon uv 1.0000,1.0000 0.0000,1.0000 0.0000,0.0000 1.0000,0.0000"), future3b);
		}
	}

	@Test
	void skyOfTheOtherEras() throws Exception {
		try (HostConsole host = HostConsole.start(this.world)) {
			String vanillaSky = sky(host.run("frame"));
			String out = host.run("/era past1b", "tick 1", "frame", "/era future400k", "tick 1", "frame", "/era future6b", "tick 1", "frame",
					"/era present", "tick 1", "frame");
			assertTrue(out.contains(" sun 30.0000 minecraft:textures/environment/sun.png moon 80.0000 minecraft:textures/environment/moon_phases.png"), out);
			assertTrue(out.contains(" sun 42.0000 minecraft:textures/environment/sun.png moon 20.0000 minecraft:textures/environment/moon_phases.png"), out);
			assertTrue(out.contains("[frame] fog 0.6078,0.2824,0.2510 clear 0.6078,0.2824,0.2510"), out);
			assertTrue(out.contains("[frame] sky 0.6078,0.2824,0.2510 stars 0.0000 sun 210.0000 welnevel:textures/environment/future6b_sun.png"
					+ " moon 5.0000 welnevel:textures/environment/future6b_full_moon.png moon uv 1.0000,1.0000 "), out);
			assertEquals(vanillaSky, sky(out.substring(out.lastIndexOf("> /era present"))));
		}
	}

	/** The sky line without its colour and stars (they follow the time of day): sun, moon and moon UVs. */
	private static String sky(String output) {
		return output.replaceAll("(?s).*\\[frame] sky [-0-9.,]+ stars [0-9.]+ ([^\n]*)\n.*", "$1");
	}

	/** Runs the lines again until the output holds the text: the near-past frame store reads and writes on its own thread. */
	private static void until(HostConsole host, String text, String... lines) throws Exception {
		StringBuilder all = new StringBuilder();
		for (int attempt = 0; attempt < 100 && all.indexOf(text) < 0; attempt++) {
			Thread.sleep(50);
			all.append(host.run(lines));
		}
		assertTrue(all.indexOf(text) >= 0, "never printed " + text + ":\n" + all);
	}

	/** Ticks until the client's files are so (the frame store writes them on its own thread). */
	private static void await(HostConsole host, Callable<Boolean> done) throws Exception {
		for (int attempt = 0; attempt < 100 && !done.call(); attempt++) {
			Thread.sleep(50);
			host.run("tick 1");
		}
		assertTrue(done.call());
	}

	/** The client's frame folder of the player's recording (welnevel/near_past/KEY/frames under the game directory). */
	private Path frames() throws Exception {
		Path store = this.world.resolve("client/welnevel/near_past");
		try (Stream<Path> keys = Files.isDirectory(store) ? Files.list(store) : Stream.empty()) {
			return keys.findFirst().orElse(store.resolve("none")).resolve("frames");
		}
	}

	private List<String> frameFiles() throws Exception {
		Path frames = this.frames();
		if (!Files.isDirectory(frames)) {
			return List.of();
		}
		try (Stream<Path> files = Files.list(frames)) {
			return files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".frame")).sorted().toList();
		}
	}
}
