// Stand-in for Fabric Loader's launcher (net.fabricmc.loader.impl.launch.knot.Knot) with sponge-mixin standalone.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/**
 * Starts the mod as Fabric Loader would: reads every fabric.mod.json on the classpath, applies the mixin
 * configs they name (client ones too, as the client runs in this process), defines the game, the stand-ins
 * and the mod in a child-first class loader whose classes pass through the mixin transformer, runs the
 * entrypoints ("main", then "client", then "fabric-datagen" for a datagen start), then hands over to
 * {@code standin.Host.run(Path, BufferedReader, PrintStream)} when that class exists.
 *
 * <p>Usage: {@code Launcher <world folder> [--datagen]}. Mixin is set up once per JVM; each start gets a new
 * class loader (so fresh game and mod state) that reuses the bytes already transformed.
 */
public final class Launcher {
	/** Packages defined (and transformed) by the game class loader; everything else comes from the parent. */
	private static final List<String> GAME_PACKAGES = List.of(
		"net.minecraft.", "net.fabricmc.", "com.mojang.brigadier.", "com.mojang.blaze3d.", "com.mojang.serialization.",
		"com.mojang.datafixers.", "com.welnevel.", "standin.");
	/** Launcher, LauncherMixinService and LauncherPropertyService stay in the parent: they hold the mixin state. */
	private static final String LAUNCHER_CLASSES = "standin.Launcher";
	private static final String HOST_CLASS = "standin.Host";

