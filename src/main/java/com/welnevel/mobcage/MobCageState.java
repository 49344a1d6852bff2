/*
 * Persists, as named data on the overworld, what is known about each captured individual by
 * original UUID: suppressed individuals, those seen alive in the present, those transferred out of
 * their era, and the era (and, for PAST_10, the tick) each was extracted from. The set mutators
 * mark the data dirty only when the set actually changes, so unchanged state is not saved again.
 * Query methods turn these records into per-world and per-replay-tick decisions about whether a
 * copy should exist, by comparing TemporalEra ordinals. Extractions are only kept for eras whose
 * ordinal is below PRESENT.
 */
package com.welnevel.mobcage;

import com.welnevel.time.TemporalEra;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

/** Persistent history for individual creatures captured in mob cages. */
public final class MobCageState extends class_18 {
    /**
     * Storage key for this data; changing it would leave previously saved data unread.
     */
    private static final String DATA_NAME = "welnevel_mob_cage_v1";

    /**
     * New data is built with the no-argument constructor, and saved data is read back through
     * fromNbt.
     */
    private static final class_18.class_8645<MobCageState> TYPE = new class_18.class_8645<>(
            MobCageState::new,
            MobCageState::fromNbt,
            null);

    /**
     * Individuals whose released copies are discarded on load.
     */
    private final Set<UUID> suppressed = new LinkedHashSet<>();
    /**
     * Cached record of individuals seen alive in the overworld, excluding replay proxies.
     */
    private final Set<UUID> presentAlive = new LinkedHashSet<>();
    /**
     * Individuals taken out of their era; every recorded extraction is also added here.
     */
    private final Set<UUID> transferred = new LinkedHashSet<>();
    /**
     * Per individual, the era it was extracted from and, for PAST_10, the tick; insertion order is
     * kept when saving.
     */
    private final Map<UUID, TemporalExtraction> extractions = new LinkedHashMap<>();

    /**
     * Callers pass the overworld so every world shares one instance loaded from or created in its
     * storage.
     */
    public static MobCageState get(class_3218 overworld) {
        return overworld.method_17983().method_17924(TYPE, DATA_NAME);
    }

    public boolean isSuppressed(UUID originalUuid) {
        return originalUuid != null && suppressed.contains(originalUuid);
    }

    public boolean isPresentAlive(UUID originalUuid) {
        return originalUuid != null && presentAlive.contains(originalUuid);
    }

    public void markPresentAlive(UUID originalUuid) {
        if (originalUuid != null && presentAlive.add(originalUuid)) {
            method_80();
        }
    }

    public void markPresentDead(UUID originalUuid) {
        if (originalUuid != null && presentAlive.remove(originalUuid)) {
            method_80();
        }
    }

    public boolean isTransferred(UUID originalUuid) {
        return originalUuid != null && transferred.contains(originalUuid);
    }

    /** @return true only when the individual was not already suppressed. */
    public boolean suppress(UUID originalUuid) {
        if (originalUuid != null && suppressed.add(originalUuid)) {
            method_80();
            return true;
        }
        return false;
    }

    public void unsuppress(UUID originalUuid) {
        if (originalUuid != null && suppressed.remove(originalUuid)) {
            method_80();
        }
    }

    public void markTransferred(UUID originalUuid) {
        if (originalUuid != null && transferred.add(originalUuid)) {
            method_80();
        }
    }

    public boolean hasExtraction(UUID originalUuid) {
        return originalUuid != null && extractions.containsKey(originalUuid);
    }

    public void recordExtraction(UUID originalUuid, TemporalEra era, int nearPastTick) {
        // Eras at or after PRESENT are ignored, so only extractions from earlier eras are
        // recorded.
        if (originalUuid == null || era == null || era.ordinal() >= TemporalEra.PRESENT.ordinal()) {
            return;
        }

        TemporalExtraction previous = extractions.get(originalUuid);
        if (previous != null) {
            Optional<TemporalEra> previousEra = TemporalEra.fromCommandId(previous.eraId());
            // The earliest era wins: a stored era with a lower ordinal is never replaced by a
            // later one.
            if (previousEra.isPresent() && previousEra.get().ordinal() < era.ordinal()) {
                return;
            }
            // For the same era, only PAST_10 with a smaller tick replaces the record; a stored
            // PAST_10 at tick 500 is replaced by tick 300 but not by tick 700.
            if (previousEra.isPresent()
                    && previousEra.get() == era
                    && (era != TemporalEra.PAST_10 || previous.nearPastTick() <= nearPastTick)) {
                return;
            }
        }

        // Other eras store -1 to mean no tick, which removesReplayAt treats as always hidden.
        int recordedTick = era == TemporalEra.PAST_10 ? nearPastTick : -1;
        extractions.put(originalUuid, new TemporalExtraction(era.commandId(), recordedTick));
        transferred.add(originalUuid);
        method_80();
    }

