package com.welnevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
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
	private boolean stopped;

	private HostConsole(Object host, Method handle, ClassLoader loader, String startOutput) {
		this.host = host;
		this.handle = handle;
		this.loader = loader;
		this.startOutput = startOutput;
	}

	static HostConsole start(Path worldDir) throws Exception {
		return capture(() -> {
			ClassLoader loader = Launcher.start(worldDir);
			Class<?> hostClass = Class.forName("standin.Host", true, loader);
			Object host = withLoader(loader, () -> hostClass.getMethod("start", Path.class).invoke(null, worldDir));
			return new HostConsole(host, hostClass.getMethod("handle", String.class), loader, null);
		});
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
		return new HostConsole(console.host, console.handle, console.loader, buffer.toString(StandardCharsets.UTF_8));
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
