// Stand-in for Minecraft's EndCrystalEntity (net.minecraft.entity.decoration.EndCrystalEntity).
package net.minecraft;

/** An end crystal; shows its base plate unless told otherwise. */
public class class_1511 extends class_1297 {
	private boolean showBottom = true;

	public class_1511(class_1299<? extends class_1511> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	public boolean shouldShowBottom() {
		return this.showBottom;
	}

	public void setShowBottom(boolean showBottom) {
		this.showBottom = showBottom;
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		// Vanilla also saves the beam target here when one is set; this stub has none.
		nbt.method_10556("ShowBottom", this.showBottom);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		if (nbt.method_10545("ShowBottom")) {
			this.showBottom = nbt.method_10577("ShowBottom");
		}
	}
}
