// Stand-in for Minecraft's MinecraftClient (net.minecraft.client.MinecraftClient).
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The client: current world, player, screen and connection, window state, and the managers and
 * renderers. Tasks handed to execute() run at once on the client thread when nothing is queued,
 * otherwise at the start of the next tick.
 */
public class class_310 implements Executor {
	@Nullable
	private static class_310 instance;

	public final File field_1697;
	public final class_327 textRenderer = new class_327();
	public final class_329 inGameHud;
	public final class_757 gameRenderer;
	public final class_761 worldRenderer;
	private final class_1041 window;
	private final class_276 field_1689;
	private final class_1060 textureManager = new class_1060();
	private final class_1144 soundManager = new class_1144();
	private final class_374 toastManager = new class_374();
	@Nullable
	public class_437 field_1755;
	@Nullable
	public class_746 field_1724;
	@Nullable
	public class_638 field_1687;
	@Nullable
	private class_634 networkHandler;
	private boolean paused;
	private boolean windowFocused = true;
	private double mouseX;
	private double mouseY;
	private final Thread thread;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	/** Creates the client (the single instance) with its run directory and a window of this size at GUI scale 2. */
	public class_310(File runDirectory, int windowWidth, int windowHeight) {
		this.field_1697 = runDirectory;
		this.thread = Thread.currentThread();
		this.window = new class_1041(windowWidth, windowHeight, 2.0D);
		this.field_1689 = new class_6367(windowWidth, windowHeight, true, false);
		this.inGameHud = new class_329(this);
		this.gameRenderer = new class_757(this);
		this.worldRenderer = new class_761(this);
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	@Nullable
	public class_634 method_1562() {
		return this.networkHandler;
	}

	public class_1144 method_1483() {
		return this.soundManager;
	}

	public class_1060 method_1531() {
		return this.textureManager;
	}

	public class_1041 method_22683() {
		return this.window;
	}

	public class_374 getToastManager() {
		return this.toastManager;
	}

	public class_276 method_1522() {
		return this.field_1689;
	}

	public boolean method_1493() {
		return this.paused;
	}

	public boolean method_1569() {
		return this.windowFocused;
	}

	public void setWindowFocused(boolean focused) {
		this.windowFocused = focused;
	}

	public double getMouseX() {
		return this.mouseX;
	}

	public double getMouseY() {
		return this.mouseY;
	}

	/** Mouse position in scaled (GUI) pixels. */
	public void setMousePos(double x, double y) {
		this.mouseX = x;
		this.mouseY = y;
	}

	/** Replaces the open screen: the old one is told it was removed, the new one is sized and initialised. */
	public void method_1507(@Nullable class_437 screen) {
		if (this.field_1755 != null) {
			this.field_1755.method_25432();
		}
		this.field_1755 = screen;
		if (screen != null) {
			screen.init(this, this.window.method_4486(), this.window.method_4502());
		}
	}

	/** Enters a world through a connection, as the player. */
	public void joinWorld(class_634 handler, class_638 world, class_746 player) {
		this.networkHandler = handler;
		this.field_1687 = world;
		this.field_1724 = player;
		this.worldRenderer.setWorld(world);
	}

	/** Switches the world (a dimension change) and keeps the connection. */
	public void setWorld(class_638 world, class_746 player) {
		this.field_1687 = world;
		this.field_1724 = player;
		this.worldRenderer.setWorld(world);
	}

	/** Leaves the world: fires DISCONNECT, then drops connection, world, player and screen. */
	public void disconnect() {
		if (this.networkHandler != null) {
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this.networkHandler, this);
		}
		this.networkHandler = null;
		this.field_1687 = null;
		this.field_1724 = null;
		this.worldRenderer.setWorld(null);
		this.method_1507(null);
	}

	@Override
	public void execute(Runnable task) {
		if (Thread.currentThread() == this.thread && this.tasks.isEmpty()) {
			task.run();
		} else {
			this.tasks.add(task);
		}
	}

	/** Runs the queued tasks (they may queue more, which run too). */
	public void runTasks() {
		Runnable task;
		while ((task = this.tasks.poll()) != null) {
			task.run();
		}
	}

	/**
	 * One client tick: queued tasks, pause state (singleplayer: a pausing screen), HUD timers, the game
	 * renderer's tick (rain splashes around the camera) unless paused, END_CLIENT_TICK.
	 */
	public void tick() {
		this.runTasks();
		this.paused = this.field_1755 != null && this.field_1755.method_25421();
		this.inGameHud.tick();
		if (!this.paused && this.field_1687 != null) {
			this.gameRenderer.getCamera().update(this.field_1724);
			this.worldRenderer.method_22713(this.gameRenderer.getCamera());
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/** One frame at this partial tick. */
	public void render(float tickDelta) {
		this.gameRenderer.render(class_9779.fixed(tickDelta));
	}
}
