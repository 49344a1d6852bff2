// Stand-in for what a player sees and does in the game world, as console verbs (teleport, looking at blocks, status ...).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8779;

/** The host's own console verbs besides /commands, console, tick and stop. */
final class ConsoleVerbs {
	private ConsoleVerbs() {
	}

	static void register(Host host) {
		host.verb("tp", ConsoleVerbs::tp);
		host.verb("block", ConsoleVerbs::block);
		host.verb("setblock", ConsoleVerbs::setblock);
		host.verb("column", ConsoleVerbs::column);
		host.verb("entities", ConsoleVerbs::entities);
		host.verb("advancements", ConsoleVerbs::advancements);
		host.verb("status", ConsoleVerbs::status);
		host.verb("structure", ConsoleVerbs::structure);
	}

	/** tp X Y Z [WORLD]: coordinates may be ~ or ~N (relative to the player). */
	private static void tp(Host host, String[] args) {
		need(args, 4, "tp X Y Z [WORLD]");
		class_3222 player = host.player();
		// Plain numbers are taken as given, so "tp 10 64 10" lands at 10.0, 64.0, 10.0. The game's
		// /tp centres whole-number X and Z and would give 10.5, 64.0, 10.5.
		double x = coordinate(args[1], player.method_23317());
		double y = coordinate(args[2], player.method_23318());
		double z = coordinate(args[3], player.method_23321());
		class_3218 world = host.world(args.length > 4 ? args[4] : null);
		player.method_14251(world, x, y, z, player.method_36454(), player.method_36455());
		host.loadAroundPlayer();
		System.out.println("[host] teleported to " + world.method_27983().method_29177() + " " + host.position());
	}

	/** block X Y Z [WORLD]: the block state (and block entity) there. */
	private static void block(Host host, String[] args) {
		need(args, 4, "block X Y Z [WORLD] (~ for the player's position)");
		class_2338 pos = pos(host, args, 1);
		class_3218 world = host.world(args.length > 4 ? args[4] : null);
		class_2586 blockEntity = world.getBlockEntity(pos);
		System.out.println("block " + xyz(pos) + " in " + world.method_27983().method_29177() + ": " + describe(world.method_8320(pos))
				+ (blockEntity != null ? " with block entity " + blockEntity.method_11017().getId() : ""));
	}

	/** setblock X Y Z BLOCK[props] [WORLD]: sets a block through the world's setBlockState, as a command would. */
	private static void setblock(Host host, String[] args) {
		need(args, 5, "setblock X Y Z BLOCK[props] [WORLD]");
		class_2338 pos = pos(host, args, 1);
		class_2680 state = parseState(args[4]);
		class_3218 world = host.world(args.length > 5 ? args[5] : null);
		// Flag 3 updates neighbours and clients in one call. The game's /setblock passes flag 2,
		// then updates neighbours itself, and fails when nothing changed instead of printing "not
		// set".
		boolean changed = world.method_8652(pos, state, 3);
		System.out.println("setblock " + xyz(pos) + " in " + world.method_27983().method_29177() + " to " + describe(state) + ": "
				+ (changed ? "set" : "not set") + ", now " + describe(world.method_8320(pos)));
	}

	/** column X Z [Y1 Y2] [WORLD]: runs of equal blocks from top to bottom, with the biome. */
	private static void column(Host host, String[] args) {
		need(args, 3, "column X Z [Y1 Y2] [WORLD]");
		int x = Integer.parseInt(args[1]);
		int z = Integer.parseInt(args[2]);
		boolean range = args.length > 4 && isNumber(args[3]);
		String worldArg = range ? (args.length > 5 ? args[5] : null) : (args.length > 3 ? args[3] : null);
		class_3218 world = host.world(worldArg);
		int top = world.method_31600() - 1;
		int bottom = world.method_31607();
		if (range) {
			int y1 = Integer.parseInt(args[3]);
			int y2 = Integer.parseInt(args[4]);
			top = Math.min(top, Math.max(y1, y2));
			bottom = Math.max(bottom, Math.min(y1, y2));
		}
		class_2338 base = new class_2338(x, 64, z);
		String biome = biomeId(world.method_23753(base));
		System.out.println("column " + x + " " + z + " in " + world.method_27983().method_29177() + " (biome " + biome + ", surface y "
				+ (host.surfaceY(world, x, z) - 1) + "):");
		String run = null;
		int runTop = top;
		for (int y = top; y >= bottom; y--) {
			String state = describe(world.method_8320(new class_2338(x, y, z)));
			if (!state.equals(run)) {
				printRun(y + 1, runTop, run);
				run = state;
				runTop = y;
			}
		}
		printRun(bottom, runTop, run);
	}

