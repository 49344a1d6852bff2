// Stand-in for Minecraft's Vec3i (net.minecraft.util.math.Vec3i).
package net.minecraft;

/** Integer 3D vector; base of BlockPos and ChunkSectionPos. */
public class class_2382 implements Comparable<class_2382> {
	int x;
	int y;
	int z;

	public class_2382(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int method_10263() {
		return this.x;
	}

	public int method_10264() {
		return this.y;
	}

	public int method_10260() {
		return this.z;
	}

	public String method_23854() {
		return this.x + ", " + this.y + ", " + this.z;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2382 v && this.x == v.x && this.y == v.y && this.z == v.z;
	}

	@Override
	public int hashCode() {
		return (this.y + this.z * 31) * 31 + this.x;
	}

	@Override
	public int compareTo(class_2382 o) {
		if (this.y != o.y) {
			return Integer.compare(this.y, o.y);
		}
		return this.z != o.z ? Integer.compare(this.z, o.z) : Integer.compare(this.x, o.x);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
	}
}
