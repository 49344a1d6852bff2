// Stand-in for Fabric API's PayloadTypeRegistryImpl (net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** One registry of payload ids and codecs; ids are keyed by CustomPayload.Id equality (its identifier). */
final class PayloadTypeRegistryImpl<B extends class_2540> implements PayloadTypeRegistry<B> {
	/**
	 * Fabric also offers configuration-phase registries for both directions. This class keeps only
	 * the two play-phase ones, so configuration payloads cannot be registered.
	 */
	static final PayloadTypeRegistryImpl<class_9129> PLAY_C2S = new PayloadTypeRegistryImpl<>("play C2S");
	static final PayloadTypeRegistryImpl<class_9129> PLAY_S2C = new PayloadTypeRegistryImpl<>("play S2C");

	private final String name;
	private final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

	private PayloadTypeRegistryImpl(String name) {
		this.name = name;
	}

	@Override
	public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
		if (codecs.putIfAbsent(id, codec) != null) {
			throw new IllegalArgumentException(String.format("Packet type %s is already registered in %s!", id, name));
		}
		return new class_8710.class_9155<>(id, codec);
	}

	@Override
	public class_9139<? super B, ? extends class_8710> codec(class_8710.class_9154<?> id) {
		return codecs.get(id);
	}

	@Override
	public String toString() {
		return name;
	}
}
