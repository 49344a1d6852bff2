// Stand-in for Minecraft's RegistryByteBuf (net.minecraft.network.RegistryByteBuf).
package net.minecraft;

/** A packet buffer that also carries the registry manager of its connection. */
public class class_9129 extends class_2540 {
	private final class_5455 registryManager;

	public class_9129(class_5455 registryManager) {
		this.registryManager = registryManager;
	}

	public class_9129(byte[] bytes, class_5455 registryManager) {
		super(bytes);
		this.registryManager = registryManager;
	}

	public class_5455 getRegistryManager() {
		return this.registryManager;
	}
}
