// Stand-in for Fabric Loader's EnvType (net.fabricmc.api.EnvType).
package net.fabricmc.api;

/** The two sides a game runs as. */
public enum EnvType {
	CLIENT,
	SERVER
}
