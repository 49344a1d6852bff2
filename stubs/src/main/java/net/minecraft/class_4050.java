// Stand-in for Minecraft's EntityPose (net.minecraft.entity.EntityPose).
package net.minecraft;

/** Body poses an entity can take. */
public enum class_4050 {
	field_18076,
	field_18079,
	field_18081
}
