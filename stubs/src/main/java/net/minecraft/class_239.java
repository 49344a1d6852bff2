// Stand-in for Minecraft's HitResult (net.minecraft.util.hit.HitResult).
package net.minecraft;

/** Where a ray or projectile hit. */
public abstract class class_239 {
	protected final class_243 pos;

	protected class_239(class_243 pos) {
		this.pos = pos;
	}

	public class_243 getPos() {
		return this.pos;
	}
}
