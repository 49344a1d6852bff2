// Stand-in for Minecraft's Property (net.minecraft.screen.Property).
package net.minecraft;

/** An int value of a screen handler that is synced to the client. */
public abstract class class_3915 {
	private int oldValue;

	/** A property backed by its own int field. */
	public static class_3915 create() {
		return new class_3915() {
			private int value;

			@Override
			public int get() {
				return this.value;
			}

			@Override
			public void method_17404(int value) {
				this.value = value;
			}
		};
	}

	public abstract int get();

	public abstract void method_17404(int value);

	/** True once since the value last changed. */
	public boolean hasChanged() {
		int value = get();
		boolean changed = value != this.oldValue;
		this.oldValue = value;
		return changed;
	}
}
