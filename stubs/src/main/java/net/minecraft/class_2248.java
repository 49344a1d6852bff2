// Stand-in for Minecraft's Block (net.minecraft.block.Block).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/** A block type: its state properties (interned states) and default state. */
public class class_2248 extends class_4970 {
	private class_2680 defaultState;

	public class_2248(class_4970.class_2251 settings) {
		this(settings, new class_2769<?>[0]);
	}

	/** Host constructor: a plain block that carries the given vanilla state properties. */
	protected class_2248(class_4970.class_2251 settings, class_2769<?>... properties) {
		super(settings);
		List<class_2769<?>> all = new ArrayList<>();
		appendProperties(all);
		all.addAll(Arrays.asList(properties));
		this.defaultState = new class_2689<>(this, all, class_2680::new).getBaseState();
	}

	/** Subclasses add the properties their vanilla class declares. */
	protected void appendProperties(List<class_2769<?>> properties) {
	}

	public final class_2680 method_9564() {
		return defaultState;
	}

	protected final void setDefaultState(class_2680 state) {
		this.defaultState = state;
	}

	/** Whether the shape fully covers the given side of the block. */
	public static boolean method_9501(class_265 shape, class_2350 side) {
		int axis = side.getAxis().ordinal();
		boolean positive = side.getOffsetX() + side.getOffsetY() + side.getOffsetZ() > 0;
		return shape.coversFace(axis, positive);
	}

	/** Drops the stack as an item entity at the centre of pos (server side, non-empty stacks only). */
	public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
		if (world.method_8608() || stack.method_7960()) return;
		class_1542 entity = new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack);
		world.method_8649(entity);
	}

	/** onPlaced: called after a player or mob placed this block. Plain default: nothing. */
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
	}

	/** onBreak: called before a player breaks the block; returns the state that was broken. */
	public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
		return state;
	}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_41175.method_10221(this);
		return "Block{" + id + "}";
	}
}