	private static final Map<String, byte[]> TRANSFORMED = new ConcurrentHashMap<>();
	private static final Object TRANSFORM_LOCK = new Object();
	private static IMixinTransformer transformer;
	private static volatile ClassLoader latestGameLoader;

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		List<String> arguments = new ArrayList<>(Arrays.asList(args));
		boolean datagen = arguments.remove("--datagen");
		if (arguments.size() != 1) {
			System.err.println("usage: standin.Launcher <world folder> [--datagen]");
			System.exit(2);
			return;
		}
		Path worldDir = Path.of(arguments.get(0));
		ClassLoader gameLoader = start(worldDir, datagen);
		if (datagen) {
			System.out.println("[Launcher] datagen entrypoints ran; nothing more to do");
			return;
		}
		Thread.currentThread().setContextClassLoader(gameLoader);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		runHost(gameLoader, worldDir, in, System.out);
	}

	/** Starts the mod for a world folder (created if missing) and returns the game class loader after the entrypoints ran. */
	public static ClassLoader start(Path worldDir) throws Exception {
		return start(worldDir, false);
	}

	public static ClassLoader start(Path worldDir, boolean datagen) throws Exception {
		Files.createDirectories(worldDir);
		List<JsonObject> mods = readModJsons();
		setUpMixin(mods);
		GameClassLoader gameLoader = new GameClassLoader(Launcher.class.getClassLoader());
		latestGameLoader = gameLoader;

		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(gameLoader);
		try {
			runEntrypoints(gameLoader, mods, "main", "net.fabricmc.api.ModInitializer", "onInitialize");
			runEntrypoints(gameLoader, mods, "client", "net.fabricmc.api.ClientModInitializer", "onInitializeClient");
			if (datagen) {
				for (JsonObject mod : mods) {
					Class<?> generatorClass = Class.forName("net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator", true, gameLoader);
					Object generator = generatorClass.getConstructor(String.class).newInstance(mod.get("id").getAsString());
					runEntrypoints(gameLoader, List.of(mod), "fabric-datagen",
						"net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint", "onInitializeDataGenerator", generator);
				}
			}
		} finally {
			thread.setContextClassLoader(previous);
		}
		return gameLoader;
	}

	/**
	 * Hands over to {@code standin.Host.run(worldDir, in, out)} in the game class loader.
	 *
	 * @return false (after printing a line to out) when there is no standin.Host class
	 */
	public static boolean runHost(ClassLoader gameLoader, Path worldDir, BufferedReader in, PrintStream out) throws Exception {
		Class<?> host;
		try {
			host = Class.forName(HOST_CLASS, true, gameLoader);
		} catch (ClassNotFoundException missing) {
			out.println("[Launcher] no " + HOST_CLASS + " class yet: the mod is initialised, there is no host to run");
			return false;
		}
		Method run = host.getMethod("run", Path.class, BufferedReader.class, PrintStream.class);
		invoke(run, null, worldDir, in, out);
		return true;
	}

	/** The class loader of the latest start (the parent before any start). */
	static ClassLoader latestGameLoader() {
		ClassLoader loader = latestGameLoader;
		return loader != null ? loader : Launcher.class.getClassLoader();
	}

	/** The class file of a class as found on the classpath, or null. */
	static byte[] readClassBytes(String className) throws IOException {
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static List<JsonObject> readModJsons() throws IOException {
		List<JsonObject> mods = new ArrayList<>();
		Enumeration<URL> resources = Launcher.class.getClassLoader().getResources("fabric.mod.json");
		for (URL url : Collections.list(resources)) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		if (mods.isEmpty()) {
			throw new IllegalStateException("No fabric.mod.json on the classpath");
		}
		return mods;
	}

	/** Once per JVM: bootstrap mixin, add every config the mods name, go to the DEFAULT phase, create the transformer. */
	private static synchronized void setUpMixin(List<JsonObject> mods) throws ReflectiveOperationException {
		if (transformer != null) {
			return;
		}
		MixinBootstrap.init();
		// Client and server share this process, so both the common and the client-only mixins apply.
		for (MixinEnvironment.Phase phase : List.of(MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT)) {
			MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT);
		}
		for (JsonObject mod : mods) {
			JsonArray configs = mod.has("mixins") ? mod.getAsJsonArray("mixins") : new JsonArray();
			for (JsonElement entry : configs) {
				String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
				Mixins.addConfiguration(config);
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		IMixinTransformerFactory factory = LauncherMixinService.transformerFactory();
		if (factory == null) {
			throw new IllegalStateException("Mixin did not offer its transformer factory to " + LauncherMixinService.class.getName()
				+ " (is META-INF/services/org.spongepowered.asm.service.IMixinService on the classpath?)");
		}
		transformer = factory.createTransformer();
	}

	/** The bytes to define for a game class: transformed once per JVM, then reused by every game class loader. */
	private static byte[] gameClassBytes(String name) throws IOException {
		byte[] bytes = TRANSFORMED.get(name);
		if (bytes != null) {
			return bytes;
		}
		synchronized (TRANSFORM_LOCK) {
			bytes = TRANSFORMED.get(name);
			if (bytes == null) {
				// With no class file, mixin may still generate a synthetic class; otherwise it returns null.
				bytes = transformer.transformClassBytes(name, name, readClassBytes(name));
				if (bytes != null) {
					TRANSFORMED.put(name, bytes);
				}
			}
			return bytes;
		}
	}

	private static void runEntrypoints(ClassLoader gameLoader, List<JsonObject> mods, String key, String interfaceName,
			String methodName, Object... args) throws Exception {
		Class<?> entrypointInterface = Class.forName(interfaceName, true, gameLoader);
		Method method = Arrays.stream(entrypointInterface.getMethods())
			.filter(candidate -> candidate.getName().equals(methodName))
			.findFirst()
			.orElseThrow(() -> new NoSuchMethodException(interfaceName + "." + methodName));
		for (JsonObject mod : mods) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			if (entrypoints == null || !entrypoints.has(key)) {
				continue;
			}
			for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
				// An entry is a class name, or an object whose "value" is one (Fabric's default language adapter).
				String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
				Class<?> entrypointClass = Class.forName(className, true, gameLoader);
				if (!entrypointInterface.isAssignableFrom(entrypointClass)) {
					throw new IllegalStateException("Entrypoint " + className + " (\"" + key + "\") does not implement " + interfaceName);
				}
				Object instance = entrypointClass.getDeclaredConstructor().newInstance();
				invoke(method, instance, args);
			}
		}
	}

	/** Calls a method, rethrowing what it threw rather than the reflection wrapper. */
	private static void invoke(Method method, Object target, Object... args) throws Exception {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException wrapped) {
			Throwable cause = wrapped.getCause();
			if (cause instanceof Exception exception) {
				throw exception;
			}
			if (cause instanceof Error error) {
				throw error;
			}
			throw wrapped;
		}
	}

	/**
	 * Child-first loader for the game packages: each class is defined from its classpath bytes after the mixin
	 * transformer ran over them. Other classes (JDK, mixin, ASM, gson ...) and all resources come from the parent.
	 */
	private static final class GameClassLoader extends ClassLoader {
		static {
			registerAsParallelCapable();
		}

		GameClassLoader(ClassLoader parent) {
			super("standin-game", parent);
		}

		private static boolean isGameClass(String name) {
			if (name.startsWith(LAUNCHER_CLASSES)) {
				return false;
			}
			for (String prefix : GAME_PACKAGES) {
				if (name.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!isGameClass(name)) {
				return super.loadClass(name, resolve);
			}
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					byte[] bytes;
					try {
						bytes = gameClassBytes(name);
					} catch (IOException failed) {
						throw new ClassNotFoundException(name, failed);
					}
					if (bytes == null) {
						throw new ClassNotFoundException(name);
					}
					loaded = defineClass(name, bytes, 0, bytes.length);
				}
				if (resolve) {
					resolveClass(loaded);
				}
				return loaded;
			}
		}
	}
}
