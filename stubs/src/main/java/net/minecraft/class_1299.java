// Stand-in for Minecraft's EntityType (net.minecraft.entity.EntityType).
package net.minecraft;

import java.util.function.Function;
import org.jetbrains.annotations.Nullable;

/** A registered kind of entity: factory, spawn group, size and save/summon flags. */
public class class_1299<T extends class_1297> {
	/**
	 * No tracking range or tick interval is set for any type, so each one keeps the builder
	 * defaults of 5 and 3, whereas vanilla gives item, player and many other types their own
	 * values.
	 */
	public static final class_1299<class_1542> ITEM = register("item", class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F));
	public static final class_1299<class_1657> PLAYER = register("player", class_1300.<class_1657>create(class_1311.field_17715).method_5904().method_5901().method_17687(0.6F, 1.8F));
	public static final class_1299<class_1314> field_6070 = register("cod", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.WATER_AMBIENT).method_17687(0.5F, 0.3F));
	public static final class_1299<class_1314> field_6073 = register("salmon", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.WATER_AMBIENT).method_17687(0.7F, 0.4F));
	public static final class_1299<class_1314> field_6062 = register("pufferfish", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.WATER_AMBIENT).method_17687(0.7F, 0.7F));
	public static final class_1299<class_1314> field_6111 = register("tropical_fish", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.WATER_AMBIENT).method_17687(0.5F, 0.4F));
	public static final class_1299<class_1314> field_6042 = register("polar_bear", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.CREATURE).method_17687(1.4F, 1.4F));
	public static final class_1299<class_1439> field_6147 = register("iron_golem", class_1300.<class_1439>method_5903(class_1439::new, class_1311.field_17715).method_17687(1.4F, 2.7F));

	static {
		register("snow_golem", class_1300.<class_1473>method_5903(class_1473::new, class_1311.field_17715).method_17687(0.7F, 1.9F));
		register("villager", class_1300.<class_1646>method_5903(class_1646::new, class_1311.field_17715).method_17687(0.6F, 1.95F));
		register("fox", class_1300.<class_4019>method_5903(class_4019::new, class_1311.CREATURE).method_17687(0.6F, 0.7F));
		register("armor_stand", class_1300.<class_1531>method_5903(class_1531::new, class_1311.field_17715).method_17687(0.5F, 1.975F));
		register("item_frame", class_1300.<class_1533>method_5903(class_1533::new, class_1311.field_17715).method_17687(0.5F, 0.5F));
		register("painting", class_1300.<class_1534>method_5903(class_1534::new, class_1311.field_17715).method_17687(0.5F, 0.5F));
		register("end_crystal", class_1300.<class_1511>method_5903(class_1511::new, class_1311.field_17715).method_17687(2.0F, 2.0F));
		register("tnt", class_1300.<class_1541>method_5903(class_1541::new, class_1311.field_17715).method_17687(0.98F, 0.98F));
		register("minecart", class_1300.<class_1688>method_5903((type, world) -> new class_1688(type, world) {}, class_1311.field_17715).method_17687(0.98F, 0.7F));
		register("boat", class_1300.<class_1690>method_5903(class_1690::new, class_1311.field_17715).method_17687(1.375F, 0.5625F));
		register("arrow", class_1300.<class_1667>method_5903(class_1667::new, class_1311.field_17715).method_17687(0.5F, 0.5F));
		register("pig", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.CREATURE).method_17687(0.9F, 0.9F));
		register("cow", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.CREATURE).method_17687(0.9F, 1.4F));
		register("sheep", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.CREATURE).method_17687(0.9F, 1.3F));
		register("chicken", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.CREATURE).method_17687(0.4F, 0.7F));
		register("zombie", class_1300.<class_1314>method_5903(class_1299::plainMob, class_1311.MONSTER).method_17687(0.6F, 1.95F));
	}

	@Nullable
	private final class_4049<T> factory;
	private final class_1311 spawnGroup;
	private final boolean saveable;
	private final boolean summonable;
	private final float width;
	private final float height;
	private final int maxTrackDistance;
	private final int trackTickInterval;
	@Nullable
	private String translationKey;

	public class_1299(@Nullable class_4049<T> factory, class_1311 spawnGroup, boolean saveable, boolean summonable,
			float width, float height, int maxTrackDistance, int trackTickInterval) {
		this.factory = factory;
		this.spawnGroup = spawnGroup;
		this.saveable = saveable;
		this.summonable = summonable;
		this.width = width;
		this.height = height;
		this.maxTrackDistance = maxTrackDistance;
		this.trackTickInterval = trackTickInterval;
	}

	private static <T extends class_1297> class_1299<T> register(String id, class_1300<T> builder) {
		return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", id), builder.method_5905(id));
	}

	/** Mob types whose concrete class is not part of the stand-in are created as plain path-aware mobs. */
	private static class_1314 plainMob(class_1299<class_1314> type, class_1937 world) {
		return new class_1314(type, world) {
		};
	}

	/** Creates a new entity of this type in the world, or null for types without a factory (players). */
	@Nullable
	public T create(class_1937 world) {
		return this.factory == null ? null : this.factory.create(this, world);
	}

	/** Creates an entity from saved NBT (its "id" names the type), reads the NBT, then applies the processor. */
	@Nullable
	public static class_1297 method_17842(class_2487 nbt, class_1937 world, Function<class_1297, class_1297> entityProcessor) {
		class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
		if (id == null || !class_7923.field_41177.method_10250(id)) {
			return null;
		}
		class_1297 entity = class_7923.field_41177.method_10223(id).create(world);
		if (entity == null) {
			return null;
		}
		// Entities listed under "Passengers" are not created here, whereas vanilla's loader also
		// builds and mounts them recursively and logs and skips an entity whose NBT fails to load.
		entity.readNbt(nbt);
		return entityProcessor.apply(entity);
	}

	public class_1311 getSpawnGroup() {
		return this.spawnGroup;
	}

	public boolean isSaveable() {
		return this.saveable;
	}

	public boolean isSummonable() {
		return this.summonable;
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}

	public int getMaxTrackDistance() {
		return this.maxTrackDistance;
	}

	public int getTrackTickInterval() {
		return this.trackTickInterval;
	}

	public String getTranslationKey() {
		if (this.translationKey == null) {
			class_2960 id = class_7923.field_41177.method_10221(this);
			this.translationKey = "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
		}
		return this.translationKey;
	}

	public class_2561 method_5897() {
		return class_2561.method_43471(getTranslationKey());
	}

	@Override
	public String toString() {
		return getTranslationKey();
	}

	/** Creates an entity of the given type in the given world. */
	@FunctionalInterface
	public interface class_4049<T extends class_1297> {
		T create(class_1299<T> type, class_1937 world);
	}

	/** Collects an entity type's settings. */
	public static class class_1300<T extends class_1297> {
		@Nullable
		private final class_4049<T> factory;
		private final class_1311 spawnGroup;
		private boolean saveable = true;
		private boolean summonable = true;
		private float width = 0.6F;
		private float height = 1.8F;
		private int maxTrackingRange = 5;
		private int trackingTickInterval = 3;

		private class_1300(@Nullable class_4049<T> factory, class_1311 spawnGroup) {
			this.factory = factory;
			this.spawnGroup = spawnGroup;
		}

		public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
			return new class_1300<>(factory, spawnGroup);
		}

		/** A builder without factory, for types the game creates by other means (players). */
		public static <T extends class_1297> class_1300<T> create(class_1311 spawnGroup) {
			return new class_1300<>(null, spawnGroup);
		}

		public class_1300<T> method_17687(float width, float height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public class_1300<T> method_27299(int maxTrackingRange) {
			this.maxTrackingRange = maxTrackingRange;
			return this;
		}

		public class_1300<T> method_27300(int trackingTickInterval) {
			this.trackingTickInterval = trackingTickInterval;
			return this;
		}

		public class_1300<T> method_5904() {
			this.saveable = false;
			return this;
		}

		public class_1300<T> method_5901() {
			this.summonable = false;
			return this;
		}

		public class_1299<T> method_5905(String id) {
			return new class_1299<>(this.factory, this.spawnGroup, this.saveable, this.summonable,
					this.width, this.height, this.maxTrackingRange, this.trackingTickInterval);
		}
	}
}