	private static void printRun(int bottom, int top, String state) {
		if (state != null) {
			System.out.println("  y " + (top == bottom ? String.valueOf(top) : bottom + ".." + top) + " " + state);
		}
	}

	/** entities [RADIUS]: the entities of the player's world within RADIUS blocks (default 64), nearest first. */
	private static void entities(Host host, String[] args) {
		double radius = args.length > 1 ? Double.parseDouble(args[1]) : 64;
		class_3222 player = host.player();
		List<class_1297> found = new ArrayList<>();
		for (class_1297 entity : player.method_51469().getEntities()) {
			if (entity.method_5858(player) <= radius * radius) {
				found.add(entity);
			}
		}
		found.sort(Comparator.comparingDouble(entity -> entity.method_5858(player)));
		System.out.println("entities within " + (int) radius + " of the player in " + player.method_51469().method_27983().method_29177() + ": " + found.size());
		for (class_1297 entity : found) {
			String health = entity instanceof class_1309 living ? String.format(Locale.ROOT, " health %.1f", living.method_6032()) : "";
			System.out.println(String.format(Locale.ROOT, "  #%d %s '%s' at %.2f %.2f %.2f%s%s", entity.method_5628(),
					class_7923.field_41177.method_10221(entity.method_5864()), entity.method_5477().getString(),
					entity.method_23317(), entity.method_23318(), entity.method_23321(), health, entity == player ? " (you)" : ""));
		}
	}

	private static void advancements(Host host, String[] args) {
		for (class_8779 advancement : host.server().method_3851().getAdvancements()) {
			var progress = host.player().method_14236().method_12882(advancement);
			System.out.println("advancement " + advancement.id() + ": " + (progress.method_740() ? "done" : "not done")
					+ (progress.getObtainedCriteria().isEmpty() ? "" : " " + progress.getObtainedCriteria()));
		}
	}

	private static void status(Host host, String[] args) {
		class_3222 player = host.player();
		class_3218 world = player.method_51469();
		System.out.println("status: world " + world.method_27983().method_29177() + ", position " + host.position()
				+ String.format(Locale.ROOT, ", yaw %.1f pitch %.1f", player.method_36454(), player.method_36455())
				+ ", mode " + player.field_13974.method_14257().getName()
				+ String.format(Locale.ROOT, ", health %.1f", player.method_6032())
				+ ", time " + world.method_8510() + ", day time " + world.method_8532()
				+ ", server ticks " + host.server().method_3780()
				+ ", loaded chunks " + world.method_14178().getLoadedChunks().size());
	}

