// Stand-in for the Minecraft client in the integrated-server process: networking, frames, screens.
package standin;

/** CONTRACT SKELETON (wave 2 fills it). */
public final class ClientHost {
	private ClientHost() {
	}

	/** Creates the client for the host's player, registers the client verbs, connects the payload transport. */
	static ClientHost start(Host host) {
		return new ClientHost();
	}

	/** One client tick after each server tick: END_CLIENT_TICK, then one frame. */
	void tick() {
	}
}
