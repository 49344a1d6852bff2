// Stand-in for Minecraft's TameableEntity (net.minecraft.entity.passive.TameableEntity).
package net.minecraft;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** An animal that can be tamed by a player, who then owns it. */
public abstract class class_1321 extends class_1314 implements class_8046 {
	@Nullable
	private UUID ownerUuid;
	private boolean tamed;

	protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
		super(type, world);
	}

	public boolean method_6181() {
		return this.tamed;
	}

	public void setTamed(boolean tamed) {
		this.tamed = tamed;
	}

	@Nullable
	public UUID getOwnerUuid() {
		return this.ownerUuid;
	}

	public void setOwnerUuid(@Nullable UUID ownerUuid) {
		this.ownerUuid = ownerUuid;
	}

	@Nullable
	@Override
	public class_1297 method_24921() {
		if (this.ownerUuid == null || method_37908() == null) {
			return null;
		}
		for (class_1657 player : method_37908().method_18456()) {
			if (player.method_5667().equals(this.ownerUuid)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		if (this.ownerUuid != null) {
			nbt.method_25927("Owner", this.ownerUuid);
		}
		// Vanilla also saves and restores the sitting flag, which this stub has no state for.
		nbt.method_10556("Tame", this.tamed);
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		this.ownerUuid = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
		this.tamed = nbt.method_10577("Tame");
	}
}