	/** structure ID X1 Y1 Z1 X2 Y2 Z2 [TAG...]: a structure start with one piece over the box, in the overworld. */
	private static void structure(Host host, String[] args) {
		need(args, 8, "structure ID X1 Y1 Z1 X2 Y2 Z2 [TAG...]");
		class_2960 id = id(args[1]);
		class_3341 box = new class_3341(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]),
				Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]));
		List<class_2960> tags = new ArrayList<>();
		for (int i = 8; i < args.length; i++) {
			tags.add(id(args[i].startsWith("#") ? args[i].substring(1) : args[i]));
		}
		Set<class_2960> all = HostStructures.place(host.overworld(), new HostStructures.Placed(id, tags, box));
		System.out.println("[host] structure " + id + " placed in minecraft:overworld over " + box.method_35415() + " " + box.method_35416()
				+ " " + box.method_35417() + " .. " + box.method_35418() + " " + box.method_35419() + " " + box.method_35420()
				+ (all.isEmpty() ? "" : ", tags " + all.stream().map(tag -> "#" + tag).collect(Collectors.joining(" "))));
	}

	// ---- helpers ----

	/** A block state as its id and properties, e.g. minecraft:grass_block[snowy=false]. */
	static String describe(class_2680 state) {
		StringBuilder text = new StringBuilder(String.valueOf(class_7923.field_41175.method_10221(state.method_26204())));
		if (!state.method_28501().isEmpty()) {
			List<String> properties = new ArrayList<>();
			for (class_2769<?> property : state.method_28501()) {
				properties.add(property.getName() + "=" + value(state, property));
			}
			text.append(properties.stream().collect(Collectors.joining(",", "[", "]")));
		}
		return text.toString();
	}

	private static <T extends Comparable<T>> String value(class_2680 state, class_2769<T> property) {
		return property.name(state.method_11654(property));
	}

	/** Parses BLOCK or BLOCK[prop=value,...]; the id defaults to the minecraft namespace. */
	static class_2680 parseState(String text) {
		int bracket = text.indexOf('[');
		class_2960 id = id(bracket < 0 ? text : text.substring(0, bracket));
		if (!class_7923.field_41175.method_10250(id)) {
			throw new IllegalArgumentException("unknown block " + id);
		}
		class_2248 block = class_7923.field_41175.method_10223(id);
		class_2680 state = block.method_9564();
		if (bracket >= 0) {
			// A missing closing bracket is accepted here, so "stone[" parses. The game's block
			// state parser rejects it.
			String inner = text.substring(bracket + 1, text.endsWith("]") ? text.length() - 1 : text.length());
			for (String pair : inner.split(",")) {
				if (pair.isBlank()) {
					continue;
				}
				String[] parts = pair.split("=", 2);
				// A property named twice keeps its last value here. The game's parser refuses a
				// property that is set more than once.
				state = withProperty(state, parts[0].strip(), parts.length > 1 ? parts[1].strip() : "");
			}
		}
		return state;
	}

	private static class_2680 withProperty(class_2680 state, String name, String value) {
		for (class_2769<?> property : state.method_28501()) {
			if (property.getName().equals(name)) {
				return with(state, property, value);
			}
		}
		throw new IllegalArgumentException("no property " + name + " on " + describe(state));
	}

	private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
		Optional<T> parsed = property.parse(value);
		if (parsed.isEmpty()) {
			throw new IllegalArgumentException("bad value " + value + " for " + property.getName());
		}
		return state.method_11657(property, parsed.get());
	}

	private static String biomeId(class_6880<class_1959> biome) {
		return biome.method_40230().map(key -> key.method_29177().toString()).orElse("?");
	}

	private static class_2960 id(String text) {
		class_2960 id = class_2960.method_12829(text);
		if (id == null) {
			throw new IllegalArgumentException("bad id " + text);
		}
		return id;
	}

	/** A block position; each coordinate may be ~ or ~N (relative to the player's block position). */
	private static class_2338 pos(Host host, String[] args, int from) {
		// Offsets are added to the player's block position, not the exact one. At x 10.7, "~0.5"
		// gives 10 here, while the game's floored exact position gives 11.
		class_2338 at = host.player().method_24515();
		return new class_2338((int) Math.floor(coordinate(args[from], at.method_10263())),
				(int) Math.floor(coordinate(args[from + 1], at.method_10264())), (int) Math.floor(coordinate(args[from + 2], at.method_10260())));
	}

	private static String xyz(class_2338 pos) {
		return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
	}

	private static double coordinate(String text, double current) {
		if (text.startsWith("~")) {
			return current + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0);
		}
		return Double.parseDouble(text);
	}

	private static boolean isNumber(String text) {
		return text.matches("-?\\d+");
	}

	private static void need(String[] args, int count, String usage) {
		if (args.length < count) {
			throw new IllegalArgumentException("usage: " + usage);
		}
	}
}
