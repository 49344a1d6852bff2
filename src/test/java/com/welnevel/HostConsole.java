package com.welnevel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Launcher;

/**
 * Test helper: starts the mod through the stand-in launcher (entrypoints, mixins), then the host on a
 * world folder, and speaks to it in console lines, returning what each batch of lines printed.
 */
final class HostConsole implements AutoCloseable {
	private final Object host;
	private final Method handle;
	private final ClassLoader loader;
	private final String startOutput;
	private final Path worldDir;
	private boolean stopped;

	private HostConsole(Object host, Method handle, ClassLoader loader, String startOutput, Path worldDir) {
		this.host = host;
		this.handle = handle;
		this.loader = loader;
		this.startOutput = startOutput;
		this.worldDir = worldDir;
	}

	static HostConsole start(Path worldDir) throws Exception {
		return capture(() -> {
			ClassLoader loader = Launcher.start(worldDir);
			Class<?> hostClass = Class.forName("standin.Host", true, loader);
			Object host = withLoader(loader, () -> hostClass.getMethod("start", Path.class).invoke(null, worldDir));
			return new HostConsole(host, hostClass.getMethod("handle", String.class), loader, null, worldDir);
		});
	}

	/** Asserts that the output holds each text. */
	static void has(String out, String... expected) {
		for (String text : expected) {
			assertTrue(out.contains(text), "missing \"" + text + "\" in:\n" + out);
		}
	}

	/** What the start (entrypoints, server start, player join) printed. */
	String startOutput() {
		return startOutput;
	}

	/** Runs the lines in order and returns everything printed meanwhile. */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream previous = System.out;
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			for (String line : lines) {
				System.out.println("> " + line);
				withLoader(loader, () -> handle.invoke(host, line));
			}
		} finally {
			System.setOut(previous);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Override
	public void close() throws Exception {
		if (!stopped) {
			stopped = true;
			run("stop");
			awaitQuietFolder();
		}
	}

	/** The mod writes near-past frames on its own thread: wait until the world folder stops changing. */
	private void awaitQuietFolder() throws InterruptedException {
		long previous = -1;
		for (int attempt = 0; attempt < 30; attempt++) {
			long now;
			try (var files = Files.walk(worldDir)) {
				now = files.mapToLong(file -> file.toFile().length() + 1).sum();
			} catch (IOException | UncheckedIOException changing) {
				now = -2;
			}
			if (now == previous) {
				return;
			}
			previous = now;
			Thread.sleep(100);
		}
	}

	private interface Call<T> {
		T call() throws Exception;
	}

	private static HostConsole capture(Call<HostConsole> start) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream previous = System.out;
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		HostConsole console;
		try {
			console = start.call();
		} finally {
			System.setOut(previous);
		}
		return new HostConsole(console.host, console.handle, console.loader, buffer.toString(StandardCharsets.UTF_8), console.worldDir);
	}

	private static <T> T withLoader(ClassLoader loader, Call<T> call) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			return call.call();
		} catch (InvocationTargetException wrapped) {
			throw wrapped.getCause() instanceof Exception cause ? cause : wrapped;
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
