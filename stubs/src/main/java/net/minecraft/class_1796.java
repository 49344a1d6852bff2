// Stand-in for Minecraft's ItemCooldownManager (net.minecraft.entity.player.ItemCooldownManager).
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Per-item use cooldowns counted in the manager's own ticks. */
public class class_1796 {
	private final Map<class_1792, int[]> entries = new HashMap<>();
	private int tick;

	public boolean isCoolingDown(class_1792 item) {
		return getCooldownProgress(item) > 0.0F;
	}

	/** Remaining fraction of the item's cooldown, 0 when none. */
	public float getCooldownProgress(class_1792 item) {
		int[] entry = this.entries.get(item);
		if (entry == null) {
			return 0.0F;
		}
		float total = entry[1] - entry[0];
		float left = entry[1] - this.tick;
		return Math.max(0.0F, Math.min(1.0F, left / total));
	}

	public void update() {
		this.tick++;
		Iterator<int[]> it = this.entries.values().iterator();
		while (it.hasNext()) {
			if (it.next()[1] <= this.tick) {
				it.remove();
			}
		}
	}

	public void method_7906(class_1792 item, int duration) {
		this.entries.put(item, new int[] {this.tick, this.tick + duration});
	}
}
