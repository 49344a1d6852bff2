// Stand-in for Minecraft's data pack resource manager (net.minecraft.resource.ResourceManager) over the classpath.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.class_2960;

/** Finds {@code data/<ns>/<kind>/<path>.json} files in every classpath root (folders and jars). */
final class DataResources {
	private DataResources() {
	}

	/** The JSON files of one kind (e.g. "dimension", "advancement") by id {@code <ns>:<path>}, sorted by id. */
	static Map<class_2960, JsonObject> find(ClassLoader loader, String kind) throws IOException {
		Map<class_2960, JsonObject> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
		for (URL url : Collections.list(loader.getResources("data"))) {
			if ("file".equals(url.getProtocol())) {
				scanFolder(toPath(url), kind, found);
			} else if ("jar".equals(url.getProtocol())) {
				JarURLConnection connection = (JarURLConnection) url.openConnection();
				connection.setUseCaches(false);
				try (JarFile jar = connection.getJarFile()) {
					scanJar(jar, kind, found);
				}
			}
		}
		return found;
	}

	private static Path toPath(URL url) throws IOException {
		try {
			return Path.of(url.toURI());
		} catch (URISyntaxException exception) {
			throw new IOException(exception);
		}
	}

	private static void scanFolder(Path dataDir, String kind, Map<class_2960, JsonObject> found) throws IOException {
		if (!Files.isDirectory(dataDir)) {
			return;
		}
		try (Stream<Path> files = Files.walk(dataDir)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String relative = dataDir.relativize(file).toString().replace('\\', '/');
				class_2960 id = idOf(relative, kind);
				if (id != null) {
					try (InputStream in = Files.newInputStream(file)) {
						// An id found in an earlier classpath root is never replaced by a later
						// one. A file whose JSON is not an object throws instead of being skipped.
						found.putIfAbsent(id, parse(in));
					}
				}
			}
		}
	}

	private static void scanJar(JarFile jar, String kind, Map<class_2960, JsonObject> found) throws IOException {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			if (!entry.isDirectory() && entry.getName().startsWith("data/")) {
				class_2960 id = idOf(entry.getName().substring("data/".length()), kind);
				if (id != null) {
					try (InputStream in = jar.getInputStream(entry)) {
						found.putIfAbsent(id, parse(in));
					}
				}
			}
		}
	}

	/** "ns/kind/a/b.json" gives ns:a/b; anything else null. */
	private static class_2960 idOf(String relative, String kind) {
		List<String> parts = List.of(relative.split("/", 3));
		if (parts.size() < 3 || !parts.get(1).equals(kind) || !parts.get(2).endsWith(".json")) {
			return null;
		}
		String path = parts.get(2).substring(0, parts.get(2).length() - ".json".length());
		return class_2960.method_60655(parts.get(0), path);
	}

	private static JsonObject parse(InputStream in) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}
}
