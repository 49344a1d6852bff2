// Stand-in for Minecraft's ChunkPos (net.minecraft.util.math.ChunkPos).
package net.minecraft;

/** Chunk column coordinates; packs into a long as x in the low and z in the high 32 bits. */
public class class_1923 {
	public final int field_9181;
	public final int field_9180;

	public class_1923(int x, int z) {
		this.field_9181 = x;
		this.field_9180 = z;
	}

	public class_1923(class_2338 pos) {
		this(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	public class_1923(long packed) {
		this(method_8325(packed), method_8332(packed));
	}

	public static long method_8331(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	public static long method_37232(class_2338 pos) {
		return method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	public static int method_8325(long packed) {
		return (int) (packed & 0xFFFFFFFFL);
	}

	public static int method_8332(long packed) {
		return (int) (packed >>> 32 & 0xFFFFFFFFL);
	}

	public long method_8324() {
		return method_8331(this.field_9181, this.field_9180);
	}

	public int method_8326() {
		return this.field_9181 << 4;
	}

	public int method_8328() {
		return this.field_9180 << 4;
	}

	public int method_8327() {
		return (this.field_9181 << 4) + 15;
	}

	public int method_8329() {
		return (this.field_9180 << 4) + 15;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_1923 c && c.field_9181 == this.field_9181 && c.field_9180 == this.field_9180;
	}

	@Override
	public int hashCode() {
		int xHash = 1664525 * this.field_9181 + 1013904223;
		int zHash = 1664525 * (this.field_9180 ^ -559038737) + 1013904223;
		return xHash ^ zHash;
	}

	@Override
	public String toString() {
		return "[" + this.field_9181 + ", " + this.field_9180 + "]";
	}
}
