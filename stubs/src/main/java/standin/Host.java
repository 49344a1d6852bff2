// Stand-in for the Minecraft integrated server's host: starts the server, ticks it and runs the console.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2370;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2818;
import net.minecraft.class_2874;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import net.minecraft.class_7924;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/**
 * One integrated server with one player, driven one console line at a time. Start order as in the
 * game: registries and server, CommandRegistrationCallback, the worlds (overworld plus one per
 * {@code data/<ns>/dimension/<id>.json}), ServerWorldEvents.LOAD, spawn chunks, advancements,
 * SERVER_STARTED, then the player joins (ServerPlayConnectionEvents.JOIN) and the client starts.
 */
public final class Host {
	/** A console verb: args[0] is the verb itself. Prints its answer to System.out. */
	public interface Verb {
		void run(Host host, String[] args) throws Exception;
	}

	/**
	 * A world with no saved seed always gets this one, where vanilla picks a random seed for a new
	 * world unless one is given.
	 */
	static final long DEFAULT_SEED = 20240613L;
	/** Chunks within this many chunks of the player stay loaded. */
	static final int VIEW_RADIUS = 3;
	/** Ticks a chunk stays loaded after nothing needs it any more. */
	static final int UNLOAD_DELAY = 20;
	private static final class_3230<class_1923> SPAWN_TICKET = class_3230.method_14291("start", (a, b) -> 0);
	private static final String PLAYER_NAME = "Player";

	private final Map<String, Verb> verbs = new LinkedHashMap<>();
	private final Map<class_3218, Map<Long, Long>> chunkLastNeeded = new HashMap<>();
	private Path worldDir;
	private WorldStorage storage;
	private MinecraftServer server;
	private class_3222 player;
	private ClientHost clientHost;
	private long seed;
	private long tickCount;
	private boolean stopped;

	private Host() {
	}

	/** The running server. */
	public MinecraftServer server() {
		return server;
	}

	/** The one player. */
	public class_3222 player() {
		return player;
	}

	/** The overworld. */
	public class_3218 overworld() {
		return server.method_30002();
	}

	/** The world folder. */
	public Path worldDir() {
		return worldDir;
	}

	/** Runs n server ticks (each followed by a client tick). */
	public void tick(int n) {
		// Ticks run back to back with no wait, where vanilla's server loop paces them at 20 per
		// second.
		for (int i = 0; i < n && !stopped; i++) {
			tickOnce();
		}
	}

	/** Starts the server on a world folder (loading what a previous stop saved) with one player joined. */
	public static Host start(Path worldDir) throws Exception {
		Host host = new Host();
		host.boot(worldDir);
		return host;
	}

	public void verb(String name, Verb verb) {
		verbs.put(name, verb);
	}

