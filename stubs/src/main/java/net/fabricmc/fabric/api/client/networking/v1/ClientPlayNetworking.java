// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/**
 * Client side of play networking: global receivers for server-to-client payloads, and sending
 * client-to-server payloads. The wire is a {@link Transport} the host sets with {@link #setTransport};
 * until then nothing can be sent (canSend is false and send drops the payload).
 */
public final class ClientPlayNetworking {
	private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
	private static volatile Transport transport;

	private ClientPlayNetworking() {
	}

	/**
	 * Registers the handler for one S2C payload type.
	 *
	 * @return false when a handler was already registered for that type (the old one stays)
	 * @throws IllegalArgumentException when the type is not registered in {@link PayloadTypeRegistry#playS2C()}
	 */
	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
		Objects.requireNonNull(type, "Payload type cannot be null");
		Objects.requireNonNull(handler, "Handler cannot be null");
		if (PayloadTypeRegistry.playS2C().codec(type) == null) {
			throw new IllegalArgumentException(String.format(
				"Cannot register handler as no payload type has been registered with name \"%s\" for %s", type, PayloadTypeRegistry.playS2C()));
		}
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** The payload types that have a global receiver. */
	public static Set<class_8710.class_9154<?>> getGlobalReceivers() {
		return Set.copyOf(RECEIVERS.keySet());
	}

	/** Whether the server can receive this payload type (it is registered and the server listens for it). */
	public static boolean canSend(class_8710.class_9154<?> type) {
		Transport current = transport;
		return current != null && PayloadTypeRegistry.playC2S().codec(type) != null && current.canSend(type);
	}

	/**
	 * Sends a payload to the server.
	 *
	 * @throws IllegalArgumentException when the payload type is not registered in {@link PayloadTypeRegistry#playC2S()}
	 */
	public static void send(class_8710 payload) {
		Objects.requireNonNull(payload, "Payload cannot be null");
		if (PayloadTypeRegistry.playC2S().codec(payload.method_56479()) == null) {
			throw new IllegalArgumentException(String.format(
				"Cannot send payload \"%s\": its type is not registered for %s", payload.method_56479(), PayloadTypeRegistry.playC2S()));
		}
		Transport current = transport;
		if (current != null) {
			current.send(payload);
		}
	}

	/** Host hook: sets the wire to the server (null disconnects it). */
	public static void setTransport(Transport newTransport) {
		transport = newTransport;
	}

	/**
	 * Host hook: hands a payload that the server sent to its global receiver.
	 *
	 * @return false when no receiver is registered for the payload's type (the payload is dropped)
	 */
	@SuppressWarnings("unchecked")
	public static boolean receive(class_310 client, class_8710 payload) {
		PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
		if (handler == null) {
			return false;
		}
		handler.receive(payload, new ContextImpl(client, client.field_1724));
		return true;
	}

	/** The wire from the client to the server, provided by the host. */
	public interface Transport {
		/** Whether the server has a receiver for this type. */
		boolean canSend(class_8710.class_9154<?> type);

		void send(class_8710 payload);
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		/** Runs on the network thread in the game; use {@code context.client().execute(...)} for client state. */
		void receive(T payload, Context context);
	}

	public interface Context {
		class_310 client();

		class_746 player();
	}

	private record ContextImpl(class_310 client, class_746 player) implements Context {
	}
}
