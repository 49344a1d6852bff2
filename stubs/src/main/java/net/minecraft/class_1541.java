// Stand-in for Minecraft's TntEntity (net.minecraft.entity.TntEntity).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Primed TNT: counts its fuse down each tick and is discarded when it reaches zero. */
public class class_1541 extends class_1297 implements class_8046 {
	private int fuse = 80;
	@Nullable
	private class_1309 causingEntity;

	public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	public int getFuse() {
		return this.fuse;
	}

	public void setFuse(int fuse) {
		this.fuse = fuse;
	}

	public void setCausingEntity(@Nullable class_1309 causingEntity) {
		this.causingEntity = causingEntity;
	}

	@Nullable
	@Override
	public class_1297 method_24921() {
		return this.causingEntity;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		this.fuse--;
		if (this.fuse <= 0) {
			// Vanilla TNT also explodes on the server at this point, while this stub only discards
			// itself.
			method_31472();
		}
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		nbt.method_10569("fuse", this.fuse);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		this.fuse = nbt.method_10550("fuse");
	}
}