	/** Runs one console line; false once the host has stopped. */
	public boolean handle(String line) {
		if (stopped) {
			return false;
		}
		String trimmed = line.strip();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return true;
		}
		try {
			if (trimmed.startsWith("/")) {
				server.method_3734().execute(player.method_5671(), trimmed.substring(1));
				return true;
			}
			String[] args = trimmed.split("\\s+");
			Verb verb = verbs.get(args[0]);
			if (verb == null) {
				System.out.println("error: unknown verb '" + args[0] + "' (try help)");
				return true;
			}
			verb.run(this, args);
		} catch (NumberFormatException exception) {
			System.out.println("error: bad number: " + exception.getMessage());
		} catch (Exception | LinkageError | AssertionError | StackOverflowError exception) {
			StackTraceElement[] trace = exception.getStackTrace();
			System.out.println("error: " + exception + (trace.length > 0 ? " at " + trace[0] : ""));
		} finally {
			// The client catches up with what the line did (payloads both ways, messages, screens).
			if (clientHost != null && !stopped) {
				try {
					clientHost.sync();
				} catch (RuntimeException exception) {
					System.out.println("error: client: " + exception);
				}
			}
		}
		return !stopped;
	}

	public static void run(Path worldDir, BufferedReader in, PrintStream out) throws Exception {
		Host host = start(worldDir);
		try {
			String line;
			while ((line = in.readLine()) != null) {
				out.println("> " + line);
				if (!host.handle(line)) {
					break;
				}
			}
		} finally {
			host.stop();
		}
	}

	// ---- start ----

	private void boot(Path worldDir) throws Exception {
		this.worldDir = worldDir;
		this.storage = new WorldStorage(worldDir);
		class_2487 level = storage.readLevel();
		this.seed = level != null && level.method_10545("Seed") ? level.method_10537("Seed") : DEFAULT_SEED;
		class_2370<class_1959> biomes = class_1972.createBiomeRegistry();
		class_2370<class_3195> structures = new class_2370<>(class_7924.field_41246);
		class_2370<class_2874> dimensionTypes = new class_2370<>(class_7924.field_41241);
		class_5455 registries = class_5455.of(biomes, structures, dimensionTypes);
		server = new MinecraftServer(registries);
		System.out.println("[host] server starting in " + worldDir + " (seed " + seed + (level == null ? ", new world)" : ", saved world)"));

		CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().getDispatcher(), class_7157.of(registries),
				class_2170.class_5364.INTEGRATED);
		List<String> commands = new ArrayList<>();
		server.method_3734().getDispatcher().getRoot().getChildren().forEach(node -> commands.add(node.getName()));
		System.out.println("[host] commands registered: " + String.join(", ", commands));

		TerrainGenerator generator = new TerrainGenerator(seed, biomes);
		class_2874 overworldType = new class_2874(true, -64, 384);
		dimensionTypes.add(class_5321.method_29179(class_7924.field_41241, class_2960.ofVanilla("overworld")), overworldType);
		// Only the overworld and the dimensions found in data files are created; vanilla also
		// creates the nether and the end.
		createWorld(class_1937.field_25179, overworldType, generator);
		ClassLoader loader = Host.class.getClassLoader();
		Map<class_2960, JsonObject> typeJsons = DataResources.find(loader, "dimension_type");
		for (Map.Entry<class_2960, JsonObject> dimension : DataResources.find(loader, "dimension").entrySet()) {
			class_2960 typeId = class_2960.method_12829(dimension.getValue().get("type").getAsString());
			class_5321<class_2874> typeKey = class_5321.method_29179(class_7924.field_41241, typeId);
			class_2874 type = dimensionTypes.getEntry(typeKey).map(entry -> entry.value()).orElse(null);
			if (type == null) {
				// Only has_skylight, min_y and height are read, each with a default when absent,
				// and a type with no file falls back to the overworld type; vanilla's dimension
				// type format requires its fields.
				JsonObject json = typeJsons.get(typeId);
				type = json == null ? overworldType : new class_2874(!json.has("has_skylight") || json.get("has_skylight").getAsBoolean(),
						json.has("min_y") ? json.get("min_y").getAsInt() : -64, json.has("height") ? json.get("height").getAsInt() : 384);
				dimensionTypes.add(typeKey, type);
			}
			createWorld(class_5321.method_29179(class_7924.field_41223, dimension.getKey()), type, generator);
		}
		if (level != null) {
			overworld().setTime(level.method_10537("Time"));
			overworld().method_29199(level.method_10537("DayTime"));
		}
		class_2338 spawn = level != null && level.method_10545("SpawnX")
				? new class_2338(level.method_10550("SpawnX"), level.method_10550("SpawnY"), level.method_10550("SpawnZ"))
				: findSpawn(generator);
		overworld().setSpawnPos(spawn);

		for (class_3218 world : server.method_3738()) {
			System.out.println("[host] world " + world.method_27983().method_29177() + " (y " + world.method_31607() + ".."
					+ (world.method_31600() - 1) + ")");
			ServerWorldEvents.LOAD.invoker().onWorldLoad(server, world);
		}
		overworld().method_14178().method_17297(SPAWN_TICKET, new class_1923(spawn), 2, new class_1923(spawn));
		loadStructures();
		// Every saved entity of a world is added here at start, whatever chunk it is in, where
		// vanilla loads entities together with their chunks.
		for (class_3218 world : server.method_3738()) {
			loadEntities(world);
		}
		for (Map.Entry<class_2960, JsonObject> entry : DataResources.find(loader, "advancement").entrySet()) {
			server.method_3851().add(advancement(entry.getKey(), entry.getValue()));
		}
		System.out.println("[host] advancements loaded: " + server.method_3851().getAdvancements().size());
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		System.out.println("[host] server started");

		joinPlayer(spawn);
		PlayerVerbs.register(this);
		registerVerbs();
		clientHost = ClientHost.start(this);
	}

	private void createWorld(class_5321<class_1937> key, class_2874 type, TerrainGenerator generator) throws IOException {
		class_3218 world = new class_3218(server, key, type, seed);
		Map<Long, Long> lastNeeded = new HashMap<>();
		chunkLastNeeded.put(world, lastNeeded);
		world.method_14178().setChunkFiller(chunk -> {
			try {
				if (!storage.loadChunk(world, chunk)) {
					generator.fill(chunk);
				}
			} catch (IOException exception) {
				System.out.println("error: chunk " + chunk.method_12004() + " of " + key.method_29177() + " unreadable (" + exception
						+ "), generated again");
				generator.fill(chunk);
			}
		});
		world.method_14178().setChunkListeners(chunk -> {
			lastNeeded.put(chunk.method_12004().method_8324(), tickCount);
			ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
		}, chunk -> {
			lastNeeded.remove(chunk.method_12004().method_8324());
			ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(world, chunk);
			if (chunk.needsSaving()) {
				try {
					storage.saveChunk(world, chunk);
				} catch (IOException exception) {
					System.out.println("error: cannot save chunk " + chunk.method_12004() + ": " + exception);
				}
			}
		});
		world.setEntityLoadListener(entity -> ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, world));
		String prefix = "[" + key.method_29177() + "] ";
		world.setEffectSink(line -> System.out.println(prefix + line));
		storage.readStates(world).forEach(world.method_17983()::putSavedNbt);
		server.addWorld(world);
	}

	/** The first land column going out from 0,0 in a square spiral (vanilla looks for a grassy spot). */
	private static class_2338 findSpawn(TerrainGenerator generator) {
		for (int radius = 0; radius < 64; radius++) {
			for (int x = -radius; x <= radius; x++) {
				for (int z = -radius; z <= radius; z++) {
					if (Math.max(Math.abs(x), Math.abs(z)) == radius && generator.height(x * 8, z * 8) > TerrainGenerator.SEA_TOP) {
						return new class_2338(x * 8, generator.height(x * 8, z * 8) + 1, z * 8);
					}
				}
			}
		}
		return new class_2338(0, generator.height(0, 0) + 1, 0);
	}

	/**
	 * Only the criterion names and the requirement groups are read; the parent, display, rewards
	 * and criterion triggers that vanilla reads are ignored.
	 */
	private static class_8779 advancement(class_2960 id, JsonObject json) {
		List<String> criteria = new ArrayList<>();
		if (json.has("criteria")) {
			criteria.addAll(json.getAsJsonObject("criteria").keySet());
		}
		List<List<String>> requirements = new ArrayList<>();
		if (json.has("requirements")) {
			for (JsonElement group : json.getAsJsonArray("requirements")) {
				List<String> names = new ArrayList<>();
				for (JsonElement name : (JsonArray) group) {
					names.add(name.getAsString());
				}
				requirements.add(names);
			}
		}
		return new class_8779(id, criteria, requirements);
	}

	private void loadEntities(class_3218 world) throws IOException {
		class_2499 saved = storage.readEntities(world);
		if (saved == null) {
			return;
		}
		for (int i = 0; i < saved.size(); i++) {
			class_1297 entity = class_1299.method_17842(saved.method_10602(i), world, e -> e);
			if (entity != null) {
				world.method_8649(entity);
			}
		}
	}

	private void joinPlayer(class_2338 spawn) throws IOException {
		class_2487 saved = storage.readPlayer();
		class_3218 world = overworld();
		if (saved != null && saved.method_10545("Dimension")) {
			class_3218 savedWorld = server.method_3847(class_5321.method_29179(class_7924.field_41223,
					class_2960.method_12829(saved.method_10558("Dimension"))));
			world = savedWorld != null ? savedWorld : world;
		}
		UUID uuid = saved != null && saved.method_25928("UUID") ? saved.method_25926("UUID")
				: UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		player = new class_3222(server, world, uuid, PLAYER_NAME);
		if (saved != null) {
			player.readNbt(saved);
			class_1934 mode = class_1934.byName(saved.method_10558("GameMode"));
			if (mode != null) {
				player.field_13974.changeGameMode(mode);
			}
			class_2487 advancements = saved.method_10562("Advancements");
			for (String id : advancements.getKeys()) {
				class_8779 advancement = server.method_3851().method_12896(class_2960.method_12829(id));
				class_2499 criteria = advancements.method_10554(id, class_2520.STRING_TYPE);
				for (int i = 0; advancement != null && i < criteria.size(); i++) {
					player.method_14236().method_12882(advancement).obtain(criteria.method_10608(i));
				}
			}
		} else {
			player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
		}
		loadAroundPlayer();
		world.method_8649(player);
		server.method_3760().addPlayer(player);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), server);
		System.out.println("[host] " + PLAYER_NAME + " joined " + world.method_27983().method_29177() + " at " + position());
	}

	// ---- tick ----

	private void tickOnce() {
		// Fabric's START_WORLD_TICK is never invoked here; only START_SERVER_TICK, END_WORLD_TICK
		// and END_SERVER_TICK fire.
		ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
		for (class_3218 world : toList(server.method_3738())) {
			world.tick();
			ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
		}
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
		server.incrementTicks();
		server.runTasks();
		tickCount++;
		loadAroundPlayer();
		unloadUnneededChunks();
		if (clientHost != null) {
			clientHost.tick();
		}
		// The block updates went to the client (which reads the server world itself); forget them as vanilla's chunk holders do.
		for (class_3218 world : server.method_3738()) {
			world.method_14178().drainPendingUpdates();
		}
	}

	private static List<class_3218> toList(Iterable<class_3218> worlds) {
		List<class_3218> list = new ArrayList<>();
		worlds.forEach(list::add);
		return list;
	}

	/** Loads (and marks as needed) the chunks within the view radius of the player; also right after a teleport. */
	void loadAroundPlayer() {
		if (player == null || player.method_31481()) {
			return;
		}
		class_3218 world = player.method_51469();
		Map<Long, Long> lastNeeded = chunkLastNeeded.get(world);
		class_1923 center = player.method_31476();
		for (int dx = -VIEW_RADIUS; dx <= VIEW_RADIUS; dx++) {
			for (int dz = -VIEW_RADIUS; dz <= VIEW_RADIUS; dz++) {
				world.method_8497(center.field_9181 + dx, center.field_9180 + dz);
				lastNeeded.put(class_1923.method_8331(center.field_9181 + dx, center.field_9180 + dz), tickCount);
			}
		}
	}

	/** Unloads chunks that no player is near and no ticket holds, once they were unneeded for a while. */
	private void unloadUnneededChunks() {
		for (class_3218 world : server.method_3738()) {
			Map<Long, Long> lastNeeded = chunkLastNeeded.get(world);
			List<class_2818> unload = new ArrayList<>();
			for (class_2818 chunk : world.method_14178().getLoadedChunks()) {
				class_1923 pos = chunk.method_12004();
				if (world.method_14178().isTicketed(pos.field_9181, pos.field_9180)) {
					lastNeeded.put(pos.method_8324(), tickCount);
				} else if (tickCount - lastNeeded.getOrDefault(pos.method_8324(), tickCount) > UNLOAD_DELAY) {
					unload.add(chunk);
				}
			}
			for (class_2818 chunk : unload) {
				world.method_14178().unloadChunk(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
			}
		}
	}

	// ---- stop and save ----

	/** Stops the server: client leaves, SERVER_STOPPING, the player disconnects, then everything is saved. */
	public void stop() {
		// SERVER_STOPPED and ServerWorldEvents.UNLOAD, which fire when a Fabric server shuts down,
		// are never invoked here; only SERVER_STOPPING is.
		if (stopped) {
			return;
		}
		stopped = true;
		if (clientHost != null) {
			clientHost.stop();
		}
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
		try {
			ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
			storage.writePlayer(playerNbt());
			player.method_51469().removeEntity(player);
			server.method_3760().removePlayer(player);
			int chunks = 0;
			int states = 0;
			for (class_3218 world : server.method_3738()) {
				for (class_2818 chunk : world.method_14178().getLoadedChunks()) {
					if (chunk.needsSaving()) {
						storage.saveChunk(world, chunk);
						chunk.method_12008(false);
						chunks++;
					}
				}
				Map<String, class_2487> saved = world.method_17983().saveAll();
				storage.writeStates(world, saved);
				states += saved.size();
				class_2499 entities = new class_2499();
				for (class_1297 entity : world.getEntities()) {
					class_2487 nbt = new class_2487();
					// A world's non-player entities all go into one list, where vanilla stores
					// them per chunk in entity region files.
					if (!(entity instanceof class_3222) && entity.method_5786(nbt)) {
						entities.add(nbt);
					}
				}
				storage.writeEntities(world, entities);
			}
			saveStructures();
			class_2487 level = new class_2487();
			level.method_10544("Seed", seed);
			level.method_10544("Time", overworld().method_8510());
			level.method_10544("DayTime", overworld().method_8532());
			level.method_10569("SpawnX", overworld().method_43126().method_10263());
			level.method_10569("SpawnY", overworld().method_43126().method_10264());
			level.method_10569("SpawnZ", overworld().method_43126().method_10260());
			storage.writeLevel(level);
			System.out.println("[host] saved " + chunks + " chunks, " + states + " saved states, the player and world time to " + worldDir);
		} catch (IOException exception) {
			System.out.println("error: saving failed: " + exception);
		}
		System.out.println("[host] server stopped");
	}

	private class_2487 playerNbt() {
		class_2487 nbt = new class_2487();
		player.writeNbt(nbt);
		nbt.method_10582("Dimension", player.method_51469().method_27983().method_29177().toString());
		nbt.method_10582("GameMode", player.field_13974.method_14257().getName());
		// Obtained criterion names are kept inside the player NBT, where vanilla writes
		// advancement progress, with timestamps, to a separate JSON file per player.
		class_2487 advancements = new class_2487();
		player.method_14236().getProgressMap().forEach((id, progress) -> {
			class_2499 criteria = new class_2499();
			progress.getObtainedCriteria().forEach(name -> criteria.add(class_2519.method_23256(name)));
			if (!criteria.isEmpty()) {
				advancements.method_10566(id.toString(), criteria);
			}
		});
		nbt.method_10566("Advancements", advancements);
		return nbt;
	}

	private void saveStructures() throws IOException {
		class_2499 list = new class_2499();
		for (HostStructures.Placed placed : HostStructures.placed(overworld())) {
			list.add(placed.toNbt());
		}
		class_2487 nbt = new class_2487();
		nbt.method_10566("Starts", list);
		// Only overworld starts are saved, all in one structures.dat, where vanilla keeps each
		// start in the NBT of its chunk.
		NbtFiles.write(storage.worldFolder(class_1937.field_25179).resolve("structures.dat"), nbt);
	}

	private void loadStructures() throws IOException {
		class_2487 nbt = NbtFiles.read(storage.worldFolder(class_1937.field_25179).resolve("structures.dat"));
		if (nbt != null) {
			class_2499 list = nbt.method_10554("Starts", class_2520.COMPOUND_TYPE);
			for (int i = 0; i < list.size(); i++) {
				HostStructures.place(overworld(), HostStructures.Placed.fromNbt(list.method_10602(i)));
			}
		}
	}

	// ---- console verbs ----

	String position() {
		return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", player.method_23317(), player.method_23318(), player.method_23321());
	}

	private void registerVerbs() {
		verb("help", (host, args) -> System.out.println("verbs: /<command>, " + String.join(", ", verbs.keySet())));
		verb("console", (host, args) -> {
			String line = String.join(" ", List.of(args).subList(1, args.length));
			if (!line.startsWith("/")) {
				throw new IllegalArgumentException("usage: console /<command>");
			}
			server.method_3734().execute(class_2168.console(server), line.substring(1));
		});
		verb("tick", (host, args) -> {
			int n = args.length > 1 ? Integer.parseInt(args[1]) : 1;
			tick(n);
			System.out.println("[host] ticked " + n + ", game time " + overworld().method_8510());
		});
		verb("stop", (host, args) -> stop());
		ConsoleVerbs.register(this);
	}

	/** The world named by an id ("overworld", "past1b" short for welnevel:past1b, or a full id); the player's world for null. */
	class_3218 world(String id) {
		if (id == null) {
			return player.method_51469();
		}
		class_2960 parsed = class_2960.method_12829(id.contains(":") || id.equals("overworld") ? id : "welnevel:" + id);
		class_3218 world = parsed == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, parsed));
		if (world == null) {
			throw new IllegalArgumentException("no world " + id);
		}
		return world;
	}

	int surfaceY(class_3218 world, int x, int z) {
		return world.method_8624(class_2902.class_2903.field_13197, x, z);
	}
}
