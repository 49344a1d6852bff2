// Stand-in for Minecraft's ServerWorld (net.minecraft.server.world.ServerWorld).
package net.minecraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * A world on the server: chunk manager with tickets, entities and players, saved states, structure
 * starts, seed and time.
 */
public class class_3218 extends class_1937 implements class_5281 {
	private final MinecraftServer server;
	private final long seed;
	private final List<class_3222> players = new ArrayList<>();
	private final class_26 persistentStateManager;
	private final class_5138 structureAccessor = new class_5138();
	@Nullable
	private Consumer<class_1297> entityLoadListener;

	public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, class_2874 dimension, long seed) {
		super(registryKey, dimension, server.getRegistryManager(), false, seed);
		this.server = server;
		this.seed = seed;
		this.persistentStateManager = new class_26(server.getRegistryManager());
	}

	@Override
	protected class_2802 createChunkManager() {
		return new class_3215(this);
	}

	public class_3215 method_14178() {
		return (class_3215) chunkManager;
	}

	@Override
	public class_3215 getChunkManager() {
		return method_14178();
	}

	@Override
	public MinecraftServer method_8503() {
		return server;
	}

	@Override
	public long method_8412() {
		return seed;
	}

	public class_26 method_17983() {
		return persistentStateManager;
	}

	public class_5138 method_27056() {
		return structureAccessor;
	}

	public boolean method_37116(long chunkPos) {
		return isChunkLoaded(class_1923.method_8325(chunkPos), class_1923.method_8332(chunkPos));
	}

	@Override
	protected void updateListeners(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
		method_14178().method_14128(pos);
	}

	// ---- entities and players ----

	/** Host hook: called for each entity added to this world (ServerEntityEvents.ENTITY_LOAD). */
	public void setEntityLoadListener(@Nullable Consumer<class_1297> entityLoadListener) {
		this.entityLoadListener = entityLoadListener;
	}

	/** Adds the entity unless one with its UUID is already here; players also join the player list. */
	@Override
	public boolean method_8649(class_1297 entity) {
		if (entity.method_31481() || entities.containsKey(entity.method_5667())) {
			return false;
		}
		entities.put(entity.method_5667(), entity);
		if (entity instanceof class_3222 player) {
			players.add(player);
		}
		if (entityLoadListener != null) {
			entityLoadListener.accept(entity);
		}
		return true;
	}

	/** Takes an entity (or player) out of this world, e.g. when it changes worlds. */
	public void removeEntity(class_1297 entity) {
		entities.remove(entity.method_5667(), entity);
		players.remove(entity);
	}

	@Nullable
	public class_1297 method_14190(UUID uuid) {
		class_1297 entity = entities.get(uuid);
		return entity == null || entity.method_31481() ? null : entity;
	}

	public Iterable<class_1297> method_27909() {
		return getEntities();
	}

	public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
		List<T> found = new ArrayList<>();
		for (class_1297 entity : getEntities()) {
			T cast = filter.downcast(entity);
			if (cast != null && predicate.test(cast)) {
				found.add(cast);
			}
		}
		return found;
	}

	@Override
	public List<class_3222> method_18456() {
		List<class_3222> alive = new ArrayList<>();
		for (class_3222 player : players) {
			if (!player.method_31481()) {
				alive.add(player);
			}
		}
		return alive;
	}

	// ---- time: as in vanilla, the overworld owns the clock and the other worlds read it ----

	private boolean ownsClock() {
		return method_27983().equals(class_1937.field_25179) || server.method_30002() == null;
	}

	@Override
	public long method_8510() {
		return ownsClock() ? time : server.method_30002().method_8510();
	}

	@Override
	public long method_8532() {
		return ownsClock() ? timeOfDay : server.method_30002().method_8532();
	}

	/** Sets the time of day (vanilla setTimeOfDay); a no-op on worlds that do not own the clock. */
	public void method_29199(long timeOfDay) {
		if (ownsClock()) {
			this.timeOfDay = timeOfDay;
		}
	}

	/** Sets the game time (e.g. when loading a save); a no-op on worlds that do not own the clock. */
	public void setTime(long time) {
		if (ownsClock()) {
			this.time = time;
		}
	}

	/** Advances the clock (if owned) by one tick, ticks every live entity and drops the removed ones. */
	public void tick() {
		if (ownsClock()) {
			time++;
			timeOfDay++;
		}
		for (class_1297 entity : getEntities()) {
			if (!entity.method_31481()) {
				entity.method_5773();
			}
		}
		Iterator<class_1297> iterator = entities.values().iterator();
		while (iterator.hasNext()) {
			class_1297 entity = iterator.next();
			if (entity.method_31481()) {
				iterator.remove();
				players.remove(entity);
			}
		}
	}

	/** Prints the particles as one effect line; returns how many players they were sent to. */
	public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
			double deltaX, double deltaY, double deltaZ, double speed) {
		emitEffect("particle " + particle + " x" + count + " at " + x + " " + y + " " + z);
		return method_18456().size();
	}
}
