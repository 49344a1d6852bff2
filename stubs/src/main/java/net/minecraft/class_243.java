// Stand-in for Minecraft's Vec3d (net.minecraft.util.math.Vec3d).
package net.minecraft;

/** Immutable double 3D vector. */
public class class_243 {
	public static final class_243 ZERO = new class_243(0.0, 0.0, 0.0);
	public final double field_1352;
	public final double field_1351;
	public final double field_1350;

	public class_243(double x, double y, double z) {
		this.field_1352 = x;
		this.field_1351 = y;
		this.field_1350 = z;
	}

	public static class_243 ofCenter(class_2382 vec) {
		return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5);
	}

	public class_243 add(double x, double y, double z) {
		return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z);
	}

	public class_243 subtract(class_243 other) {
		return add(-other.field_1352, -other.field_1351, -other.field_1350);
	}

	public class_243 multiply(double factor) {
		return new class_243(this.field_1352 * factor, this.field_1351 * factor, this.field_1350 * factor);
	}

	public double squaredDistanceTo(class_243 other) {
		double dx = other.field_1352 - this.field_1352;
		double dy = other.field_1351 - this.field_1351;
		double dz = other.field_1350 - this.field_1350;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceTo(class_243 other) {
		return Math.sqrt(squaredDistanceTo(other));
	}

	public double length() {
		return Math.sqrt(this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_243 v && Double.compare(v.field_1352, this.field_1352) == 0
				&& Double.compare(v.field_1351, this.field_1351) == 0 && Double.compare(v.field_1350, this.field_1350) == 0;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(this.field_1352);
		int result = (int) (h ^ h >>> 32);
		h = Double.doubleToLongBits(this.field_1351);
		result = 31 * result + (int) (h ^ h >>> 32);
		h = Double.doubleToLongBits(this.field_1350);
		return 31 * result + (int) (h ^ h >>> 32);
	}

	@Override
	public String toString() {
		return "(" + this.field_1352 + ", " + this.field_1351 + ", " + this.field_1350 + ")";
	}
}
