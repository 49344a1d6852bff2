// Stand-in for Minecraft's DimensionType (net.minecraft.world.dimension.DimensionType).
package net.minecraft;

/**
 * The shape of a dimension: whether it has sky light, its lowest block Y and its height (a multiple of
 * 16), as the vanilla record's components of the same names.
 */
public record class_2874(boolean hasSkyLight, int minY, int height) {
}
