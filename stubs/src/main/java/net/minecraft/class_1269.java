// Stand-in for Minecraft's ActionResult (net.minecraft.util.ActionResult).
package net.minecraft;

/** Outcome of an interaction. */
public enum class_1269 {
	field_5812,
	/** CONSUME (not referenced by name by the mod; TypedActionResult.success(value, false) yields it). */
	CONSUME,
	field_5811,
	field_5814
}
