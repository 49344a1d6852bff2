// Stand-in for the integrated server's in-process connection (Minecraft's local ClientConnection pair) carrying custom payloads.
package standin;

import java.lang.reflect.RecordComponent;
import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Both directions of the play connection between the host's player and the client. A sent payload is
 * encoded with its registered codec into bytes and decoded again at once (so a codec fault shows where
 * it happens, and the payload is then dropped), one line is printed, and the decoded copy waits in the
 * receiving side's queue until {@link #flush} hands it to the receiver, as the network thread would.
 */
final class PayloadWire {
	private static final int MAX_LINE = 300;

	private final Host host;
	private final class_310 client;
	private final Deque<class_8710> toClient = new ArrayDeque<>();
	private final Deque<class_8710> toServer = new ArrayDeque<>();

	PayloadWire(Host host, class_310 client) {
		this.host = host;
		this.client = client;
	}

	void connect() {
		ServerPlayNetworking.setTransport(new ServerPlayNetworking.Transport() {
			@Override
			public boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
				return player == host.player() && ClientPlayNetworking.getGlobalReceivers().contains(type);
			}

			@Override
			public void send(class_3222 player, class_8710 payload) {
				if (player != host.player()) {
					System.out.println("[payload s2c] " + payload.method_56479().id() + " dropped: " + player.method_5477().getString() + " has no client");
					return;
				}
				class_8710 copy = transfer("s2c", payload, PayloadTypeRegistry.playS2C());
				if (copy != null) {
					toClient.add(copy);
				}
			}
		});
		ClientPlayNetworking.setTransport(new ClientPlayNetworking.Transport() {
			@Override
			public boolean canSend(class_8710.class_9154<?> type) {
				return ServerPlayNetworking.getGlobalReceivers().contains(type);
			}

			@Override
			public void send(class_8710 payload) {
				class_8710 copy = transfer("c2s", payload, PayloadTypeRegistry.playC2S());
				if (copy != null) {
					toServer.add(copy);
				}
			}
		});
	}

	void disconnect() {
		ServerPlayNetworking.setTransport(null);
		ClientPlayNetworking.setTransport(null);
		this.toClient.clear();
		this.toServer.clear();
	}

	/** Delivers the queued payloads both ways, including the ones their receivers send, until both queues are empty. */
	void flush() {
		for (int round = 0; round < 64 && (!this.toServer.isEmpty() || !this.toClient.isEmpty()); round++) {
			class_8710 payload;
			while ((payload = this.toServer.poll()) != null) {
				if (!ServerPlayNetworking.receive(this.host.player(), payload)) {
					System.out.println("[payload c2s] " + payload.method_56479().id() + " dropped: the server has no receiver");
				}
			}
			while ((payload = this.toClient.poll()) != null) {
				if (!ClientPlayNetworking.receive(this.client, payload)) {
					System.out.println("[payload s2c] " + payload.method_56479().id() + " dropped: the client has no receiver");
				}
			}
		}
	}

	/** Encodes and decodes the payload with its codec, prints the line, and returns the decoded copy (null after a codec fault). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private class_8710 transfer(String direction, class_8710 payload, PayloadTypeRegistry<class_9129> registry) {
		String id = String.valueOf(payload.method_56479().id());
		class_9139<class_9129, class_8710> codec = (class_9139) registry.codec(payload.method_56479());
		int size;
		class_8710 decoded;
		try {
			class_9129 out = new class_9129(this.host.server().getRegistryManager());
			codec.encode(out, payload);
			byte[] bytes = out.toByteArray();
			size = bytes.length;
			class_9129 in = new class_9129(bytes, this.host.server().getRegistryManager());
			decoded = codec.decode(in);
			if (in.readableBytes() > 0) {
				throw new IllegalStateException(in.readableBytes() + " bytes left unread after decoding " + size);
			}
		} catch (RuntimeException fault) {
			System.out.println("[payload " + direction + "] " + id + " codec fault, payload dropped: " + fault);
			return null;
		}
		String line = "[payload " + direction + "] " + id + " (" + size + " bytes) " + describe(decoded);
		System.out.println(line.length() > MAX_LINE ? line.substring(0, MAX_LINE - 3) + "..." : line);
		return decoded;
	}

	/** A record payload's components as name=value; otherwise its toString. */
	private static String describe(class_8710 payload) {
		if (!payload.getClass().isRecord()) {
			return String.valueOf(payload);
		}
		StringBuilder text = new StringBuilder();
		for (RecordComponent component : payload.getClass().getRecordComponents()) {
			Object value;
			try {
				component.getAccessor().setAccessible(true);
				value = component.getAccessor().invoke(payload);
			} catch (ReflectiveOperationException | RuntimeException unreadable) {
				value = "?";
			}
			String shown = String.valueOf(value);
			if (shown.length() > 60) {
				shown = shown.substring(0, 57) + "...";
			}
			text.append(text.length() == 0 ? "" : " ").append(component.getName()).append('=').append(shown);
		}
		return text.toString();
	}
}
