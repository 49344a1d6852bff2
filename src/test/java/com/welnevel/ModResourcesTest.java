/*
 * Reads fabric.mod.json and each mixin config it lists from the test classpath. It collects every
 * entrypoint and mixin class name and checks that each has a compiled .class resource. The fixed
 * counts, two configs and 19 names, fail the test whenever an entry is added or removed without
 * updating them.
 */
package com.welnevel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

/** fabric.mod.json and the two mixin configs name only classes that are in the build. */
class ModResourcesTest {
	@Test
	void everyNamedEntrypointAndMixinExists() throws Exception {
		JsonObject mod = read("fabric.mod.json");
		assertEquals("welnevel", mod.get("id").getAsString());
		List<String> classes = new ArrayList<>();
		// Every entrypoint key maps to an array of class names, and all keys count.
		for (String key : mod.getAsJsonObject("entrypoints").keySet()) {
			mod.getAsJsonObject("entrypoints").getAsJsonArray(key).forEach(entry -> classes.add(entry.getAsString()));
		}
		int configs = 0;
		for (JsonElement entry : mod.getAsJsonArray("mixins")) {
			// A mixins entry is either a bare config file name or an object whose config field
			// holds it.
			String name = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
			JsonObject config = read(name);
			String pkg = config.get("package").getAsString();
			// Mixin names are relative to the config's package, so the package is prefixed; absent
			// sections are skipped.
			for (String side : List.of("mixins", "client", "server")) {
				if (config.has(side)) {
					config.getAsJsonArray(side).forEach(mixin -> classes.add(pkg + "." + mixin.getAsString()));
				}
			}
			configs++;
		}
		assertEquals(2, configs);
		assertEquals(19, classes.size());
		for (String name : classes) {
			// A dotted name such as pkg.Name becomes the resource path pkg/Name.class.
			assertNotNull(getClass().getClassLoader().getResource(name.replace('.', '/') + ".class"), name);
		}
	}

	private JsonObject read(String resource) throws Exception {
		try (var in = getClass().getClassLoader().getResourceAsStream(resource)) {
			assertNotNull(in, resource);
			// The reader is parsed while the stream is still open; a parse error or a root that is
			// not an object fails the assertion.
			return assertDoesNotThrow(() -> JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
		}
	}
}
