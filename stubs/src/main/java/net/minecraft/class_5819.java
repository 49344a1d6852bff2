// Stand-in for Minecraft's Random (net.minecraft.util.math.random.Random).
package net.minecraft;

/** Seeded random; create(seed) uses the java.util.Random LCG like vanilla's CheckedRandom. */
public interface class_5819 {
	static class_5819 method_43049(long seed) {
		java.util.Random random = new java.util.Random(seed);
		return new class_5819() {
			@Override
			public int method_43048(int bound) {
				return random.nextInt(bound);
			}

			@Override
			public boolean method_43056() {
				return random.nextBoolean();
			}
		};
	}

	int method_43048(int bound);

	boolean method_43056();
}
