// Stand-in for Minecraft's VoxelShape (net.minecraft.util.shape.VoxelShape).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** A union of axis-aligned boxes in block-local coordinates (0..1). */
public final class class_265 {
	private static final class_265 EMPTY = new class_265(List.of());
	private static final class_265 FULL_CUBE = cuboid(0, 0, 0, 1, 1, 1);

	/** Each box is {minX, minY, minZ, maxX, maxY, maxZ}. */
	private final List<double[]> boxes;

	private class_265(List<double[]> boxes) {
		this.boxes = boxes;
	}

	public static class_265 empty() {
		return EMPTY;
	}

	public static class_265 fullCube() {
		return FULL_CUBE;
	}

	public static class_265 cuboid(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		// Reversed bounds are kept as given here, while vanilla's VoxelShapes.cuboid throws
		// IllegalArgumentException when a min exceeds its max.
		return new class_265(List.of(new double[] {minX, minY, minZ, maxX, maxY, maxZ}));
	}

	public static class_265 union(class_265 first, class_265 second) {
		List<double[]> all = new ArrayList<>(first.boxes);
		all.addAll(second.boxes);
		return new class_265(List.copyOf(all));
	}

	/**
	 * Whether the boxes touching the given side (axis 0/1/2, positive or negative end) cover that whole
	 * unit face.
	 */
	boolean coversFace(int axis, boolean positive) {
		int u = axis == 0 ? 1 : 0;
		int v = axis == 2 ? 1 : 2;
		List<double[]> faces = new ArrayList<>();
		TreeSet<Double> us = new TreeSet<>(List.of(0.0, 1.0));
		TreeSet<Double> vs = new TreeSet<>(List.of(0.0, 1.0));
		for (double[] box : boxes) {
			boolean touches = positive ? box[3 + axis] >= 1.0 : box[axis] <= 0.0;
			if (!touches) continue;
			double[] rect = {clamp(box[u]), clamp(box[3 + u]), clamp(box[v]), clamp(box[3 + v])};
			faces.add(rect);
			us.add(rect[0]);
			us.add(rect[1]);
			vs.add(rect[2]);
			vs.add(rect[3]);
		}
		Double[] uArr = us.toArray(new Double[0]);
		Double[] vArr = vs.toArray(new Double[0]);
		for (int i = 0; i + 1 < uArr.length; i++) {
			double cu = (uArr[i] + uArr[i + 1]) / 2;
			for (int j = 0; j + 1 < vArr.length; j++) {
				double cv = (vArr[j] + vArr[j + 1]) / 2;
				boolean covered = false;
				for (double[] rect : faces) {
					if (cu > rect[0] && cu < rect[1] && cv > rect[2] && cv < rect[3]) {
						covered = true;
						break;
					}
				}
				if (!covered) return false;
			}
		}
		return true;
	}

	private static double clamp(double value) {
		return Math.max(0.0, Math.min(1.0, value));
	}
}
