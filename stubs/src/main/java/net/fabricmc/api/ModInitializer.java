// Stand-in for Fabric Loader's ModInitializer (net.fabricmc.api.ModInitializer).
package net.fabricmc.api;

/** The "main" entrypoint: run once when the game starts, on both sides. */
@FunctionalInterface
public interface ModInitializer {
	void onInitialize();
}
