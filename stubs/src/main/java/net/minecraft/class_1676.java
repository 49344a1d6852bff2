// Stand-in for Minecraft's ProjectileEntity (net.minecraft.entity.projectile.ProjectileEntity).
package net.minecraft;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** A projectile with an owner; onCollision dispatches entity and block hits. */
public abstract class class_1676 extends class_1297 implements class_8046 {
	@Nullable
	private UUID ownerUuid;
	@Nullable
	private class_1297 owner;

	protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
		super(type, world);
	}

	public void setOwner(@Nullable class_1297 owner) {
		this.owner = owner;
		this.ownerUuid = owner == null ? null : owner.method_5667();
	}

	@Nullable
	@Override
	public class_1297 method_24921() {
		if (this.owner != null && !this.owner.method_31481()) {
			return this.owner;
		}
		if (this.ownerUuid != null && method_37908() instanceof class_3218 world) {
			this.owner = world.method_14190(this.ownerUuid);
			return this.owner;
		}
		return null;
	}

	/** Called by the host when the projectile hits something. */
	protected void method_7488(class_239 hitResult) {
		if (hitResult instanceof class_3966 entityHit) {
			onEntityHit(entityHit);
		} else if (hitResult instanceof class_3965 blockHit) {
			onBlockHit(blockHit);
		}
	}

	protected void onEntityHit(class_3966 entityHitResult) {
	}

	/**
	 * Empty in this stub; vanilla's version calls the hit block's onProjectileHit.
	 */
	protected void onBlockHit(class_3965 blockHitResult) {
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		// Only Owner is saved; vanilla also saves LeftOwner and HasBeenShot.
		if (this.ownerUuid != null) {
			nbt.method_25927("Owner", this.ownerUuid);
		}
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		if (nbt.method_25928("Owner")) {
			this.ownerUuid = nbt.method_25926("Owner");
			this.owner = null;
		}
	}
}
