// Stand-in for the Minecraft integrated server's host: starts the server, ticks it and runs the console.
package standin;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** CONTRACT SKELETON (wave 2 fills it): one host per start, driven one console line at a time. */
public final class Host {
	/** A console verb: args[0] is the verb itself. Prints its answer to System.out. */
	public interface Verb {
		void run(Host host, String[] args) throws Exception;
	}

	private final Map<String, Verb> verbs = new LinkedHashMap<>();
	private Path worldDir;
	private MinecraftServer server;
	private class_3222 player;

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
	}

	/** Starts the server on a world folder (loading what a previous stop saved) with one player joined. */
	public static Host start(Path worldDir) throws Exception {
		Host host = new Host();
		PlayerVerbs.register(host);
		ClientHost.start(host);
		return host;
	}

	public void verb(String name, Verb verb) {
		verbs.put(name, verb);
	}

	/** Runs one console line; false once the host has stopped. */
	public boolean handle(String line) {
		return true;
	}

	public static void run(Path worldDir, BufferedReader in, PrintStream out) throws Exception {
	}
}
