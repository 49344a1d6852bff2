// Stand-in for Minecraft's IronGolemEntity (net.minecraft.entity.passive.IronGolemEntity).
package net.minecraft;

/** Iron golem; remembers whether a player built it. */
public class class_1439 extends class_1314 {
	private boolean playerCreated;

	public class_1439(class_1299<? extends class_1439> type, class_1937 world) {
		super(type, world);
	}

	public boolean method_6496() {
		return this.playerCreated;
	}

	public void setPlayerCreated(boolean playerCreated) {
		this.playerCreated = playerCreated;
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		// Vanilla also saves the anger time and target here; this stub keeps neither.
		nbt.method_10556("PlayerCreated", this.playerCreated);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		this.playerCreated = nbt.method_10577("PlayerCreated");
	}
}
