// Stand-in for Minecraft's ServerCommonNetworkHandler (net.minecraft.server.network.ServerCommonNetworkHandler).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.MinecraftServer;

/** Server end of a client connection; sent packets are queued in order for the host to deliver or inspect. */
public abstract class class_8609 {
	protected final MinecraftServer server;
	private final List<class_2596<?>> sentPackets = new ArrayList<>();

	protected class_8609(MinecraftServer server) {
		this.server = server;
	}

	public void method_14364(class_2596<?> packet) {
		this.sentPackets.add(packet);
	}

	/** Every packet sent so far, oldest first. */
	public List<class_2596<?>> getSentPackets() {
		return Collections.unmodifiableList(this.sentPackets);
	}

	public void clearSentPackets() {
		this.sentPackets.clear();
	}
}
