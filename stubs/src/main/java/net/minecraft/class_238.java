// Stand-in for Minecraft's Box (net.minecraft.util.math.Box).
package net.minecraft;

/** Axis-aligned box with normalised min/max corners. */
public class class_238 {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.minX = Math.min(x1, x2);
		this.minY = Math.min(y1, y2);
		this.minZ = Math.min(z1, z2);
		this.maxX = Math.max(x1, x2);
		this.maxY = Math.max(y1, y2);
		this.maxZ = Math.max(z1, z2);
	}

	public class_238 method_1014(double value) {
		return new class_238(this.minX - value, this.minY - value, this.minZ - value, this.maxX + value, this.maxY + value, this.maxZ + value);
	}

	public boolean intersects(class_238 other) {
		return this.minX < other.maxX && this.maxX > other.minX && this.minY < other.maxY && this.maxY > other.minY
				&& this.minZ < other.maxZ && this.maxZ > other.minZ;
	}

	public boolean contains(double x, double y, double z) {
		return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY && z >= this.minZ && z < this.maxZ;
	}

	@Override
	public boolean equals(Object o) {
		// Compares with ==, so 0.0 matches -0.0 and NaN matches nothing; vanilla uses
		// Double.compare per coordinate.
		return this == o || o instanceof class_238 b && b.minX == this.minX && b.minY == this.minY && b.minZ == this.minZ
				&& b.maxX == this.maxX && b.maxY == this.maxY && b.maxZ == this.maxZ;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new double[] {this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ});
	}

	@Override
	public String toString() {
		return "AABB[" + this.minX + ", " + this.minY + ", " + this.minZ + "] -> [" + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
	}
}
