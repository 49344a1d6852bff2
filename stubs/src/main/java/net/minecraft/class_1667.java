// Stand-in for Minecraft's ArrowEntity (net.minecraft.entity.projectile.ArrowEntity).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * An arrow: each tick it moves along its velocity (drag 0.99, gravity 0.05), and when that step meets
 * an entity box or a solid block it calls onCollision (method_7488) with the hit. An entity hit deals
 * ceil(speed * 2) damage and removes the arrow; a block hit leaves it stuck there for 1200 ticks.
 */
public class class_1667 extends class_1676 {
	private static final double GRAVITY = 0.05;
	private boolean inGround;
	private int inGroundTime;

	public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
		super(type, world);
	}

	/**
	 * Registers no tracked data, unlike vanilla, which tracks projectile flags and pierce level.
	 */
	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	public boolean isInGround() {
		return this.inGround;
	}

	@Override
	public void method_5773() {
		super.method_5773();
		if (this.inGround) {
			if (++this.inGroundTime >= 1200) {
				method_31472();
			}
			return;
		}
		class_243 start = getPos();
		class_243 velocity = method_18798();
		class_243 end = start.add(velocity.field_1352, velocity.field_1351, velocity.field_1350);
		class_239 hit = raycastBlocks(start, end);
		if (hit != null) {
			end = hit.getPos();
		}
		class_3966 entityHit = raycastEntities(start, end);
		if (entityHit != null) {
			hit = entityHit;
		}
		if (hit != null) {
			method_7488(hit);
			if (method_31481() || this.inGround) {
				return;
			}
		}
		setPosition(end.field_1352, end.field_1351, end.field_1350);
		// Drag here is always 0.99, while vanilla uses 0.6 when the arrow is in water.
		class_243 moved = method_18798().multiply(0.99);
		setVelocity(hasNoGravity() ? moved : moved.add(0.0, -GRAVITY, 0.0));
		if (end.field_1351 < method_37908().method_31607() - 64 || this.age > 1200) {
			method_31472();
		}
	}

	/** The first block along the segment that has a collision shape (air, water and plants let it pass). */
	@Nullable
	private class_3965 raycastBlocks(class_243 start, class_243 end) {
		double length = end.distanceTo(start);
		// Samples points 0.05 apart and hits wherever a point enters a block's cell, not at the
		// exact collision shape as vanilla's raycast does.
		int steps = Math.max(1, (int) Math.ceil(length / 0.05));
		class_2338 previous = class_2338.method_49637(start.field_1352, start.field_1351, start.field_1350);
		for (int i = 1; i <= steps; i++) {
			class_243 point = start.add((end.field_1352 - start.field_1352) * i / steps, (end.field_1351 - start.field_1351) * i / steps,
					(end.field_1350 - start.field_1350) * i / steps);
			class_2338 pos = class_2338.method_49637(point.field_1352, point.field_1351, point.field_1350);
			if (pos.equals(previous)) {
				continue;
			}
			class_2680 state = method_37908().method_8320(pos);
			if (!state.method_26215() && !state.method_45474() && state.method_26220(method_37908(), pos) != class_265.empty()) {
				return new class_3965(point, enteredFace(previous, pos), pos, false);
			}
			previous = pos;
		}
		return null;
	}

	private class_2350 enteredFace(class_2338 from, class_2338 to) {
		int dx = to.method_10263() - from.method_10263();
		int dy = to.method_10264() - from.method_10264();
		int dz = to.method_10260() - from.method_10260();
		if (dy != 0) {
			return dy > 0 ? class_2350.field_11033 : class_2350.UP;
		}
		if (dx != 0) {
			return dx > 0 ? class_2350.field_11039 : class_2350.field_11034;
		}
		return dz > 0 ? class_2350.field_11043 : class_2350.field_11035;
	}

	/** The nearest hittable entity whose box (grown by 0.3) the segment crosses; the owner only after 5 ticks. */
	@Nullable
	private class_3966 raycastEntities(class_243 start, class_243 end) {
		class_3966 nearest = null;
		double best = Double.MAX_VALUE;
		for (class_1297 entity : method_37908().getEntities()) {
			if (entity == this || entity instanceof class_1542 || entity instanceof class_1676 || entity.method_7325()
					|| !entity.method_5805() || entity == method_24921() && this.age < 5) {
				continue;
			}
			double t = segmentHit(entity.method_5829().method_1014(0.3), start, end);
			if (t >= 0.0 && t < best) {
				best = t;
				nearest = new class_3966(entity, start.add((end.field_1352 - start.field_1352) * t,
						(end.field_1351 - start.field_1351) * t, (end.field_1350 - start.field_1350) * t));
			}
		}
		return nearest;
	}

	/** Slab test: the fraction (0..1) of the segment where it enters the box, or -1 when it misses. */
	private static double segmentHit(class_238 box, class_243 start, class_243 end) {
		double[] min = {box.minX, box.minY, box.minZ};
		double[] max = {box.maxX, box.maxY, box.maxZ};
		double[] from = {start.field_1352, start.field_1351, start.field_1350};
		double[] delta = {end.field_1352 - start.field_1352, end.field_1351 - start.field_1351, end.field_1350 - start.field_1350};
		double enter = 0.0;
		double exit = 1.0;
		for (int axis = 0; axis < 3; axis++) {
			if (Math.abs(delta[axis]) < 1.0E-9) {
				if (from[axis] < min[axis] || from[axis] > max[axis]) {
					return -1.0;
				}
				continue;
			}
			double t1 = (min[axis] - from[axis]) / delta[axis];
			double t2 = (max[axis] - from[axis]) / delta[axis];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
			if (enter > exit) {
				return -1.0;
			}
		}
		return enter;
	}

	@Override
	protected void onEntityHit(class_3966 entityHitResult) {
		class_1297 target = entityHitResult.method_17782();
		// No random critical bonus is added here, unlike vanilla for critical arrows.
		int damage = (int) Math.ceil(Math.max(0.0, method_18798().length() * 2.0));
		class_1297 owner = method_24921();
		boolean damaged = target.method_5643(new class_1282("arrow", this, owner != null ? owner : this), damage);
		System.out.println("arrow " + method_5628() + " hit " + class_7923.field_41177.method_10221(target.method_5864()) + " id " + target.method_5628()
				+ (damaged ? " for " + damage + " damage" : " without damage"));
		if (damaged) {
			method_31472();
		} else {
			setVelocity(method_18798().multiply(-0.1));
		}
	}

	@Override
	protected void onBlockHit(class_3965 blockHitResult) {
		class_2338 pos = blockHitResult.method_17777();
		class_243 at = blockHitResult.getPos();
		// Vanilla also steps the arrow back slightly along its motion and plays a hit sound.
		setPosition(at.field_1352, at.field_1351, at.field_1350);
		setVelocity(class_243.ZERO);
		this.inGround = true;
		System.out.println("arrow " + method_5628() + " stuck in " + class_7923.field_41175.method_10221(method_37908().method_8320(pos).method_26204())
				+ " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
	}

	@Override
	protected void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		// Vanilla also saves life, shake, pickup, damage and more here.
		nbt.method_10556("inGround", this.inGround);
	}

	@Override
	protected void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		this.inGround = nbt.method_10577("inGround");
	}
}
