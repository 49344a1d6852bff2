// Stand-in for Minecraft's LightmapTextureManager (net.minecraft.client.render.LightmapTextureManager).
package net.minecraft;

/** Only passed along to the weather pass; holds no lightmap. */
public class class_765 {
	/** Vanilla's packed full-bright light value. */
	public static final int MAX_LIGHT_COORDINATE = 0xF000F0;
}
