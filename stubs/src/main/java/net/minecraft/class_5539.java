// Stand-in for Minecraft's HeightLimitView (net.minecraft.world.HeightLimitView).
package net.minecraft;

/** A vertical range of blocks, split in 16-high sections. */
public interface class_5539 {
	/** Number of block rows (vanilla getHeight). */
	int getHeight();

	int method_31607();

	default int method_31600() {
		return method_31607() + getHeight();
	}

	default int countVerticalSections() {
		return getHeight() >> 4;
	}

	default int getBottomSectionCoord() {
		return method_31607() >> 4;
	}

	default int method_31602(int y) {
		return (y >> 4) - getBottomSectionCoord();
	}

	default int method_31604(int index) {
		return index + getBottomSectionCoord();
	}

	default boolean isOutOfHeightLimit(int y) {
		return y < method_31607() || y >= method_31600();
	}
}
