// Stand-in for Minecraft's Properties (net.minecraft.state.property.Properties).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The shared block-state properties, with the vanilla names and value ranges. */
public class class_2741 {
	/**
	 * Only part of vanilla's property set is declared here; others, such as the six-way facing and
	 * the sign rotation, are absent.
	 */
	public static final class_2754<class_2350.class_2351> field_12496 = class_2754.of("axis", class_2350.class_2351.class);
	public static final class_2746 field_12508 = class_2746.of("waterlogged");

	public static final class_2746 SNOWY = class_2746.of("snowy");
	public static final class_2746 PERSISTENT = class_2746.of("persistent");
	public static final class_2758 DISTANCE_1_7 = class_2758.of("distance", 1, 7);
	public static final class_2746 NORTH = class_2746.of("north");
	public static final class_2746 EAST = class_2746.of("east");
	public static final class_2746 SOUTH = class_2746.of("south");
	public static final class_2746 WEST = class_2746.of("west");
	public static final class_2746 UP = class_2746.of("up");
	public static final class_2754<class_2350> HORIZONTAL_FACING = class_2754.of("facing", class_2350.class, horizontal());
	public static final class_2754<BlockHalf> BLOCK_HALF = class_2754.of("half", BlockHalf.class);
	public static final class_2754<DoubleBlockHalf> DOUBLE_BLOCK_HALF = class_2754.of("half", DoubleBlockHalf.class);
	public static final class_2754<StairShape> STAIR_SHAPE = class_2754.of("shape", StairShape.class);
	public static final class_2754<SlabType> SLAB_TYPE = class_2754.of("type", SlabType.class);
	public static final class_2754<WallShape> NORTH_WALL_SHAPE = class_2754.of("north", WallShape.class);
	public static final class_2754<WallShape> EAST_WALL_SHAPE = class_2754.of("east", WallShape.class);
	public static final class_2754<WallShape> SOUTH_WALL_SHAPE = class_2754.of("south", WallShape.class);
	public static final class_2754<WallShape> WEST_WALL_SHAPE = class_2754.of("west", WallShape.class);
	public static final class_2746 OPEN = class_2746.of("open");
	public static final class_2746 POWERED = class_2746.of("powered");
	public static final class_2746 IN_WALL = class_2746.of("in_wall");
	public static final class_2754<DoorHinge> DOOR_HINGE = class_2754.of("hinge", DoorHinge.class);
	public static final class_2754<BedPart> BED_PART = class_2754.of("part", BedPart.class);
	public static final class_2746 OCCUPIED = class_2746.of("occupied");
	public static final class_2746 LIT = class_2746.of("lit");
	public static final class_2746 HANGING = class_2746.of("hanging");
	public static final class_2746 BERRIES = class_2746.of("berries");
	public static final class_2746 SIGNAL_FIRE = class_2746.of("signal_fire");
	public static final class_2746 EXTENDED = class_2746.of("extended");
	public static final class_2746 DRAG = class_2746.of("drag");
	public static final class_2758 AGE_1 = class_2758.of("age", 0, 1);
	public static final class_2758 AGE_2 = class_2758.of("age", 0, 2);
	public static final class_2758 AGE_3 = class_2758.of("age", 0, 3);
	public static final class_2758 AGE_4 = class_2758.of("age", 0, 4);
	public static final class_2758 AGE_7 = class_2758.of("age", 0, 7);
	public static final class_2758 AGE_15 = class_2758.of("age", 0, 15);
	public static final class_2758 AGE_25 = class_2758.of("age", 0, 25);
	public static final class_2758 LAYERS = class_2758.of("layers", 1, 8);
	public static final class_2758 LEVEL_15 = class_2758.of("level", 0, 15);
	public static final class_2758 LEVEL_8 = class_2758.of("level", 0, 8);
	public static final class_2758 MOISTURE = class_2758.of("moisture", 0, 7);
	public static final class_2758 PICKLES = class_2758.of("pickles", 1, 4);
	public static final class_2758 STAGE = class_2758.of("stage", 0, 1);
	public static final class_2758 HONEY_LEVEL = class_2758.of("honey_level", 0, 5);
	public static final class_2758 FLOWER_AMOUNT = class_2758.of("flower_amount", 1, 4);

	private static List<class_2350> horizontal() {
		List<class_2350> list = new ArrayList<>();
		for (class_2350 direction : class_2350.class_2353.field_11062) list.add(direction);
		return list;
	}

	/**
	 * These enums are nested here and named by lower-casing their constants, whereas vanilla keeps
	 * them under net.minecraft.block.enums, named through StringIdentifiable.
	 */
	public enum BlockHalf { TOP, BOTTOM }

	public enum DoubleBlockHalf { UPPER, LOWER }

	public enum StairShape { STRAIGHT, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT }

	public enum SlabType { TOP, BOTTOM, DOUBLE }

	public enum WallShape { NONE, LOW, TALL }

	public enum DoorHinge { LEFT, RIGHT }

	public enum BedPart { HEAD, FOOT }
}
