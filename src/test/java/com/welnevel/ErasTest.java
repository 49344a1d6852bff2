/*
 * Integration tests that drive the host through HostConsole. Each test starts the host on a fresh
 * temporary world folder, sends console lines in batches, and uses has to check that the printed
 * output contains the given substrings. Commands switch the player between eras, edit blocks,
 * spawn entities and print single blocks or whole columns. Each test therefore reads as a script
 * whose expected lines fix how an era's chunk is derived from the overworld or from another era,
 * and how edits travel between them. Every host runs inside try-with-resources, because close
 * sends stop and waits for the folder to settle; the one test that reopens the same folder relies
 * on that saved data.
 */
package com.welnevel;

import static com.welnevel.HostConsole.has;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The eras built from the overworld and the shared world tools (jobs 24-32), driven through the host's
 * console. Fixed seed: the player spawns at -39.5 65 -39.5 (chunk -3,-3) on grass at y 64 over dirt 61..63,
 * and -48 62 -40 is beach sea water. `setblock` is not a player edit; `break` is.
 */
class ErasTest {
	/**
	 * JUnit gives each test its own empty folder, so chunk copies and saves from one test never
	 * reach another.
	 */
	@TempDir
	Path world;

	@Test
	@DisplayName("Job 24: a Past10 chunk is the overworld chunk with the player's edits undone; Past10 edits reach the present")
	void job24Past10() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The first break is made in the overworld, yet the block still reads as grass in
			// Past10, so the edit is undone there. The second break is made in Past10, and reading
			// it back in the overworld gives air.
			has(host.run("break -40 64 -40", "/era past10", "block -40 64 -40", "break -41 64 -41", "block -41 64 -41 overworld"),
					"block -40 64 -40 in welnevel:past10: minecraft:grass_block", "block -41 64 -41 in minecraft:overworld: minecraft:air");
		}
	}

	@Test
	@DisplayName("Past10 leaf cleanup on the return: leaves whose trunk was cut in Past10 go, leaves a natural log holds stay")
	void past10LeafCleanup() throws Exception {
		// After all four logs are cut in Past10, the return to the present removes the leaves at
		// -37 69 -39 and -38 67 -39. The leaves held by the other oak stay.
		try (HostConsole host = HostConsole.start(world)) {
			// The oak at -37 -39 has logs at y 65..68; the oak at -36 -45 holds the leaves at -36 69 -43.
			has(host.run("/era past10", "break -37 65 -39", "break -37 66 -39", "break -37 67 -39", "break -37 68 -39", "/era present",
					"block -37 69 -39", "block -38 67 -39", "block -36 69 -43"), "block -37 69 -39 in minecraft:overworld: minecraft:air",
					"block -38 67 -39 in minecraft:overworld: minecraft:air", "block -36 69 -43 in minecraft:overworld: minecraft:oak_leaves");
		}
	}

	@Test
	@DisplayName("Job 25: Past1B is an ocean up to y 100 over the overworld's ground, keeps only fish, its edits reach the present and survive an old save's check")
	void job25Past1B() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Column output merges equal runs: air above 100, source water from 65 to 100, then
			// dirt from 61 to 64, where the overworld had grass at 64. The cod line has no removal
			// note, while the cow gets one. Ids 3 and 4 follow the spawn order in this fresh
			// world.
			has(host.run("/era past1b", "column -40 -40 60 110", "spawn minecraft:cod -40 70 -40", "spawn minecraft:cow -41 70 -40",
					"break -40 64 -40", "block -40 64 -40 overworld"), "  y 101..110 minecraft:air\n", "  y 65..100 minecraft:water[level=0]\n",
					"  y 61..64 minecraft:dirt\n", "spawned minecraft:cod id 3 at -39.5 70.0 -39.5\n", "spawned minecraft:cow id 4 at -40.5 70.0 -39.5 (removed on load)",
					"block -40 64 -40 in minecraft:overworld: minecraft:air");
			// Stone over more than half of the sea water sampled in chunk -3,-3: all of y 100 and one block at y 80.
			List<String> lines = new ArrayList<>(List.of("mode creative", "give minecraft:stone", "useon -40 80 -40"));
			// x and z from -48 to -33 are exactly chunk -3,-3 (-3 * 16 = -48), so the loop places
			// 256 stone blocks over the whole chunk at y 100.
			for (int x = -48; x <= -33; x++) {
				for (int z = -48; z <= -33; z++) {
					lines.add("useon " + x + " 100 " + z);
				}
			}
			// In creative mode useon does not use up the stone, so one give covers all 257
			// placements. This output is not checked; only the saved result is.
			host.run(lines.toArray(String[]::new));
		}
		// A save from before the current validation: the chunk is checked against its source on the next load.
		Path data = world.resolve("dimensions/welnevel/past1b/data.dat");
		// The first host is closed by now, so data.dat is fully written.
		String saved;
		try (InputStream in = new GZIPInputStream(Files.newInputStream(data))) {
			// ISO-8859-1 maps each byte to one char and back, so the gzip payload survives the
			// string round trip unchanged.
			saved = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(data))) {
			// Only the marker name changes, and both names have the same length, so no other byte
			// has to move. On the next load the chunk counts as checked by the older rule and is
			// checked again.
			out.write(saved.replace("ValidatedChunksV4", "ValidatedChunksV3").getBytes(StandardCharsets.ISO_8859_1));
		}
		try (HostConsole host = HostConsole.start(world)) {
			// After the recheck, the stone at y 100 and y 80 is still there with water between, so
			// the check keeps the player's edits rather than rebuilding the chunk from the
			// overworld.
			has(host.run("column -40 -40 78 101"), "  y 100 minecraft:stone\n  y 81..99 minecraft:water[level=0]\n  y 80 minecraft:stone\n");
		}
	}

	@Test
	@DisplayName("Past1B bounds: water up to y 100, grass kept at y 100 but dirt at 99, a village platform above y 100 becomes air")
	void past1BSeaLevelBounds() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// setblock is not a player edit, so these blocks become part of the overworld source
			// that Past1B is built from.
			host.run("setblock -46 99 -46 grass_block", "setblock -47 100 -46 grass_block",
					// A floating stone platform just under a village piece above Past1B's sea.
					"setblock -40 105 -40 stone", "setblock -41 105 -40 stone", "setblock -40 105 -41 stone", "setblock -41 105 -41 stone",
					"structure minecraft:village_plains -43 106 -43 -38 112 -38");
			// Grass set at y 99 becomes dirt under the sea, while grass at y 100 stays with water
			// below it. The forest column reports surface y 100 and air from 101 up, so both the
			// platform and the village piece above the sea are gone.
			has(host.run("/era past1b", "block -46 99 -46", "block -46 101 -46", "column -47 -46 99 101", "column -40 -41 101 130"),
					"block -46 99 -46 in welnevel:past1b: minecraft:dirt", "block -46 101 -46 in welnevel:past1b: minecraft:air",
					"  y 101 minecraft:air\n  y 100 minecraft:grass_block[snowy=false]\n  y 99 minecraft:water[level=0]\n",
					"column -40 -41 in welnevel:past1b (biome minecraft:forest, surface y 100):\n  y 101..130 minecraft:air\n");
		}
	}

	@Test
	@DisplayName("Job 26: Past3B is bare stone, keeps only player-made entities, and its edits reach the present")
	void job26Past3B() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Stone fills everything up to y 63 and air starts at 64, so both the overworld's
			// grass and its dirt are replaced. The cow is marked for removal.
			has(host.run("/era past3b", "column -40 -40 58 70", "spawn minecraft:cow -40 70 -40", "break -40 63 -40", "block -40 63 -40 overworld"),
					"  y 64..70 minecraft:air\n  y 58..63 minecraft:stone\n", "(removed on load)",
					"block -40 63 -40 in minecraft:overworld: minecraft:air");
		}
	}

	@Test
	@DisplayName("Job 27: Past400k lies under snow, keeps polar bears but not cows, and its edits reach the present")
	void job27Past400k() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// One snow layer sits at y 65 and the grass below turns snowy=true. The polar bear
			// line ends with a newline, so no removal note follows it.
			has(host.run("/era past400k", "column -40 -40 63 66", "spawn minecraft:cow -40 70 -40", "spawn minecraft:polar_bear -41 70 -40",
					"break -40 64 -40", "block -40 64 -40 overworld"),
					"  y 66 minecraft:air\n  y 65 minecraft:snow[layers=1]\n  y 64 minecraft:grass_block[snowy=true]\n",
					"spawned minecraft:cow id 3 at -39.5 70.0 -39.5 (removed on load)", "spawned minecraft:polar_bear id 4 at -40.5 70.0 -39.5\n",
					"block -40 64 -40 in minecraft:overworld: minecraft:air");
		}
	}

	@Test
	@DisplayName("Job 28: Future2K ruins the copied chunk and follows the overworld's later edits live")
	void job28Future2K() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Both blocks are placed before the first visit, so they are part of the chunk
			// Future2K copies.
			host.run("setblock -40 65 -40 torch", "setblock -42 63 -40 dirt_path");
			// After 30 ticks the torch reads as air and the path as grass. The break made later in
			// the present shows up in Future2K as air without a new visit there.
			has(host.run("/era future2k", "tick 30", "block -40 65 -40", "block -42 63 -40", "/era present", "break -41 64 -41",
					"block -41 64 -41 future2k"), "block -40 65 -40 in welnevel:future2k: minecraft:air",
					"block -42 63 -40 in welnevel:future2k: minecraft:grass_block", "block -41 64 -41 in welnevel:future2k: minecraft:air");
		}
	}

	@Test
	@DisplayName("Future2K water decay: a wooden dock on the sea rots into water, the same planks on land do not")
	void future2KWoodenWaterPaths() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// -48 62 -40 is sea water and -47 63 -40 sits beside it one block higher, while -40 65
			// -40 is on land above the spawn grass.
			host.run("setblock -48 62 -40 oak_planks", "setblock -47 63 -40 oak_slab", "setblock -40 65 -40 oak_planks");
			// Both wooden pieces by the sea end as source water, while the same planks on land end
			// as air.
			has(host.run("/era future2k", "tick 30", "block -48 62 -40", "block -47 63 -40", "block -40 65 -40"),
					"block -48 62 -40 in welnevel:future2k: minecraft:water[level=0]", "block -47 63 -40 in welnevel:future2k: minecraft:water[level=0]",
					"block -40 65 -40 in welnevel:future2k: minecraft:air");
		}
	}

	@Test
	@DisplayName("Job 29: Future400k is built from the ruined Future2K chunk, with its sea dried up")
	void job29Future400k() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The torch is placed before any visit, so it is in the chunk that Future2K copies and
			// Future400k is built from.
			host.run("setblock -40 65 -40 torch");
			// The first output line is the Future400k copy log for chunk -3,-3. The last read,
			// taken in Future2K, still finds water where Future400k has air; the bare
			// minecraft:water text matches any level.
			has(host.run("/era future400k", "block -48 62 -40", "block -40 65 -40", "block -48 62 -40 future2k"),
					"[WelneVel Future400k] Chunk copiato da Future2K e trasformato: -3, -3", "block -48 62 -40 in welnevel:future400k: minecraft:air",
					"block -40 65 -40 in welnevel:future400k: minecraft:air", "block -48 62 -40 in welnevel:future2k: minecraft:water");
		}
	}

	@Test
	@DisplayName("Job 30: water set in Future3B fizzles and stays air (WorldMixin), and mobs are purged but player-made entities stay")
	void job30Future3B() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Setting water makes the host print world event 1501 at that spot. The set is
			// reported as not done and the block stays air. Only the cow gets the removal note.
			has(host.run("/era future3b", "setblock -40 70 -40 water", "spawn minecraft:cow -40 70 -40", "spawn minecraft:armor_stand -41 70 -40"),
					"[welnevel:future3b] world event 1501 at -40, 70, -40", "to minecraft:water[level=0]: not set, now minecraft:air",
					"spawned minecraft:cow id 3 at -39.5 70.0 -39.5 (removed on load)", "spawned minecraft:armor_stand id 4 at -40.5 70.0 -39.5\n");
		}
	}

	@Test
	@DisplayName("Future3B water rules: a waterlogged block is set dry, a dragon egg is refused")
	void future3BWaterRules() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The slab is kept but loses waterlogged, while the dragon egg is refused outright and
			// the spot stays air.
			has(host.run("/era future3b", "setblock -40 70 -40 oak_slab[waterlogged=true]", "setblock -41 70 -40 dragon_egg"),
					"now minecraft:oak_slab[type=bottom,waterlogged=false]", "to minecraft:dragon_egg: not set, now minecraft:air");
		}
	}

	@Test
	@DisplayName("Job 31: Future6B is built from Future3B and a chunk holding a block it does not allow is repaired on the next arrival")
	void job31Future6B() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// The first arrival copies the chunk from Future3B, with magma at the old grass level.
			// The oak planks are not allowed there, so the next arrival logs the chunk as
			// incomplete, repairs it, and the planks read as air.
			has(host.run("/era future6b", "block -40 64 -40", "setblock -40 70 -40 oak_planks", "/era present", "/era future6b", "block -40 70 -40"),
					"[WelneVel Future6B] Chunk copiato da Future3B e trasformato: -3, -3", "block -40 64 -40 in welnevel:future6b: minecraft:magma_block",
					"[WelneVel Future6B] Repairing incomplete chunk [-3, -3]", "block -40 70 -40 in welnevel:future6b: minecraft:air");
		}
	}

	@Test
	@DisplayName("Job 32: chunk copy normalises dirt and grass, structure pieces are cleared, paths are cleaned up")
	void job32WorldTools() throws Exception {
		try (HostConsole host = HostConsole.start(world)) {
			// Through setblock these become overworld source blocks: stone on the grass at -40 64
			// -40, dirt in place of grass at -41 64 -41, and stone at y 105 inside (-36) and
			// outside (-44) the pyramid's box from -37 to -35.
			host.run("setblock -40 65 -40 stone", "setblock -41 64 -41 dirt", "setblock -36 105 -36 stone", "setblock -44 105 -44 stone",
					"structure minecraft:desert_pyramid -37 104 -37 -35 106 -35");
			// The copy turns covered grass into dirt and exposed dirt into grass. The stone inside
			// the structure box is cleared, and the one outside stays.
			has(host.run("/era past10", "block -40 64 -40", "block -41 64 -41", "/era past1b", "block -36 105 -36", "block -44 105 -44"),
					"block -40 64 -40 in welnevel:past10: minecraft:dirt", "block -41 64 -41 in welnevel:past10: minecraft:grass_block",
					"block -36 105 -36 in welnevel:past1b: minecraft:air", "block -44 105 -44 in welnevel:past1b: minecraft:stone");
			// A dirt path set in Future3B becomes coarse dirt by the next visit.
			has(host.run("/era present", "/era future3b", "setblock -40 70 -40 dirt_path", "/era present", "/era future3b", "block -40 70 -40"),
					"block -40 70 -40 in welnevel:future3b: minecraft:coarse_dirt");
		}
	}
}
