// Stand-in for Minecraft's TextureManager (net.minecraft.client.texture.TextureManager).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Holds the dynamic textures by id, named as vanilla does: minecraft:dynamic/PREFIX_N. */
public class class_1060 {
	private final Map<class_2960, class_1043> textures = new HashMap<>();
	private final Map<String, Integer> dynamicIdCounters = new HashMap<>();

	public class_2960 method_4617(String prefix, class_1043 texture) {
		int next = this.dynamicIdCounters.merge(prefix, 1, Integer::sum);
		class_2960 id = class_2960.method_60655("minecraft", String.format(java.util.Locale.ROOT, "dynamic/%s_%d", prefix, next));
		// This only stores the texture, whereas vanilla's registration also loads it and closes
		// any different texture already held under that id.
		this.textures.put(id, texture);
		return id;
	}

	public void method_4615(class_2960 id) {
		class_1043 texture = this.textures.remove(id);
		if (texture != null) {
			texture.close();
		}
	}

	@Nullable
	public class_1043 getTexture(class_2960 id) {
		return this.textures.get(id);
	}
}
