// Stand-in for Minecraft's Camera (net.minecraft.client.render.Camera).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** The view point: the focused entity and its position (at the feet; no eye height). */
public class class_4184 {
	private class_243 pos = new class_243(0.0D, 0.0D, 0.0D);
	@Nullable
	private class_1297 focusedEntity;

	public void update(@Nullable class_1297 entity) {
		this.focusedEntity = entity;
		if (entity != null) {
			this.pos = new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321());
		}
	}

	public class_243 getPos() {
		return this.pos;
	}

	@Nullable
	public class_1297 getFocusedEntity() {
		return this.focusedEntity;
	}
}
