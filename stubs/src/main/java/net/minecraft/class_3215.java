// Stand-in for Minecraft's ServerChunkManager (net.minecraft.server.world.ServerChunkManager).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import org.jetbrains.annotations.Nullable;

/**
 * Loaded chunks of a server world, with tickets and the light engine. A ticket loads the chunks in
 * its radius at once. New chunks are filled by the chunk filler (air until the host sets one).
 */
public class class_3215 extends class_2802 {
	private final class_3227 lightingProvider = new class_3227();
	private final List<Ticket<?>> tickets = new ArrayList<>();
	private final Set<class_2338> pendingUpdates = new LinkedHashSet<>();
	@Nullable
	private Consumer<class_2818> chunkFiller;
	@Nullable
	private Consumer<class_2818> loadListener;
	@Nullable
	private Consumer<class_2818> unloadListener;

	public class_3215(class_3218 world) {
		super(world);
	}

	/** Host hook: fills every newly created chunk (terrain generator). */
	public void setChunkFiller(@Nullable Consumer<class_2818> chunkFiller) {
		this.chunkFiller = chunkFiller;
	}

	/** Host hook: called after a chunk was loaded and before it was unloaded. */
	public void setChunkListeners(@Nullable Consumer<class_2818> onLoad, @Nullable Consumer<class_2818> onUnload) {
		this.loadListener = onLoad;
		this.unloadListener = onUnload;
	}

	@Override
	protected void fillNewChunk(class_2818 chunk) {
		if (chunkFiller != null) {
			chunkFiller.accept(chunk);
		}
	}

	@Override
	public void putChunk(class_2818 chunk) {
		super.putChunk(chunk);
		if (loadListener != null) {
			loadListener.accept(chunk);
		}
	}

	@Nullable
	@Override
	public class_2818 unloadChunk(int x, int z) {
		class_2818 chunk = method_21730(x, z);
		if (chunk != null && unloadListener != null) {
			unloadListener.accept(chunk);
		}
		return super.unloadChunk(x, z);
	}

	public class_3227 method_17293() {
		return lightingProvider;
	}

	/** Records a changed block for the host to send to players. */
	public void method_14128(class_2338 pos) {
		pendingUpdates.add(pos.method_10062());
	}

	/** Host hook: the block positions marked for update since the last call. */
	public Set<class_2338> drainPendingUpdates() {
		Set<class_2338> drained = new LinkedHashSet<>(pendingUpdates);
		pendingUpdates.clear();
		return drained;
	}

	public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
		tickets.add(new Ticket<>(type, pos, radius, argument));
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				getWorldChunk(pos.field_9181 + dx, pos.field_9180 + dz, true);
			}
		}
	}

	public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
		tickets.removeIf(ticket -> ticket.type == type && ticket.pos.equals(pos) && ticket.radius == radius
				&& Objects.equals(ticket.argument, argument));
	}

	/** True when a ticket keeps the chunk loaded. */
	public boolean isTicketed(int x, int z) {
		for (Ticket<?> ticket : tickets) {
			if (Math.abs(ticket.pos.field_9181 - x) <= ticket.radius && Math.abs(ticket.pos.field_9180 - z) <= ticket.radius) {
				return true;
			}
		}
		return false;
	}

	private record Ticket<T>(class_3230<T> type, class_1923 pos, int radius, T argument) {
	}
}
