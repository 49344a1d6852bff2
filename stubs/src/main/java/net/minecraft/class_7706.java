// Stand-in for Minecraft's ItemGroups (net.minecraft.item.ItemGroups).
package net.minecraft;

/** Registry keys of the vanilla creative tabs the mod adds to. */
public final class class_7706 {
	private static final class_5321<class_2378<class_1761>> ITEM_GROUP = class_5321.ofRegistry(class_2960.ofVanilla("item_group"));
	public static final class_5321<class_1761> field_40195 = class_5321.method_29179(ITEM_GROUP, class_2960.ofVanilla("building_blocks"));
	public static final class_5321<class_1761> field_41060 = class_5321.method_29179(ITEM_GROUP, class_2960.ofVanilla("tools_and_utilities"));
	public static final class_5321<class_1761> field_41062 = class_5321.method_29179(ITEM_GROUP, class_2960.ofVanilla("ingredients"));

	private class_7706() {
	}
}
