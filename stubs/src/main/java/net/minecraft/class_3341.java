// Stand-in for Minecraft's BlockBox (net.minecraft.util.math.BlockBox).
package net.minecraft;

/** Inclusive integer box. */
public class class_3341 {
	private final int minX;
	private final int minY;
	private final int minZ;
	private final int maxX;
	private final int maxY;
	private final int maxZ;

	/**
	 * Inverted bounds are swapped silently; vanilla's constructor reports them as an error before
	 * swapping.
	 */
	public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		this.minX = Math.min(minX, maxX);
		this.minY = Math.min(minY, maxY);
		this.minZ = Math.min(minZ, maxZ);
		this.maxX = Math.max(minX, maxX);
		this.maxY = Math.max(minY, maxY);
		this.maxZ = Math.max(minZ, maxZ);
	}

	public boolean method_14662(class_2382 pos) {
		return method_47593(pos.method_10263(), pos.method_10264(), pos.method_10260());
	}

	public boolean method_47593(int x, int y, int z) {
		return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
	}

	public boolean method_14669(int minX, int minZ, int maxX, int maxZ) {
		return this.maxX >= minX && this.minX <= maxX && this.maxZ >= minZ && this.minZ <= maxZ;
	}

	public int method_35415() {
		return this.minX;
	}

	public int method_35416() {
		return this.minY;
	}

	public int method_35417() {
		return this.minZ;
	}

	public int method_35418() {
		return this.maxX;
	}

	public int method_35419() {
		return this.maxY;
	}

	public int method_35420() {
		return this.maxZ;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_3341 b && b.minX == this.minX && b.minY == this.minY && b.minZ == this.minZ
				&& b.maxX == this.maxX && b.maxY == this.maxY && b.maxZ == this.maxZ;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new int[] {this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ});
	}

	@Override
	public String toString() {
		return "BlockBox{minX=" + this.minX + ", minY=" + this.minY + ", minZ=" + this.minZ + ", maxX=" + this.maxX
				+ ", maxY=" + this.maxY + ", maxZ=" + this.maxZ + "}";
	}
}
