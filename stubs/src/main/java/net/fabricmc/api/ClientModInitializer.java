// Stand-in for Fabric Loader's ClientModInitializer (net.fabricmc.api.ClientModInitializer).
package net.fabricmc.api;

/** The "client" entrypoint: run once after the main entrypoints, on the client only. */
@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
