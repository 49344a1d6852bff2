// Stand-in for Minecraft's Entity (net.minecraft.entity.Entity).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every entity: id, UUID, type, world, position, rotation, velocity, flags kept in the
 * DataTracker, command tags, removal, and NBT save/load in the vanilla key layout.
 */
public abstract class class_1297 implements class_5568, class_1275 {
	private static final AtomicInteger CURRENT_ID = new AtomicInteger();
	private static final int SNEAKING_FLAG_INDEX = 1;
	private static final int SPRINTING_FLAG_INDEX = 3;
	private static final int SWIMMING_FLAG_INDEX = 4;
	private static final int INVISIBLE_FLAG_INDEX = 5;
	protected static final class_2940<Byte> FLAGS = class_2945.method_12791(class_1297.class, class_2943.BYTE);
	private static final class_2940<Boolean> SILENT = class_2945.method_12791(class_1297.class, class_2943.field_13323);
	private static final class_2940<Boolean> NO_GRAVITY = class_2945.method_12791(class_1297.class, class_2943.field_13323);
	protected static final class_2940<class_4050> POSE = class_2945.method_12791(class_1297.class, class_2943.ENTITY_POSE);

	private final class_1299<?> type;
	private class_1937 world;
	private final int id = CURRENT_ID.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;
	public double prevX;
	public double prevY;
	public double prevZ;
	private class_243 velocity = new class_243(0.0, 0.0, 0.0);
	private boolean onGround;
	private boolean invulnerable;
	public float fallDistance;
	public int age;
	@Nullable
	private class_5529 removalReason;
	@Nullable
	private class_2561 customName;
	private final Set<String> commandTags = new HashSet<>();
	protected final class_5819 random = class_5819.method_43049(ThreadLocalRandom.current().nextLong());
	protected final class_2945 field_6011;

