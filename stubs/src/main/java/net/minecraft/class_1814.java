// Stand-in for Minecraft's Rarity (net.minecraft.util.Rarity).
package net.minecraft;

/** Item rarity. */
public enum class_1814 {
	/** COMMON (not referenced by name by the mod; the default item rarity). */
	COMMON,
	field_8907
}
