// Stand-in for Minecraft's BlockPos (net.minecraft.util.math.BlockPos).
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Immutable block position with the vanilla 26/12/26-bit long packing. */
public class class_2338 extends class_2382 {
	private static final int SIZE_BITS_XZ = 26;
	private static final int SIZE_BITS_Y = 12;
	private static final long BITS_XZ = (1L << SIZE_BITS_XZ) - 1L;
	private static final long BITS_Y = (1L << SIZE_BITS_Y) - 1L;
	private static final int BIT_SHIFT_Z = SIZE_BITS_Y;
	private static final int BIT_SHIFT_X = SIZE_BITS_Y + SIZE_BITS_XZ;

	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	public static long method_10064(int x, int y, int z) {
		return ((long) x & BITS_XZ) << BIT_SHIFT_X | ((long) y & BITS_Y) | ((long) z & BITS_XZ) << BIT_SHIFT_Z;
	}

	public static int method_10061(long packed) {
		return (int) (packed << 64 - BIT_SHIFT_X - SIZE_BITS_XZ >> 64 - SIZE_BITS_XZ);
	}

	public static int method_10071(long packed) {
		return (int) (packed << 64 - SIZE_BITS_Y >> 64 - SIZE_BITS_Y);
	}

	public static int method_10083(long packed) {
		return (int) (packed << 64 - BIT_SHIFT_Z - SIZE_BITS_XZ >> 64 - SIZE_BITS_XZ);
	}

	public static class_2338 method_10092(long packed) {
		return new class_2338(method_10061(packed), method_10071(packed), method_10083(packed));
	}

	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
	}

	public long method_10063() {
		return method_10064(method_10263(), method_10264(), method_10260());
	}

	public class_2338 method_10069(int dx, int dy, int dz) {
		// A zero offset still yields a new position here, where vanilla returns this; the result
		// is equal either way.
		return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
	}

	public class_2338 method_10084() {
		return method_10086(1);
	}

	public class_2338 method_10086(int distance) {
		return method_10069(0, distance, 0);
	}

	public class_2338 method_10074() {
		return method_10087(1);
	}

	public class_2338 method_10087(int distance) {
		return method_10069(0, -distance, 0);
	}

	public class_2338 method_10093(class_2350 direction) {
		return method_10069(direction.getOffsetX(), direction.getOffsetY(), direction.getOffsetZ());
	}

	public class_2338 method_10062() {
		return this;
	}

	public class_2339 method_25503() {
		return new class_2339(method_10263(), method_10264(), method_10260());
	}

	/** Every position in the box spanned by the two corners; like vanilla, one Mutable is reused. */
	public static Iterable<class_2338> method_10097(class_2338 start, class_2338 end) {
		int minX = Math.min(start.method_10263(), end.method_10263());
		int minY = Math.min(start.method_10264(), end.method_10264());
		int minZ = Math.min(start.method_10260(), end.method_10260());
		int sizeX = Math.max(start.method_10263(), end.method_10263()) - minX + 1;
		int sizeY = Math.max(start.method_10264(), end.method_10264()) - minY + 1;
		int sizeZ = Math.max(start.method_10260(), end.method_10260()) - minZ + 1;
		long total = (long) sizeX * sizeY * sizeZ;
		return () -> new Iterator<>() {
			private final class_2339 pos = new class_2339();
			private long index;

			@Override
			public boolean hasNext() {
				return this.index < total;
			}

			@Override
			public class_2338 next() {
				if (this.index >= total) {
					throw new NoSuchElementException();
				}
				long i = this.index++;
				int dx = (int) (i % sizeX);
				long rest = i / sizeX;
				int dy = (int) (rest % sizeY);
				int dz = (int) (rest / sizeY);
				return this.pos.method_10103(minX + dx, minY + dy, minZ + dz);
			}
		};
	}

	/** Stand-in for BlockPos.Mutable (net.minecraft.util.math.BlockPos.Mutable). */
	public static class class_2339 extends class_2338 {
		public class_2339() {
			this(0, 0, 0);
		}

		public class_2339(int x, int y, int z) {
			super(x, y, z);
		}

		public class_2339 method_10103(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public class_2339 method_33098(int y) {
			this.y = y;
			return this;
		}

		@Override
		public class_2338 method_10062() {
			return new class_2338(method_10263(), method_10264(), method_10260());
		}
	}
}
