// Stand-in for Minecraft's SkinTextures (net.minecraft.client.util.SkinTextures).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A player's skin texture, optional cape and elytra textures, and arm model. */
public record class_8685(class_2960 comp_1626, @Nullable String textureUrl, @Nullable class_2960 capeTexture,
		@Nullable class_2960 elytraTexture, Model model, boolean secure) {
	/** Stand-in for SkinTextures.Model: slim (Alex-style) or wide (Steve-style) arms. */
	public enum Model {
		SLIM("slim"),
		WIDE("default");

		private final String name;

		Model(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}
}
