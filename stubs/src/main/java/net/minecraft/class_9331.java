// Stand-in for Minecraft's ComponentType (net.minecraft.component.ComponentType).
package net.minecraft;

import com.mojang.serialization.Codec;
import org.jetbrains.annotations.Nullable;

/** A kind of item data component; registered in Registries.DATA_COMPONENT_TYPE. Persistent types have a codec. */
public interface class_9331<T> {
	static <T> class_9332<T> method_57873() {
		return new class_9332<>();
	}

	/** The codec used to save values, or null for a transient component. */
	@Nullable
	Codec<T> getCodec();

	@Nullable
	class_9139<? super class_9129, T> getPacketCodec();

	default boolean shouldSkipSerialization() {
		return getCodec() == null;
	}

	/** Builds a component type from an optional codec and packet codec. */
	class class_9332<T> {
		@Nullable
		private Codec<T> codec;
		@Nullable
		private class_9139<? super class_9129, T> packetCodec;

		public class_9332<T> method_57881(Codec<T> codec) {
			this.codec = codec;
			return this;
		}

		public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
			this.packetCodec = packetCodec;
			return this;
		}

		public class_9331<T> method_57880() {
			Codec<T> builtCodec = this.codec;
			class_9139<? super class_9129, T> builtPacketCodec = this.packetCodec;
			return new class_9331<T>() {
				@Override
				public Codec<T> getCodec() {
					return builtCodec;
				}

				@Override
				public class_9139<? super class_9129, T> getPacketCodec() {
					return builtPacketCodec;
				}

				@Override
				public String toString() {
					class_2960 id = class_7923.field_49658.method_10221(this);
					return id == null ? "<unregistered component type>" : id.toString();
				}
			};
		}
	}
}
