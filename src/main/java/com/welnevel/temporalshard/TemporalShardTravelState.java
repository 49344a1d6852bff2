/*
 * Persists each player's remaining shard-visit seconds as saved data on the overworld, so
 * countdowns survive restarts. TemporalShardManager starts, decrements, pins and removes entries.
 * Every method that changes the map calls method_80 afterwards, so the change reaches the saved
 * copy.
 */
package com.welnevel.temporalshard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class TemporalShardTravelState extends class_18 {
    /**
     * The saved data is stored and looked up under this name. Renaming it would orphan existing
     * saves.
     */
    private static final String DATA_NAME = "welnevel_temporal_shard_travel_v1";
    private static final class_18.class_8645<TemporalShardTravelState> TYPE =
            new class_18.class_8645<>(TemporalShardTravelState::new, TemporalShardTravelState::fromNbt, null);

    private final Map<UUID, Integer> remainingSeconds = new LinkedHashMap<>();

    /**
     * Returns the overworld's instance, created with the no-argument constructor or loaded through
     * fromNbt.
     */
    public static TemporalShardTravelState get(class_3218 overworld) {
        return overworld.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public void start(UUID playerUuid, int seconds) {
        // Clamped to at least 1, so a zero or negative request still gives a one-second countdown.
        remainingSeconds.put(playerUuid, Math.max(1, seconds));
        method_80();
    }

    public boolean contains(UUID playerUuid) {
        return remainingSeconds.containsKey(playerUuid);
    }

    public int remainingSeconds(UUID playerUuid) {
        return remainingSeconds.getOrDefault(playerUuid, 0);
    }

    public Set<UUID> activePlayers() {
        return Set.copyOf(remainingSeconds.keySet());
    }

    /**
     * A missing or zero entry returns 0 unchanged. Otherwise one less is stored and returned; 1
     * becomes 0, and that entry stays until remove is called.
     */
    public int decrementOneSecond(UUID playerUuid) {
        int current = remainingSeconds(playerUuid);
        if (current <= 0) {
            return 0;
        }

        int updated = current - 1;
        remainingSeconds.put(playerUuid, updated);
        method_80();
        return updated;
    }

    /**
     * Sets the entry to 1 so the next decrement reaches 0 again and the return is retried one
     * second later.
     */
    public void keepAtOneSecond(UUID playerUuid) {
        remainingSeconds.put(playerUuid, 1);
        method_80();
    }

    public void remove(UUID playerUuid) {
        // Marks the data only when an entry was actually removed.
        if (remainingSeconds.remove(playerUuid) != null) {
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 visits = new class_2499();
        for (Map.Entry<UUID, Integer> entry : remainingSeconds.entrySet()) {
            class_2487 visit = new class_2487();
            visit.method_25927("Player", entry.getKey());
            // Negative values are written as 0.
            visit.method_10569("RemainingSeconds", Math.max(0, entry.getValue()));
            visits.add(visit);
        }
        nbt.method_10566("Visits", visits);
        return nbt;
    }

    private static TemporalShardTravelState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        TemporalShardTravelState state = new TemporalShardTravelState();
        // 10 is the NBT compound tag type
        class_2499 visits = nbt.method_10554("Visits", 10);
        for (int index = 0; index < visits.size(); index++) {
            class_2487 visit = visits.method_10602(index);
            // Entries without a player UUID are skipped.
            if (!visit.method_25928("Player")) {
                continue;
            }

            int seconds = Math.max(0, visit.method_10550("RemainingSeconds"));
            // Zero counts are not restored, so a visit saved at 0 while its return was pending is
            // dropped on load.
            if (seconds > 0) {
                state.remainingSeconds.put(visit.method_25926("Player"), seconds);
            }
        }
        return state;
    }
}