    /**
     * Determines whether the replay snapshot for this individual should be
     * hidden at the supplied replay tick.
     */
    public boolean removesReplayAt(UUID originalUuid, int replayTick) {
        // A null UUID misses the map, and isTransferred then returns false.
        TemporalExtraction extraction = extractions.get(originalUuid);
        if (extraction == null) {
            return isTransferred(originalUuid);
        }

        Optional<TemporalEra> origin = TemporalEra.fromCommandId(extraction.eraId());
        if (origin.isEmpty()) {
            return isSuppressed(originalUuid);
        }

        // Compares the PAST_10 replay with the origin era: an origin with a lower ordinal is
        // always hidden, a higher one never.
        int comparison = Integer.compare(TemporalEra.PAST_10.ordinal(), origin.get().ordinal());
        if (comparison < 0) {
            return false;
        }
        if (comparison > 0) {
            return true;
        }
        // Same era: hidden from the recorded tick onward; with tick 500, replay tick 499 still
        // shows and 500 is hidden.
        return extraction.nearPastTick() < 0 || replayTick >= extraction.nearPastTick();
    }

    /** Returns whether a historical copy of this individual should be removed from the given world. */
    public boolean removesHistoricalEntityIn(UUID originalUuid, class_5321<class_1937> worldKey) {
        TemporalExtraction extraction = extractions.get(originalUuid);
        if (extraction == null) {
            Optional<TemporalEra> current = TemporalEra.fromWorldKey(worldKey);
            // && binds tighter than ||, so being transferred is enough on its own, while
            // suppression removes only in worlds whose era is PRESENT or later.
            return isTransferred(originalUuid)
                    || isSuppressed(originalUuid) && current.isPresent()
                    && current.get().ordinal() >= TemporalEra.PRESENT.ordinal();
        }

        Optional<TemporalEra> origin = TemporalEra.fromCommandId(extraction.eraId());
        Optional<TemporalEra> current = TemporalEra.fromWorldKey(worldKey);
        if (origin.isEmpty() || current.isEmpty()) {
            // An unknown origin era or world falls back to suppression alone.
            return isSuppressed(originalUuid);
        }
        // Removed in the origin era's world and in every world with a later era.
        return current.get().ordinal() >= origin.get().ordinal();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10566("Suppressed", writeUuidSet(suppressed));
        nbt.method_10566("PresentAlive", writeUuidSet(presentAlive));
        nbt.method_10566("Transferred", writeUuidSet(transferred));

        class_2499 extractionList = new class_2499();
        for (Map.Entry<UUID, TemporalExtraction> entry : extractions.entrySet()) {
            class_2487 value = new class_2487();
            value.method_25927("Uuid", entry.getKey());
            value.method_10582("Era", entry.getValue().eraId());
            value.method_10569("NearPastTick", entry.getValue().nearPastTick());
            extractionList.add(value);
        }
        nbt.method_10566("Extractions", extractionList);
        return nbt;
    }

    private static class_2499 writeUuidSet(Set<UUID> values) {
        class_2499 list = new class_2499();
        for (UUID uuid : values) {
            list.add(class_2519.method_23256(uuid.toString()));
        }
        return list;
    }

    /**
     * Rebuilds the state from saved data; entries that cannot be read are skipped instead of
     * failing the whole load.
     */
    private static MobCageState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        MobCageState state = new MobCageState();
        readUuidSet(nbt, "Suppressed", state.suppressed);
        readUuidSet(nbt, "PresentAlive", state.presentAlive);
        readUuidSet(nbt, "Transferred", state.transferred);

        // 10 is the compound tag type
        class_2499 extractionList = nbt.method_10554("Extractions", 10);
        for (int index = 0; index < extractionList.size(); index++) {
            class_2487 value = extractionList.method_10602(index);
            // An entry without a UUID cannot be keyed and is dropped.
            if (!value.method_25928("Uuid")) {
                continue;
            }
            String eraId = value.method_10558("Era");
            // Entries whose era id no longer resolves are dropped.
            if (TemporalEra.fromCommandId(eraId).isEmpty()) {
                continue;
            }
            UUID uuid = value.method_25926("Uuid");
            // A saved PRESENT extraction is not kept and clears the transferred flag read earlier,
            // since readUuidSet has already filled that set.
            if (TemporalEra.fromCommandId(eraId).get() == TemporalEra.PRESENT) {
                state.transferred.remove(uuid);
            } else {
                // Any other era restores the record and re-adds transferred, matching
                // recordExtraction.
                state.extractions.put(uuid, new TemporalExtraction(eraId, value.method_10550("NearPastTick")));
                state.transferred.add(uuid);
            }
        }
        return state;
    }

    private static void readUuidSet(class_2487 nbt, String key, Set<UUID> output) {
        // 8 is the string tag type
        class_2499 list = nbt.method_10554(key, 8);
        for (int index = 0; index < list.size(); index++) {
            try {
                // Strings that are not valid UUIDs are skipped by the empty catch.
                output.add(UUID.fromString(list.method_10608(index)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private record TemporalExtraction(String eraId, int nearPastTick) {
    }
}
