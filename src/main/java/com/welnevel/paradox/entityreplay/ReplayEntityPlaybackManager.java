/*
 * Keeps proxy mobs in the world that act out recorded entity tracks for each echo owner, and turns
 * a proxy back into entity data when it is captured. sync is called with an echo and a recorded
 * tick, and it spawns, moves or discards proxies so that each track with a frame at that tick has
 * exactly one. Four static maps hold the shared state: owner to proxies, proxy to its track,
 * proxies counted as live, and originals captured during the owner's current visit. An entity-load
 * hook discards any tagged entity whose UUID is not in the live set.
 */
package com.welnevel.paradox.entityreplay;

import com.welnevel.mobcage.MobCageState;
import com.welnevel.paradox.TemporalParadoxState;
import com.welnevel.paradox.entity.TemporalEchoEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ReplayEntityPlaybackManager {
    /**
     * Added to every spawned proxy; the load hook and isReplayProxy look for it.
     */
    public static final String REPLAY_PROXY_TAG = "welnevel.replay_entity_proxy";

    /**
     * Per owner, maps each track's original UUID to the UUID of the proxy playing it; sync keeps
     * it matched to the tracks it wants.
     */
    private static final Map<UUID, Map<UUID, UUID>> ACTIVE_BY_OWNER = new HashMap<>();
    /**
     * Proxy UUID to its owner, original UUID, track and the tick it was last synced to; capture
     * reads this to rebuild the original mob.
     */
    private static final Map<UUID, ProxyInfo> PROXY_INFO = new HashMap<>();
    /**
     * Proxies this manager spawned and has not yet discarded; a tagged entity missing from this
     * set is discarded when it loads.
     */
    private static final Set<UUID> LIVE_PROXY_IDS = new HashSet<>();
    /**
     * Originals captured during an owner's current visit; sync skips them so a captured mob is not
     * respawned as a new proxy.
     */
    private static final Map<UUID, Set<UUID>> CAPTURED_FOR_VISIT = new HashMap<>();
    /**
     * Stops the load listener from being registered a second time.
     */
    private static boolean registered;

    private ReplayEntityPlaybackManager() { }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Fires for each entity load, including proxies added by spawnProxy, which is why that
        // method lists the UUID in LIVE_PROXY_IDS before adding the mob.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!entity.method_5752().contains(REPLAY_PROXY_TAG)) {
                return;
            }
            if (!LIVE_PROXY_IDS.contains(entity.method_5667())) {
                entity.method_31472();
            }
        });
    }

    /**
     * With a server, every tracked proxy is discarded first; with null the proxies are only
     * forgotten. The maps are cleared in both cases.
     */
    public static void clearRuntimeState(MinecraftServer server) {
        if (server != null) {
            for (Map<UUID, UUID> proxies : ACTIVE_BY_OWNER.values()) {
                for (UUID proxyUuid : proxies.values()) {
                    discardProxy(server, proxyUuid);
                }
            }
        }
        ACTIVE_BY_OWNER.clear();
        PROXY_INFO.clear();
        LIVE_PROXY_IDS.clear();
        CAPTURED_FOR_VISIT.clear();
    }

    /**
     * Starts a visit with no captured originals, so mobs captured on an earlier visit play back
     * again; a null owner is ignored.
     */
    public static void beginVisit(UUID ownerUuid) {
        if (ownerUuid != null) {
            CAPTURED_FOR_VISIT.remove(ownerUuid);
        }
    }

    /**
     * The captured set is dropped even when removeOwner returns early for a null server.
     */
    public static void endVisit(MinecraftServer server, UUID ownerUuid) {
        removeOwner(server, ownerUuid);
        CAPTURED_FOR_VISIT.remove(ownerUuid);
    }

    /**
     * Discards all of one owner's proxies and forgets the owner; a null server or owner, or an
     * owner with no proxies, does nothing.
     */
    public static void removeOwner(MinecraftServer server, UUID ownerUuid) {
        if (server == null || ownerUuid == null) {
            return;
        }
        Map<UUID, UUID> proxies = ACTIVE_BY_OWNER.remove(ownerUuid);
        if (proxies == null) {
            return;
        }
        for (UUID proxyUuid : proxies.values()) {
            discardProxy(server, proxyUuid);
        }
    }

    /**
     * True for a proxy known to this run, and also for any entity carrying the tag even if no
     * record of it exists.
     */
    public static boolean isReplayProxy(class_1297 entity) {
        return entity != null
            && (PROXY_INFO.containsKey(entity.method_5667())
            || entity.method_5752().contains(REPLAY_PROXY_TAG));
    }

    public static boolean isLiveProxyUuid(UUID uuid) {
        return uuid != null && LIVE_PROXY_IDS.contains(uuid);
    }

    /**
     * Null for null, or for an entity with no proxy record, including a tagged one this run does
     * not know.
     */
    public static UUID originalUuid(class_1297 proxy) {
        if (proxy == null) {
            return null;
        }
        ProxyInfo info = PROXY_INFO.get(proxy.method_5667());
        return info == null ? null : info.originalUuid();
    }

    public static UUID replayOwnerUuid(class_1297 proxy) {
        if (proxy == null) {
            return null;
        }
        ProxyInfo info = PROXY_INFO.get(proxy.method_5667());
        return info == null ? null : info.ownerUuid();
    }

    public static void sync(TemporalEchoEntity echo, class_3218 world, TemporalParadoxState state, int recordedTick) {
        if (echo == null || world == null || state == null) {
            return;
        }

        UUID ownerUuid = echo.getOwnerUuid();
        // Created on the owner's first sync; entries not marked wanted during this call are
        // discarded by the sweep at the end.
        Map<UUID, UUID> active = ACTIVE_BY_OWNER.computeIfAbsent(ownerUuid, ignored -> new LinkedHashMap<>());
        Set<UUID> wanted = new HashSet<>();
        // Cage state is read from the world returned by the server's method_30002, not from the
        // world passed in.
        MobCageState cageState = MobCageState.get(world.method_8503().method_30002());
        Set<UUID> captured = CAPTURED_FOR_VISIT.getOrDefault(ownerUuid, Set.of());

        for (ReplayEntityTrack track : state.replayEntityTracks()) {
            UUID originalUuid = track.originalUuid();
            // A captured or caged mob is left out of wanted, so any proxy it still has is
            // discarded in the final sweep.
            if (captured.contains(originalUuid) || cageState.removesReplayAt(originalUuid, recordedTick)) {
                continue;
            }

            ReplayEntityFrame frame = track.frameAtTick(recordedTick);
            // A track with no usable frame near this tick is not wanted either; for example,
            // frames ending at tick 150 with recordedTick 160 get the proxy discarded.
            if (frame == null) {
                continue;
            }

            wanted.add(originalUuid);
            // Reuses the proxy while its entity is present in this world and not removed;
            // otherwise a replacement is spawned.
            class_1297 proxy = resolveProxy(world, active.get(originalUuid));
            class_1308 mob;
            if (proxy instanceof class_1308 existingMob) {
                mob = existingMob;
            } else {
                class_1297 spawned = spawnProxy(world, ownerUuid, track, recordedTick);
                if (!(spawned instanceof class_1308 spawnedMob)) {
                    continue;
                }
                mob = spawnedMob;
                // put hands back the stale proxy UUID left when the old entity was gone or
                // removed; discarding it removes it from PROXY_INFO and LIVE_PROXY_IDS.
                UUID previousProxy = active.put(originalUuid, mob.method_5667());
                if (previousProxy != null) {
                    discardProxy(world.method_8503(), previousProxy);
                }
            }

            updateProxy(mob, frame);
            // Refreshing the record with the current tick lets capture choose the checkpoint that
            // matches where playback stands.
            PROXY_INFO.put(mob.method_5667(), new ProxyInfo(ownerUuid, originalUuid, track, recordedTick));
        }

        // Sweep that discards proxies for skipped, frameless or vanished tracks; iterator.remove
        // drops the entry without breaking the iteration.
        Iterator<Map.Entry<UUID, UUID>> iterator = active.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> entry = iterator.next();
            if (wanted.contains(entry.getKey())) {
                continue;
            }
            discardProxy(world.method_8503(), entry.getValue());
            iterator.remove();
        }
    }

    /**
     * Returns null when the entity is not a known proxy or no entity data can be built for it.
     */
    public static CapturedReplayEntity capture(class_1297 proxy) {
        if (proxy == null) {
            return null;
        }
        ProxyInfo info = PROXY_INFO.get(proxy.method_5667());
        if (info == null) {
            return null;
        }

        // Prefers the stored checkpoint at or before the proxy's tick and falls back to a snapshot
        // of the proxy itself.
        class_2487 entityNbt = info.track().checkpointAtOrBefore(info.recordedTick());
        if (entityNbt == null) {
            entityNbt = ReplayEntityRecorder.snapshot(proxy);
        }
        if (entityNbt == null) {
            return null;
        }
        if (proxy instanceof class_1308 mob) {
            // The proxy's current health from method_6032 overwrites the stored value, so damage
            // taken during playback stays with the captured mob.
            entityNbt.method_10548("Health", mob.method_6032());
        }
        // Restores the original UUID, so the captured mob keeps its identity rather than the
        // proxy's random one.
        entityNbt.method_25927("UUID", info.originalUuid());

        // Marked captured before the proxy goes away, so the next sync for this owner does not
        // spawn it again.
        CAPTURED_FOR_VISIT.computeIfAbsent(info.ownerUuid(), ignored -> new HashSet<>())
            .add(info.originalUuid());
        UUID proxyUuid = proxy.method_5667();
        Map<UUID, UUID> active = ACTIVE_BY_OWNER.get(info.ownerUuid());
        if (active != null) {
            active.remove(info.originalUuid());
        }
        PROXY_INFO.remove(proxyUuid);
        LIVE_PROXY_IDS.remove(proxyUuid);
        // Every map has already forgotten the proxy, so sync and discardProxy no longer refer to
        // it.
        proxy.method_31472();

        return new CapturedReplayEntity(info.originalUuid(), info.track().entityTypeId(), entityNbt, info.recordedTick());
    }

    /**
     * Null for a null UUID, for an entity not found in this world, or for one already removed.
     */
    private static class_1297 resolveProxy(class_3218 world, UUID uuid) {
        if (uuid == null) {
            return null;
        }
        class_1297 entity = world.method_14190(uuid);
        return entity == null || entity.method_31481() ? null : entity;
    }

    /**
     * Builds a mob from the latest checkpoint at or before recordedTick; returns null for no
     * checkpoint, empty data, a type that is not a class_1308, or a world that refuses it.
     */
    private static class_1297 spawnProxy(class_3218 world, UUID ownerUuid, ReplayEntityTrack track, int recordedTick) {
        class_2487 nbt = track.checkpointAtOrBefore(recordedTick);
        if (nbt == null || nbt.method_33133()) {
            return null;
        }
        // A fresh random UUID keeps the proxy from clashing with the original entity; position,
        // motion, rotation and passengers are dropped because frames place the mob.
        nbt.method_10551("UUID");
        UUID proxyUuid = UUID.randomUUID();
        nbt.method_25927("UUID", proxyUuid);
        nbt.method_10551("Pos");
        nbt.method_10551("Motion");
        nbt.method_10551("Rotation");
        nbt.method_10551("Passengers");
        class_1297 entity = class_1299.method_17842(nbt, world, loaded -> loaded);
        if (!(entity instanceof class_1308 mob)) {
            return null;
        }
        // Tagged before it enters the world so the load hook and isReplayProxy recognise it.
        mob.method_5780(REPLAY_PROXY_TAG);
        mob.method_5977(true);
        mob.method_5684(true);
        mob.method_5875(true);
        mob.method_5803(true);
        mob.method_5971();
        // Must be listed before method_8649 adds the mob, since adding fires the load hook, which
        // discards tagged entities that are not in LIVE_PROXY_IDS.
        LIVE_PROXY_IDS.add(proxyUuid);

        // The mob is placed at the frame before spawning; with no frame, no position is set here.
        ReplayEntityFrame frame = track.frameAtTick(recordedTick);
        if (frame != null) {
            updateProxy(mob, frame);
        }
        // On refusal the UUID is unlisted so no live entry is left for a mob that never entered
        // the world.
        if (!world.method_8649(mob)) {
            LIVE_PROXY_IDS.remove(proxyUuid);
            return null;
        }
        PROXY_INFO.put(mob.method_5667(), new ProxyInfo(ownerUuid, track.originalUuid(), track, recordedTick));
        return mob;
    }

    /**
     * Copies the frame onto the mob, passes the yaw again to method_5636, and passes a zero vector
     * to method_18800 so no motion carries between syncs.
     */
    private static void updateProxy(class_1308 mob, ReplayEntityFrame frame) {
        mob.method_5808(frame.x(), frame.y(), frame.z(), frame.yaw(), frame.pitch());
        mob.method_5847(frame.headYaw());
        mob.method_5636(frame.yaw());
        mob.method_24830(frame.onGround());
        mob.method_18800(0.0, 0.0, 0.0);
        // Health is kept between 0.1 and the value of method_6063; for example, a frame health of
        // 0 becomes 0.1, and 30 against a limit of 20 becomes 20.
        float health = Math.max(0.1F, Math.min(mob.method_6063(), frame.health()));
        mob.method_6033(health);
    }

    /**
     * Searches every world on the server because only the UUID is stored; the maps are cleaned
     * even when no entity is found.
     */
    private static void discardProxy(MinecraftServer server, UUID proxyUuid) {
        if (server == null || proxyUuid == null) {
            return;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 entity = world.method_14190(proxyUuid);
            if (entity != null) {
                entity.method_31472();
            }
        }
        PROXY_INFO.remove(proxyUuid);
        LIVE_PROXY_IDS.remove(proxyUuid);
    }

    /**
     * Links a proxy to its owner, the mob it stands for, its track and the tick it last showed.
     */
    private record ProxyInfo(UUID ownerUuid, UUID originalUuid, ReplayEntityTrack track, int recordedTick) { }

    /**
     * Result of capture: entity data carrying the original UUID and the proxy's health, plus the
     * type ID and recorded tick.
     */
    public record CapturedReplayEntity(UUID originalUuid, String entityTypeId, class_2487 entityNbt, int recordedTick) { }
}
