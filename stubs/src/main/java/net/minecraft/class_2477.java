// Stand-in for Minecraft's Language (net.minecraft.util.Language): en_us of the game and the mods on the classpath.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The translations of the integrated server's language, en_us: {@code assets/<id>/lang/en_us.json}
 * for "minecraft" and every mod id named by a fabric.mod.json on the classpath.
 */
public final class class_2477 {
	private static class_2477 instance;
	private final Map<String, String> translations = new HashMap<>();

	private class_2477() {
	}

	public static synchronized class_2477 getInstance() {
		if (instance == null) {
			instance = new class_2477();
			ClassLoader loader = class_2477.class.getClassLoader();
			instance.load(loader, "minecraft");
			try {
				Enumeration<URL> mods = loader.getResources("fabric.mod.json");
				while (mods.hasMoreElements()) {
					try (InputStream in = mods.nextElement().openStream()) {
						instance.load(loader, read(in).get("id").getAsString());
					}
				}
			} catch (IOException ignored) {
				// Untranslated keys stay as they are.
			}
		}
		return instance;
	}

	/** The translation of a key, or the key itself when there is none. */
	public String get(String key) {
		return this.translations.getOrDefault(key, key);
	}

	public boolean hasTranslation(String key) {
		return this.translations.containsKey(key);
	}

	private void load(ClassLoader loader, String namespace) {
		try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
			if (in != null) {
				read(in).entrySet().forEach(entry -> this.translations.put(entry.getKey(), entry.getValue().getAsString()));
			}
		} catch (IOException ignored) {
			// A missing or unreadable file leaves its keys untranslated.
		}
	}

	private static JsonObject read(InputStream in) {
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
