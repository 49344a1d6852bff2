// Stand-in for Fabric API's PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.jetbrains.annotations.Nullable;

/**
 * Registers custom payload types (id and codec) per phase and direction. A payload must be
 * registered here before it is sent, and before a receiver for it is registered.
 */
public interface PayloadTypeRegistry<B extends class_2540> {
	/** @throws IllegalArgumentException when the id is already registered in this registry */
	<T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

	/** Host hook: the codec registered for this id, or null when the id is not registered. */
	@Nullable
	class_9139<? super B, ? extends class_8710> codec(class_8710.class_9154<?> id);

	/** Payloads the client sends to the server during play. */
	static PayloadTypeRegistry<class_9129> playC2S() {
		return PayloadTypeRegistryImpl.PLAY_C2S;
	}

	/** Payloads the server sends to the client during play. */
	static PayloadTypeRegistry<class_9129> playS2C() {
		return PayloadTypeRegistryImpl.PLAY_S2C;
	}
}
