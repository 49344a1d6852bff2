// Stand-in for Minecraft's AbstractBlock (net.minecraft.block.AbstractBlock).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Base of every block: its settings and the per-state behaviour hooks the block state delegates to. */
public abstract class class_4970 {
	protected final class_2251 settings;

	protected class_4970(class_2251 settings) {
		this.settings = settings;
	}

	/** onStateReplaced: called after the block at pos changed from state to newState. Plain default: nothing. */
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
	}

	protected class_3610 getFluidState(class_2680 state) {
		// Any state that has the waterlogged property set to true yields a fluid in this base
		// class, whereas vanilla's base always returns the empty fluid and leaves waterlogging to
		// each block's own override.
		if (state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508)) {
			return class_3612.field_15910.getDefaultState();
		}
		return class_3612.EMPTY.getDefaultState();
	}

	protected class_265 getCollisionShape(class_2680 state) {
		// Every collidable block gets a full cube here, where vanilla derives the shape from the
		// block's outline.
		return settings.collidable ? class_265.fullCube() : class_265.empty();
	}

	protected boolean canPlaceAt(class_2680 state, class_4538 world, class_2338 pos) {
		return true;
	}

	@Nullable
	protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) {
		return null;
	}

	protected class_3620 getMapColor(class_2680 state) {
		return settings.mapColor;
	}

	/** Hardness from the settings; -1 marks blocks a survival player cannot break (bedrock). */
	public float getHardness() {
		return settings.hardness;
	}

	/** Stand-in for AbstractBlock.Settings. */
	public static class class_2251 {
		class_3620 mapColor = class_3620.CLEAR;
		float hardness;
		float resistance;
		boolean collidable = true;
		boolean replaceable;
		boolean air;

		protected class_2251() {
		}

		public static class_2251 create() {
			return new class_2251();
		}

		public static class_2251 method_9630(class_4970 block) {
			class_2251 source = block.settings;
			class_2251 copy = new class_2251();
			copy.mapColor = source.mapColor;
			copy.hardness = source.hardness;
			copy.resistance = source.resistance;
			copy.collidable = source.collidable;
			copy.replaceable = source.replaceable;
			copy.air = source.air;
			return copy;
		}

		public class_2251 method_9629(float hardness, float resistance) {
			this.hardness = hardness;
			this.resistance = Math.max(0.0F, resistance);
			return this;
		}

		public class_2251 mapColor(class_3620 color) {
			this.mapColor = color;
			return this;
		}

		public class_2251 noCollision() {
			this.collidable = false;
			return this;
		}

		public class_2251 replaceable() {
			this.replaceable = true;
			return this;
		}

		public class_2251 air() {
			this.air = true;
			return this;
		}
	}

	/** Stand-in for AbstractBlock.AbstractBlockState: block state queries, answered by the block. */
	public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
		protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> entries, class_2689<class_2248, class_2680> manager) {
			super(block, entries, manager);
		}

		public class_2248 method_26204() {
			return owner;
		}

		public boolean method_27852(class_2248 block) {
			return owner == block;
		}

		public boolean method_26164(class_6862<class_2248> tag) {
			class_3481.bootstrap();
			return class_7923.field_41175.isInTag(tag, owner);
		}

		public boolean method_26215() {
			return owner.settings.air;
		}

		public class_3610 method_26227() {
			return owner.getFluidState(asBlockState());
		}

		public boolean method_45474() {
			return owner.settings.replaceable;
		}

		public boolean method_31709() {
			return owner instanceof class_2343;
		}

		public class_3620 method_26205(class_1922 world, class_2338 pos) {
			return owner.getMapColor(asBlockState());
		}

		public class_265 method_26220(class_1922 world, class_2338 pos) {
			return owner.getCollisionShape(asBlockState());
		}

		public boolean method_26184(class_4538 world, class_2338 pos) {
			return owner.canPlaceAt(asBlockState(), world, pos);
		}

		@Nullable
		public class_3908 method_26196(class_1937 world, class_2338 pos) {
			return owner.createScreenHandlerFactory(asBlockState(), world, pos);
		}

		protected abstract class_2680 asBlockState();
	}
}
