// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import org.jetbrains.annotations.Nullable;

/**
 * The server: its worlds by key, players, commands, advancements, registries and tick count. As in
 * vanilla, {@link #execute} runs a task at once on the server thread (the thread that built the
 * server) unless queued tasks are running; otherwise the task waits for {@link #runTasks}.
 */
public class MinecraftServer implements Executor {
	private final class_5455 registryManager;
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 playerManager = new class_3324();
	private final class_2170 commandManager = new class_2170();
	private final class_2989 advancementLoader = new class_2989();
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private final Thread serverThread = Thread.currentThread();
	private boolean runningTasks;
	private int ticks;

	public MinecraftServer(class_5455 registryManager) {
		this.registryManager = registryManager;
	}

	public class_5455 getRegistryManager() {
		return registryManager;
	}

	/** Adds (or replaces) the world under its registry key. */
	public void addWorld(class_3218 world) {
		worlds.put(world.method_27983(), world);
	}

	@Nullable
	public class_3218 method_3847(class_5321<class_1937> key) {
		return worlds.get(key);
	}

	public class_3218 method_30002() {
		return worlds.get(class_1937.field_25179);
	}

	public Iterable<class_3218> method_3738() {
		return Collections.unmodifiableCollection(worlds.values());
	}

	public class_3324 method_3760() {
		return playerManager;
	}

	public class_2170 method_3734() {
		return commandManager;
	}

	public class_2989 method_3851() {
		return advancementLoader;
	}

	public int method_3780() {
		return ticks;
	}

	/** Counts one server tick. */
	public void incrementTicks() {
		ticks++;
	}

	@Override
	public void execute(Runnable task) {
		if (Thread.currentThread() == serverThread && !runningTasks) {
			task.run();
		} else {
			synchronized (tasks) {
				tasks.add(task);
			}
		}
	}

	/** Runs the queued tasks, including tasks they queue. */
	public void runTasks() {
		runningTasks = true;
		try {
			while (true) {
				Runnable task;
				synchronized (tasks) {
					task = tasks.poll();
				}
				if (task == null) {
					return;
				}
				task.run();
			}
		} finally {
			runningTasks = false;
		}
	}
}
