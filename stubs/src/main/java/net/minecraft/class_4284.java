// Stand-in for Minecraft's DataFixTypes (net.minecraft.datafixer.DataFixTypes).
package net.minecraft;

/** Data-fixer categories; saved data only records which one it belongs to. */
public enum class_4284 {
	field_45077
}
