// Stand-in for Minecraft's PacketCodecs (net.minecraft.network.codec.PacketCodecs).
package net.minecraft;

/** Basic packet codecs with vanilla wire formats. */
public final class class_9135 {
	/**
	 * Only three codecs exist here; vanilla PacketCodecs offers many more.
	 */
	public static final class_9139<class_2540, Boolean> field_48547 = class_9139.method_56438(
			(value, buf) -> buf.method_52964(value), class_2540::readBoolean);
	public static final class_9139<class_2540, Integer> field_48550 = class_9139.method_56438(
			(value, buf) -> buf.method_10804(value), class_2540::method_10816);
	public static final class_9139<class_2540, String> field_48554 = method_56364(32767);

	private class_9135() {
	}

	public static class_9139<class_2540, String> method_56364(int maxLength) {
		return class_9139.method_56438((value, buf) -> buf.method_10788(value, maxLength), buf -> buf.method_10800(maxLength));
	}
}