	public class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
		class_2945.class_9222 builder = new class_2945.class_9222(this);
		builder.method_56912(FLAGS, (byte) 0);
		builder.method_56912(SILENT, false);
		builder.method_56912(NO_GRAVITY, false);
		builder.method_56912(POSE, class_4050.field_18076);
		this.method_5693(builder);
		this.field_6011 = builder.build();
	}

	protected abstract void method_5693(class_2945.class_9222 builder);

	protected abstract void method_5749(class_2487 nbt);

	protected abstract void method_5652(class_2487 nbt);

	// ---- identity ----

	@Override
	public int method_5628() {
		return this.id;
	}

	@Override
	public UUID method_5667() {
		return this.uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public class_1299<?> method_5864() {
		return this.type;
	}

	public class_1937 method_37908() {
		return this.world;
	}

	/** Moves the entity object into another world (callers keep the worlds' entity lists in step). */
	public void setWorld(class_1937 world) {
		this.world = world;
	}

	@Nullable
	public MinecraftServer method_5682() {
		return this.world == null ? null : this.world.method_8503();
	}

	public class_5819 method_59922() {
		return this.random;
	}

	public class_2168 method_5671() {
		return new class_2168(method_5682(), this.world instanceof class_3218 serverWorld ? serverWorld : null, this, permissionLevel(), method_5477().getString());
	}

	/** The operator level this entity's commands run with; only a player has one. */
	protected int permissionLevel() {
		return 0;
	}

	@Override
	public class_2561 method_5477() {
		return this.customName != null ? this.customName : this.type.method_5897();
	}

	@Nullable
	public class_2561 getCustomName() {
		return this.customName;
	}

	public void setCustomName(@Nullable class_2561 name) {
		this.customName = name;
	}

	// ---- position and movement ----

	public double method_23317() {
		return this.x;
	}

	public double method_23318() {
		return this.y;
	}

	public double method_23321() {
		return this.z;
	}

	public class_243 getPos() {
		return new class_243(this.x, this.y, this.z);
	}

	public void setPosition(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double method_23323(double heightScale) {
		return this.y + this.type.getHeight() * heightScale;
	}

	@Override
	public class_2338 method_24515() {
		return class_2338.method_49637(this.x, this.y, this.z);
	}

	public class_1923 method_31476() {
		return new class_1923(method_24515());
	}

	@Override
	public class_238 method_5829() {
		double halfWidth = this.type.getWidth() / 2.0;
		return new class_238(this.x - halfWidth, this.y, this.z - halfWidth,
				this.x + halfWidth, this.y + this.type.getHeight(), this.z + halfWidth);
	}

	public float method_36454() {
		return this.yaw;
	}

	/**
	 * This stub stores any value, whereas vanilla refuses a non-finite yaw or pitch and reports an
	 * error instead of storing it.
	 */
	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float method_36455() {
		return this.pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public float method_5791() {
		return 0.0F;
	}

	public void method_5847(float headYaw) {
	}

	public void method_5636(float bodyYaw) {
	}

	public void method_5808(double x, double y, double z, float yaw, float pitch) {
		setPosition(x, y, z);
		this.prevX = x;
		this.prevY = y;
		this.prevZ = z;
		this.yaw = yaw % 360.0F;
		this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch)) % 360.0F;
	}

	public class_243 method_18798() {
		return this.velocity;
	}

	public void setVelocity(class_243 velocity) {
		this.velocity = velocity;
	}

	public void method_18800(double x, double y, double z) {
		this.velocity = new class_243(x, y, z);
	}

	public boolean method_24828() {
		return this.onGround;
	}

	public void method_24830(boolean onGround) {
		this.onGround = onGround;
	}

	public double method_5858(class_1297 other) {
		double dx = this.x - other.x;
		double dy = this.y - other.y;
		double dz = this.z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	/** Moves the entity; when the world differs, it leaves its world and joins the target one. */
	public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
		// In this stub the same object changes worlds; vanilla creates a copy in the target world
		// and removes this entity with CHANGED_DIMENSION, and it handles players separately.
		if (world != this.world) {
			if (this.world instanceof class_3218 current) {
				current.removeEntity(this);
			}
			this.world = world;
			method_5808(x, y, z, yaw, pitch);
			method_5847(yaw);
			return world.method_8649(this);
		}
		method_5808(x, y, z, yaw, pitch);
		method_5847(yaw);
		return true;
	}

	/**
	 * Here the tick only records the previous position and ages the entity, whereas vanilla's
	 * Entity tick also runs base ticking such as fire, fluids, portals and void damage.
	 */
	public void method_5773() {
		this.prevX = this.x;
		this.prevY = this.y;
		this.prevZ = this.z;
		this.age++;
	}

	// ---- flags and state ----

	protected boolean getFlag(int index) {
		return (this.field_6011.method_12789(FLAGS) & 1 << index) != 0;
	}

	protected void setFlag(int index, boolean value) {
		byte flags = this.field_6011.method_12789(FLAGS);
		this.field_6011.method_12778(FLAGS, (byte) (value ? flags | 1 << index : flags & ~(1 << index)));
	}

	public boolean method_5715() {
		return getFlag(SNEAKING_FLAG_INDEX);
	}

	public void method_5660(boolean sneaking) {
		setFlag(SNEAKING_FLAG_INDEX, sneaking);
	}

	public boolean method_5624() {
		return getFlag(SPRINTING_FLAG_INDEX);
	}

	public void method_5728(boolean sprinting) {
		setFlag(SPRINTING_FLAG_INDEX, sprinting);
	}

	public boolean method_5681() {
		return getFlag(SWIMMING_FLAG_INDEX);
	}

	public void method_5796(boolean swimming) {
		setFlag(SWIMMING_FLAG_INDEX, swimming);
	}

	public boolean isInvisible() {
		return getFlag(INVISIBLE_FLAG_INDEX);
	}

	public void method_5648(boolean invisible) {
		setFlag(INVISIBLE_FLAG_INDEX, invisible);
	}

	public boolean isSilent() {
		return this.field_6011.method_12789(SILENT);
	}

	public void method_5803(boolean silent) {
		this.field_6011.method_12778(SILENT, silent);
	}

	public boolean hasNoGravity() {
		return this.field_6011.method_12789(NO_GRAVITY);
	}

	public void method_5875(boolean noGravity) {
		this.field_6011.method_12778(NO_GRAVITY, noGravity);
	}

	public class_4050 getPose() {
		return this.field_6011.method_12789(POSE);
	}

	public void method_18380(class_4050 pose) {
		this.field_6011.method_12778(POSE, pose);
	}

	public boolean method_18276() {
		return getPose() == class_4050.field_18081;
	}

	public boolean isInvulnerable() {
		return this.invulnerable;
	}

	public void method_5684(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	public boolean method_7325() {
		return false;
	}

	public boolean method_5643(class_1282 source, float amount) {
		return false;
	}

	public boolean method_5805() {
		return !method_31481();
	}

	// ---- command tags ----

	public Set<String> method_5752() {
		return this.commandTags;
	}

	public boolean method_5780(String tag) {
		return this.commandTags.size() < 1024 && this.commandTags.add(tag);
	}

	public boolean method_5738(String tag) {
		return this.commandTags.remove(tag);
	}

	// ---- removal ----

	public void method_5650(class_5529 reason) {
		setRemoved(reason);
	}

	public void method_31472() {
		method_5650(class_5529.DISCARDED);
	}

	public void setRemoved(class_5529 reason) {
		// Only the first reason is recorded; vanilla's setRemoved also dismounts the vehicle and
		// passengers and tells the world's entity tracking about the removal.
		if (this.removalReason == null) {
			this.removalReason = reason;
		}
	}

	/** Clears the removal, used when a player object moves on to another world. */
	public void unsetRemoved() {
		this.removalReason = null;
	}

	public boolean method_31481() {
		return this.removalReason != null;
	}

	@Nullable
	public class_5529 getRemovalReason() {
		return this.removalReason;
	}

	// ---- NBT ----

	/** Writes "id" and the full entity NBT; false when the entity is removed or its type is not saved. */
	public boolean method_5786(class_2487 nbt) {
		if (this.removalReason != null && !this.removalReason.shouldSave()) {
			return false;
		}
		if (!this.type.isSaveable()) {
			return false;
		}
		class_2960 id = class_7923.field_41177.method_10221(this.type);
		if (id == null) {
			return false;
		}
		nbt.method_10582("id", id.toString());
		writeNbt(nbt);
		return true;
	}

	public class_2487 writeNbt(class_2487 nbt) {
		nbt.method_10566("Pos", doubles(this.x, this.y, this.z));
		nbt.method_10566("Motion", doubles(this.velocity.field_1352, this.velocity.field_1351, this.velocity.field_1350));
		class_2499 rotation = new class_2499();
		rotation.add(class_2494.of(this.yaw));
		rotation.add(class_2494.of(this.pitch));
		nbt.method_10566("Rotation", rotation);
		nbt.method_10548("FallDistance", this.fallDistance);
		nbt.method_10556("OnGround", this.onGround);
		nbt.method_10556("Invulnerable", this.invulnerable);
		nbt.method_25927("UUID", this.uuid);
		if (this.customName != null) {
			// CustomName is written as a plain string, whereas vanilla stores the text as JSON and
			// also writes fields such as Air, Fire and Glowing that this stub leaves out.
			nbt.method_10582("CustomName", this.customName.getString());
		}
		if (isSilent()) {
			nbt.method_10556("Silent", true);
		}
		if (hasNoGravity()) {
			nbt.method_10556("NoGravity", true);
		}
		if (!this.commandTags.isEmpty()) {
			class_2499 tags = new class_2499();
			for (String tag : this.commandTags) {
				tags.add(class_2519.method_23256(tag));
			}
			nbt.method_10566("Tags", tags);
		}
		method_5652(nbt);
		return nbt;
	}

	public void readNbt(class_2487 nbt) {
		class_2499 pos = nbt.method_10554("Pos", class_2520.DOUBLE_TYPE);
		// Position and motion are read as stored, whereas vanilla clamps coordinates to the world
		// limits, sets any motion component above 10 to zero and rejects non-finite values.
		if (pos.size() == 3) {
			double px = number(pos, 0);
			double py = number(pos, 1);
			double pz = number(pos, 2);
			setPosition(px, py, pz);
			this.prevX = px;
			this.prevY = py;
			this.prevZ = pz;
		}
		class_2499 motion = nbt.method_10554("Motion", class_2520.DOUBLE_TYPE);
		if (motion.size() == 3) {
			method_18800(number(motion, 0), number(motion, 1), number(motion, 2));
		}
		class_2499 rotation = nbt.method_10554("Rotation", class_2520.FLOAT_TYPE);
		if (rotation.size() == 2) {
			this.yaw = (float) number(rotation, 0);
			this.pitch = (float) number(rotation, 1);
		}
		this.fallDistance = nbt.method_10583("FallDistance");
		this.onGround = nbt.method_10577("OnGround");
		this.invulnerable = nbt.method_10577("Invulnerable");
		if (nbt.method_25928("UUID")) {
			this.uuid = nbt.method_25926("UUID");
		}
		if (nbt.method_10573("CustomName", class_2520.STRING_TYPE)) {
			this.customName = class_2561.method_43470(nbt.method_10558("CustomName"));
		}
		method_5803(nbt.method_10577("Silent"));
		method_5875(nbt.method_10577("NoGravity"));
		if (nbt.method_10573("Tags", class_2520.LIST_TYPE)) {
			this.commandTags.clear();
			class_2499 tags = nbt.method_10554("Tags", class_2520.STRING_TYPE);
			for (int i = 0; i < Math.min(tags.size(), 1024); i++) {
				this.commandTags.add(tags.method_10608(i));
			}
		}
		method_5749(nbt);
	}

	private static class_2499 doubles(double... values) {
		class_2499 list = new class_2499();
		for (double value : values) {
			list.add(class_2489.of(value));
		}
		return list;
	}

	private static double number(class_2499 list, int index) {
		return list.get(index) instanceof class_2514 n ? n.doubleValue() : 0.0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + this.id + ", x=" + this.x + ", y=" + this.y + ", z=" + this.z + "]";
	}

	/** Why an entity was removed, and whether it is still saved and destroyed. */
	public enum class_5529 {
		KILLED(true, false),
		DISCARDED(true, false),
		UNLOADED_TO_CHUNK(false, true),
		UNLOADED_WITH_PLAYER(false, false),
		CHANGED_DIMENSION(false, false);

		private final boolean destroy;
		private final boolean save;

		class_5529(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() {
			return this.destroy;
		}

		public boolean shouldSave() {
			return this.save;
		}
	}
}
