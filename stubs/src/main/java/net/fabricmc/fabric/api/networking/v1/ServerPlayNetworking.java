// Stand-in for Fabric API's ServerPlayNetworking (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of play networking: global receivers for client-to-server payloads, and sending
 * server-to-client payloads. The wire is a {@link Transport} the host sets with {@link #setTransport};
 * until then nothing can be sent (canSend is false and send drops the payload).
 */
public final class ServerPlayNetworking {
	private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
	private static volatile Transport transport;

	private ServerPlayNetworking() {
	}

	/**
	 * Registers the handler for one C2S payload type.
	 *
	 * @return false when a handler was already registered for that type (the old one stays)
	 * @throws IllegalArgumentException when the type is not registered in {@link PayloadTypeRegistry#playC2S()}
	 */
	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
		Objects.requireNonNull(type, "Payload type cannot be null");
		Objects.requireNonNull(handler, "Handler cannot be null");
		if (PayloadTypeRegistry.playC2S().codec(type) == null) {
			throw new IllegalArgumentException(String.format(
				"Cannot register handler as no payload type has been registered with name \"%s\" for %s", type, PayloadTypeRegistry.playC2S()));
		}
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** The payload types that have a global receiver. */
	public static Set<class_8710.class_9154<?>> getGlobalReceivers() {
		return Set.copyOf(RECEIVERS.keySet());
	}

	/** Whether the player's client can receive this payload type (it is registered and the client listens for it). */
	public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
		Transport current = transport;
		return current != null && PayloadTypeRegistry.playS2C().codec(type) != null && current.canSend(player, type);
	}

	/**
	 * Sends a payload to the player's client.
	 *
	 * @throws IllegalArgumentException when the payload type is not registered in {@link PayloadTypeRegistry#playS2C()}
	 */
	public static void send(class_3222 player, class_8710 payload) {
		Objects.requireNonNull(player, "Server player entity cannot be null");
		Objects.requireNonNull(payload, "Payload cannot be null");
		if (PayloadTypeRegistry.playS2C().codec(payload.method_56479()) == null) {
			throw new IllegalArgumentException(String.format(
				"Cannot send payload \"%s\": its type is not registered for %s", payload.method_56479(), PayloadTypeRegistry.playS2C()));
		}
		Transport current = transport;
		if (current != null) {
			current.send(player, payload);
		}
	}

	/** A sender that sends to this player's client. */
	public static PacketSender getSender(class_3222 player) {
		return payload -> send(player, payload);
	}

	/** Host hook: sets the wire to the clients (null disconnects it). */
	public static void setTransport(Transport newTransport) {
		transport = newTransport;
	}

	/**
	 * Host hook: hands a payload that the player's client sent to its global receiver.
	 *
	 * @return false when no receiver is registered for the payload's type (the payload is dropped)
	 */
	@SuppressWarnings("unchecked")
	public static boolean receive(class_3222 player, class_8710 payload) {
		PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
		if (handler == null) {
			return false;
		}
		handler.receive(payload, new ContextImpl(player));
		return true;
	}

	/** The wire from the server to the clients, provided by the host. */
	public interface Transport {
		/** Whether the player's client has a receiver for this type. */
		boolean canSend(class_3222 player, class_8710.class_9154<?> type);

		void send(class_3222 player, class_8710 payload);
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		/** Runs on the network thread in the game; use {@code context.server().execute(...)} for world access. */
		void receive(T payload, Context context);
	}

	public interface Context {
		MinecraftServer server();

		class_3222 player();
	}

	private record ContextImpl(class_3222 player) implements Context {
		@Override
		public MinecraftServer server() {
			return player.method_5682();
		}
	}
}
