// Stand-in for the game's player input: console verbs that act as the player (use, attack, break, ...).
package standin;

/** CONTRACT SKELETON (wave 2 fills it). */
final class PlayerVerbs {
	private PlayerVerbs() {
	}

	static void register(Host host) {
	}
}
