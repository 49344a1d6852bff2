// Stand-in for Fabric API's FabricDataGenerator (net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator).
package net.fabricmc.fabric.api.datagen.v1;

/** The data generator handed to a mod's datagen entrypoint. The stand-in has no providers to run. */
public final class FabricDataGenerator {
	private final String modId;

	public FabricDataGenerator(String modId) {
		this.modId = modId;
	}

	public String getModId() {
		return modId;
	}
}
