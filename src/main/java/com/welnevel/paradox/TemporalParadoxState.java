/*
 * Stores the mod's time-travel state as saved world data. The `get` method returns one shared
 * instance holding world-wide settings, instability, era times, shard epochs and the set of replay
 * owners, while `getReplay` gives each player a separate instance whose save name is built from
 * the player's UUID. Mutating methods call method_80 after a change. method_75 writes every field
 * to NBT, and fromNbt rebuilds them, clamping negative counters and passing instability through
 * sanitize. Replay frames are packed into parallel arrays with string palettes, and a shared
 * recording owned by a player is moved into that player's instance when their instance is first
 * set up.
 */
package com.welnevel.paradox;

import com.welnevel.nearpast.NearPastCheckpoint;
import com.welnevel.paradox.entityreplay.ReplayEntityFrame;
import com.welnevel.paradox.entityreplay.ReplayEntityTrack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

/**
 * Persistent temporal data.
 *
 * The global instance holds world-wide settings and the list of known replay
 * owners; each player's recording lives in its own overworld PersistentState.
 */
public final class TemporalParadoxState extends class_18 {
	/**
	 * Save name of the shared instance; per-player instances use PLAYER_REPLAY_DATA_PREFIX plus
	 * the owner's UUID without hyphens, so the two kinds of instance never share a name.
	 */
	private static final String DATA_NAME = "welnevel_temporal_paradox_v1";
	private static final String PLAYER_REPLAY_DATA_PREFIX = "welnevel_temporal_replay_v2_";
	/**
	 * Key of the compound holding packed frames; fromNbt reads the per-frame "Frames" list only
	 * when this key is absent.
	 */
	private static final String COMPACT_FRAMES_KEY = "CompactFramesV1";

	/**
	 * One bit per boolean of a ReplayFrame, packed into one byte per frame; only five bits are
	 * used, so the value fits a byte. Example: sprinting and on ground gives 1 | 8 = 9.
	 */
	private static final int FRAME_FLAG_SPRINTING = 1 << 0;
	private static final int FRAME_FLAG_SNEAKING = 1 << 1;
	private static final int FRAME_FLAG_SWIMMING = 1 << 2;
	private static final int FRAME_FLAG_ON_GROUND = 1 << 3;
	private static final int FRAME_FLAG_JUMPING = 1 << 4;

	/**
	 * Passes the no-argument constructor and fromNbt to class_8645; get and getReplay both use
	 * this same TYPE, so shared and per-player instances share one save format.
	 */
	private static final class_18.class_8645<TemporalParadoxState> TYPE = new class_18.class_8645<>(
		TemporalParadoxState::new,
		TemporalParadoxState::fromNbt,
		null
	);

	/**
	 * Owner of this instance's recording; null until assignOwner or getReplay sets it, and neither
	 * replaces an owner that is already set.
	 */
	private UUID ownerUuid;
	private boolean recordingStarted;
	private boolean recordingFinished;
	/**
	 * Tick the next frame should carry: appendFrame sets it to the last frame's tick plus one, and
	 * fromNbt raises it to at least the frame count.
	 */
	private int nextReplayTick;
	private boolean previousOnGround = true;
	/**
	 * Kept finite and non-negative: every path that writes it either stores 0 or passes the value
	 * through sanitize.
	 */
	private double instability;
	/**
	 * Counts ticks toward the next decay step; it drops back by 24000 on reaching that value and
	 * is reset whenever the instability switch actually changes.
	 */
	private long presentTicks;
	private int travelsWithoutCollapse;
	private boolean instabilityMechanicsEnabled = true;
	private boolean recordingEnabled = true;
	/**
	 * Per-visit switch: beginPast10Visit and resetAfterCollapsePreservingReplay clear it, while
	 * recorded frames stay as they are.
	 */
	private boolean replayDisabledForCurrentVisit;
	/**
	 * One-way latch: once true, setInstabilityMechanicsEnabled and setRecordingEnabled ignore
	 * requests to turn anything on.
	 */
	private boolean temporalSystemsPermanentlyDisabled;
	private int temporalItemEpoch;
	/**
	 * Epoch per shard block, keyed by "dimension|packedPos" as built by temporalShardBlockKey;
	 * insertion order is kept, so saves list entries in the order they were first stored.
	 */
	private final Map<String, Integer> temporalShardBlockEpochs = new LinkedHashMap<>();

	private final Map<String, Long> eraTimes = new LinkedHashMap<>();
	/**
	 * UUIDs for which getReplay has been called on the shared instance; fromNbt also adds the
	 * saved owner.
	 */
	private final Set<UUID> knownReplayOwners = new LinkedHashSet<>();
	private boolean past10ReplayCompletedForVisit;
	/**
	 * Incremented at each new visit and after a collapse, and only reset to 0 by migration
	 * cleanup, so it tells one visit from the next.
	 */
	private long past10VisitSequence;
	/**
	 * Original block states keyed by the long from method_10063 of each altered position; only the
	 * first state stored for a position is kept.
	 */
	private final Map<Long, class_2680> replayOriginalStates = new LinkedHashMap<>();
	/**
	 * One track per replayed entity, keyed by its UUID; a track is created when the first frame
	 * for that entity arrives.
	 */
	private final Map<UUID, ReplayEntityTrack> replayEntityTracks = new LinkedHashMap<>();
	private int past10ReplayStartTick;

	/**
	 * Frames in append order; nothing here sorts them or checks that ticks increase.
	 */
	private final List<ReplayFrame> frames = new ArrayList<>();
	private final List<NearPastCheckpoint> nearPastCheckpoints = new ArrayList<>();
	private final List<ReplayAction> actions = new ArrayList<>();
	private final List<TemporalEvent> temporalEvents = new ArrayList<>();

	/**
	 * Shared instance stored under DATA_NAME in the overworld's storage; getReplay also reads it
	 * to track owners and to migrate recordings.
	 */
	public static TemporalParadoxState get(class_3218 overworld) {
		return overworld.method_17983().method_17924(TYPE, DATA_NAME);
	}

	/**
	 * Returns the recording for one notebook owner. A legacy global recording
	 * whose saved owner is this player is moved into the per-player state the
	 * first time that state is created.
	 */
	public static TemporalParadoxState getReplay(class_3218 overworld, UUID playerUuid) {
		// A UUID string is 36 characters with four hyphens; removing them leaves 32, so each
		// player gets a distinct save name.
		String replayDataName = PLAYER_REPLAY_DATA_PREFIX + playerUuid.toString().replace("-", "");
		TemporalParadoxState replayState = overworld.method_17983()
			.method_17924(TYPE, replayDataName);

		// Records each player in the shared owner set; add returns false for a UUID already there,
		// so method_80 runs only when the set grows.
		TemporalParadoxState legacyGlobal = get(overworld);
		if (legacyGlobal.knownReplayOwners.add(playerUuid)) {
			legacyGlobal.method_80();
		}

		// An instance without an owner takes this player as owner and starts recording if its own
		// recording switch is on; once the owner is set this check fails on later calls, so
		// migration is tried at most once per player instance.
		if (!replayState.hasOwner()) {
			replayState.ownerUuid = playerUuid;
			replayState.recordingStarted = replayState.recordingEnabled;

			// Migrate the former global recording only when its saved owner is this
			// player, then clear the replay data from global storage.
			if (legacyGlobal.isOwner(playerUuid) && legacyGlobal.hasReplayRecordingData()) {
				// Overwrites the recording fields, including recordingStarted set just above, with
				// the shared instance's values; ownership and settings such as instability are not
				// copied.
				replayState.copyReplayDataFrom(legacyGlobal);
				replayState.ownerUuid = playerUuid;
				// Clearing resets every field hasReplayRecordingData checks, so the same shared
				// data is not migrated again to a later caller.
				legacyGlobal.clearLegacyReplayDataAfterMigration();
			}

			replayState.method_80();
		}

		return replayState;
	}

	/**
	 * True when any recording flag is set or any replay collection has entries; temporal events
	 * and original states are not checked, so they alone never trigger migration.
	 */
	private boolean hasReplayRecordingData() {
		return recordingStarted
			|| recordingFinished
			|| !frames.isEmpty()
			|| !nearPastCheckpoints.isEmpty()
			|| !actions.isEmpty()
			|| !replayEntityTracks.isEmpty();
	}

	/**
	 * Resets only replay fields on the shared instance; owner, switches, instability, era times,
	 * shard epochs and the owner set stay.
	 */
	private void clearLegacyReplayDataAfterMigration() {
		recordingStarted = false;
		recordingFinished = false;
		nextReplayTick = 0;
		previousOnGround = true;
		replayDisabledForCurrentVisit = false;
		past10ReplayCompletedForVisit = false;
		past10VisitSequence = 0L;
		frames.clear();
		nearPastCheckpoints.clear();
		actions.clear();
		temporalEvents.clear();
		replayOriginalStates.clear();
		replayEntityTracks.clear();
		past10ReplayStartTick = 0;
		method_80();
	}

	/**
	 * Copies replay fields from source, replacing each collection's contents; addAll and putAll
	 * copy references, so element objects are shared with source, and ownerUuid and settings are
	 * left unchanged.
	 */
	private void copyReplayDataFrom(TemporalParadoxState source) {
		recordingStarted = source.recordingStarted;
		recordingFinished = source.recordingFinished;
		nextReplayTick = source.nextReplayTick;
		previousOnGround = source.previousOnGround;
		replayDisabledForCurrentVisit = source.replayDisabledForCurrentVisit;
		past10ReplayCompletedForVisit = source.past10ReplayCompletedForVisit;
		past10VisitSequence = source.past10VisitSequence;
		frames.clear();
		frames.addAll(source.frames);
		nearPastCheckpoints.clear();
		nearPastCheckpoints.addAll(source.nearPastCheckpoints);
		actions.clear();
		actions.addAll(source.actions);
		temporalEvents.clear();
		temporalEvents.addAll(source.temporalEvents);
		replayOriginalStates.clear();
		replayOriginalStates.putAll(source.replayOriginalStates);
		replayEntityTracks.clear();
		replayEntityTracks.putAll(source.replayEntityTracks);
		past10ReplayStartTick = source.past10ReplayStartTick;
	}

	public Set<UUID> knownReplayOwners() {
		// Read-only view over the live set, so owners added later show through it.
		return Collections.unmodifiableSet(knownReplayOwners);
	}

	public UUID ownerUuid() {
		return ownerUuid;
	}

	public boolean hasOwner() {
		return ownerUuid != null;
	}

	public boolean isOwner(UUID uuid) {
		return ownerUuid != null && ownerUuid.equals(uuid);
	}

	/** Assigns ownership once; an existing owner is never replaced. */
	public void assignOwner(UUID uuid) {
		if (ownerUuid != null) return;
		ownerUuid = uuid;
		// Recording starts at assignment only if the switch is on; a disabled switch leaves it
		// unstarted until setRecordingEnabled(true).
		recordingStarted = recordingEnabled;
		method_80();
	}

	public boolean recordingStarted() {
		return recordingStarted;
	}

	public boolean recordingFinished() {
		return recordingFinished;
	}

	public boolean canRecord(UUID uuid) {
		// All four must hold: switch on, caller is the owner, recording started and not finished;
		// a null UUID never matches because isOwner compares a non-null owner with it.
		return recordingEnabled && isOwner(uuid) && recordingStarted && !recordingFinished;
	}

	public boolean instabilityMechanicsEnabled() {
		return instabilityMechanicsEnabled;
	}

	public void setInstabilityMechanicsEnabled(boolean enabled) {
		// A request to enable is dropped once the permanent latch is set; a repeat of the current
		// value changes nothing, and a real change resets presentTicks so decay counting restarts
		// from zero.
		if (enabled && temporalSystemsPermanentlyDisabled) return;
		if (instabilityMechanicsEnabled == enabled) return;
		instabilityMechanicsEnabled = enabled;
		presentTicks = 0L;
		method_80();
	}

	public boolean recordingEnabled() {
		return recordingEnabled;
	}

	public boolean replayDisabledForCurrentVisit() {
		return replayDisabledForCurrentVisit;
	}

	/** Disables replay for the current PAST-10 visit only; recorded replay data remains intact. */
	public boolean disableReplayForCurrentVisit() {
		// Returns false when replay is already disabled, so callers can tell whether this call
		// made the change.
		if (replayDisabledForCurrentVisit) return false;
		replayDisabledForCurrentVisit = true;
		method_80();
		return true;
	}

	public boolean temporalSystemsPermanentlyDisabled() {
		return temporalSystemsPermanentlyDisabled;
	}

	public void disableTemporalSystemsPermanently() {
		if (temporalSystemsPermanentlyDisabled) return;

		// Once set, the enabling setters refuse to switch the systems back on.
		temporalSystemsPermanentlyDisabled = true;
		// Recording stops by clearing both the switch and recordingStarted; frames, checkpoints,
		// actions, entity tracks and travelsWithoutCollapse are kept.
		instabilityMechanicsEnabled = false;
		recordingEnabled = false;
		recordingStarted = false;
		instability = 0.0D;
		presentTicks = 0L;
		temporalEvents.clear();
		replayOriginalStates.clear();
		method_80();
	}

	public int temporalItemEpoch() {
		return temporalItemEpoch;
	}

	public int advanceTemporalItemEpoch() {
		// Saturates at Integer.MAX_VALUE instead of wrapping to a negative value; method_80 and
		// the return still happen when the cap blocks the increment.
		if (temporalItemEpoch < Integer.MAX_VALUE) temporalItemEpoch++;
		method_80();
		return temporalItemEpoch;
	}

	/**
	 * Stores the temporal item epoch of a shard block, keyed by both the
	 * dimension and the packed position.
	 */
	public void rememberTemporalShardBlock(String dimensionId, long packedPos, int epoch) {
		String key = temporalShardBlockKey(dimensionId, packedPos);
		// put returns the old boxed epoch; method_80 runs only for a new key or a changed value,
		// and the null check comes first so the comparison never unboxes null.
		Integer previous = temporalShardBlockEpochs.put(key, epoch);
		if (previous == null || previous != epoch) method_80();
	}

	public int temporalShardBlockEpoch(String dimensionId, long packedPos) {
		// Returns -1 for an unknown block; epochs loaded by fromNbt are never below 0, so -1
		// cannot match a loaded entry.
		return temporalShardBlockEpochs.getOrDefault(temporalShardBlockKey(dimensionId, packedPos), -1);
	}

	public void forgetTemporalShardBlock(String dimensionId, long packedPos) {
		if (temporalShardBlockEpochs.remove(temporalShardBlockKey(dimensionId, packedPos)) != null) method_80();
	}

	private static String temporalShardBlockKey(String dimensionId, long packedPos) {
		// Example: dimension "d" with packed position 42 gives the key "d|42".
		return dimensionId + "|" + packedPos;
	}

	/** Remembers the day-time of an era; blank ids are ignored. */
	public void rememberEraTime(String eraId, long timeOfDay) {
		if (eraId == null || eraId.isBlank()) return;
		// method_80 runs only for a new era or a changed time.
		Long previous = eraTimes.put(eraId, timeOfDay);
		if (previous == null || previous != timeOfDay) method_80();
	}

	/** Returns the stored time for an era, or null when no separate era time exists yet. */
	public Long savedEraTime(String eraId) {
		// A null id returns null without querying the map.
		return eraId == null ? null : eraTimes.get(eraId);
	}

	public void setRecordingEnabled(boolean enabled) {
		if (enabled && temporalSystemsPermanentlyDisabled) return;
		if (recordingEnabled == enabled) return;
		recordingEnabled = enabled;
		// Enabling restarts recording for an owned, unfinished recording; disabling leaves
		// recordingStarted as is, and canRecord then fails on the switch alone.
		if (enabled && ownerUuid != null && !recordingFinished) recordingStarted = true;
		method_80();
	}

	public boolean past10ReplayCompletedForVisit() {
		return past10ReplayCompletedForVisit;
	}

	/** Call when a PAST-10 return/redirection begins; allows exactly one owner replay this visit. */
	public void beginPast10Visit() {
		beginPast10Visit(0);
	}

	public void beginPast10Visit(int replayStartTick) {
		// Each visit gets a new sequence number and both per-visit flags are cleared, so one
		// replay may complete again; a negative start tick is stored as 0, e.g. -20 becomes 0.
		past10VisitSequence++;
		past10ReplayCompletedForVisit = false;
		replayDisabledForCurrentVisit = false;
		past10ReplayStartTick = Math.max(0, replayStartTick);
		method_80();
	}

	public int past10ReplayStartTick() {
		// Clamped again on read, so callers never see a negative tick.
		return Math.max(0, past10ReplayStartTick);
	}

	public long past10VisitSequence() {
		return past10VisitSequence;
	}

	/** Remembers the unaltered present-day state once per position during the current PAST-10 visit. */
	public void rememberReplayOriginalState(class_2338 pos, class_2680 originalState) {
		long key = pos.method_10063();
		// putIfAbsent keeps the first state, so later changes at the same spot keep the true
		// original and skip method_80.
		if (replayOriginalStates.putIfAbsent(key, originalState) == null) {
			method_80();
		}
	}

	/** Removes and returns an altered PAST-10 block's original present-day state. */
	public class_2680 consumeReplayOriginalState(class_2338 pos) {
		// Removing means each position's original is handed out once; a second call for the same
		// position returns null.
		class_2680 removed = replayOriginalStates.remove(pos.method_10063());
		if (removed != null) method_80();
		return removed;
	}

	public Map<Long, class_2680> replayOriginalStatesSnapshot() {
		// Returns a copy, so callers may iterate it while this map changes.
		return new LinkedHashMap<>(replayOriginalStates);
	}

	public boolean hasReplayOriginalStates() {
		return !replayOriginalStates.isEmpty();
	}

	public void clearReplayOriginalStates() {
		if (replayOriginalStates.isEmpty()) return;
		replayOriginalStates.clear();
		method_80();
	}

	public void completePast10ReplayVisit() {
		// Only the first call in a visit sets the flag; beginPast10Visit and
		// resetAfterCollapsePreservingReplay clear it.
		if (past10ReplayCompletedForVisit) return;
		past10ReplayCompletedForVisit = true;
		method_80();
	}

	public int nextReplayTick() {
		return nextReplayTick;
	}

	public boolean previousOnGround() {
		return previousOnGround;
	}

	public void appendFrame(ReplayFrame frame) {
		frames.add(frame);
		// Example: a frame at tick 41 sets nextReplayTick to 42, and previousOnGround follows the
		// latest frame's ground flag.
		nextReplayTick = frame.tick() + 1;
		previousOnGround = frame.onGround();
		method_80();
	}

	public void appendAction(ReplayAction action) {
		actions.add(action);
		method_80();
	}

	public void finishRecording() {
		if (recordingFinished) return;
		recordingFinished = true;
		method_80();
	}

	public List<ReplayFrame> frames() {
		return Collections.unmodifiableList(frames);
	}

	public List<NearPastCheckpoint> nearPastCheckpoints() {
		return Collections.unmodifiableList(nearPastCheckpoints);
	}

	public boolean addNearPastCheckpoint(int tick) {
		// Negative ticks are stored as 0, and a tick already present makes this return false
		// without adding; the list is re-sorted so checkpoints stay in tick order.
		int safeTick = Math.max(0, tick);
		for (NearPastCheckpoint checkpoint : nearPastCheckpoints) {
			if (checkpoint.tick() == safeTick) return false;
		}
		nearPastCheckpoints.add(new NearPastCheckpoint(safeTick, NearPastCheckpoint.defaultName(safeTick)));
		nearPastCheckpoints.sort(Comparator.comparingInt(NearPastCheckpoint::tick));
		method_80();
		return true;
	}

	public boolean renameNearPastCheckpoint(int tick, String name) {
		// Matches the exact tick with no clamping, so a negative tick finds nothing; only the
		// first match is renamed, and add and fromNbt keep ticks unique anyway.
		for (int index = 0; index < nearPastCheckpoints.size(); index++) {
			NearPastCheckpoint checkpoint = nearPastCheckpoints.get(index);
			if (checkpoint.tick() != tick) continue;
			nearPastCheckpoints.set(index, checkpoint.withName(name));
			method_80();
			return true;
		}
		return false;
	}

	public boolean removeNearPastCheckpoint(int tick) {
		// removeIf drops every checkpoint with that tick and reports whether any was removed.
		boolean removed = nearPastCheckpoints.removeIf(checkpoint -> checkpoint.tick() == tick);
		if (removed) method_80();
		return removed;
	}

	/** True when the tick lies within 6000 ticks of any checkpoint. */
	public boolean shouldPersistNearPastVisual(int tick) {
		for (NearPastCheckpoint checkpoint : nearPastCheckpoints) {
			// The subtraction is done in long, so extreme ticks cannot overflow int. Example: a
			// checkpoint at 10000 covers ticks 4000 to 16000, while 3999 returns false.
			if (Math.abs((long) tick - checkpoint.tick()) <= 6000L) return true;
		}
		return false;
	}

	public List<ReplayAction> actions() {
		return Collections.unmodifiableList(actions);
	}

	public void appendReplayEntityFrame(UUID entityUuid, String entityTypeId, ReplayEntityFrame frame) {
		// A null UUID or frame is ignored; the first frame for an entity creates its track with
		// the given type id, and later calls ignore the type id.
		if (entityUuid == null || frame == null) return;
		replayEntityTracks.computeIfAbsent(entityUuid, ignored -> new ReplayEntityTrack(entityUuid, entityTypeId))
			.appendFrame(frame);
		method_80();
	}

	public void addReplayEntityCheckpoint(UUID entityUuid, int tick, class_2487 entityNbt) {
		ReplayEntityTrack track = replayEntityTracks.get(entityUuid);
		// Checkpoints go only into an existing track, so a frame must be appended for the entity
		// first; otherwise the call is ignored.
		if (track == null || entityNbt == null) return;
		track.addCheckpoint(tick, entityNbt);
		method_80();
	}

	public ReplayEntityTrack replayEntityTrack(UUID entityUuid) {
		// Returns null when the entity has no track.
		return replayEntityTracks.get(entityUuid);
	}

	public Collection<ReplayEntityTrack> replayEntityTracks() {
		return Collections.unmodifiableCollection(replayEntityTracks.values());
	}

	public List<TemporalEvent> temporalEvents() {
		return Collections.unmodifiableList(temporalEvents);
	}

	/**
	 * Forgets unresolved temporal markers without touching Paradox progress,
	 * checkpoints or replay.
	 */
	public void clearTemporalEvents() {
		if (temporalEvents.isEmpty()) return;
		temporalEvents.clear();
		method_80();
	}

	public void addTemporalEvent(TemporalEvent event) {
		temporalEvents.add(event);
		method_80();
	}

	/** Returns the newest undetected marker at the given position, or null. */
	public TemporalEvent latestUndetectedTemporalEvent(class_2338 pos) {
		// Scans from the end, so the most recently appended matching event is returned.
		for (int index = temporalEvents.size() - 1; index >= 0; index--) {
			TemporalEvent event = temporalEvents.get(index);
			if (!event.detected() && event.pos().equals(pos)) return event;
		}
		return null;
	}

	/** Replaces a marker in place, or appends the replacement when the old one is absent. */
	public void replaceTemporalEvent(TemporalEvent previous, TemporalEvent replacement) {
		// indexOf uses equals, so an equal but distinct object also counts as a match.
		int index = temporalEvents.indexOf(previous);
		if (index < 0) {
			temporalEvents.add(replacement);
		} else {
			temporalEvents.set(index, replacement);
		}
		method_80();
	}

	public void removeTemporalEvent(TemporalEvent event) {
		if (temporalEvents.remove(event)) method_80();
	}

	public void markTemporalEventDetected(TemporalEvent event) {
		// The event object is changed in place; method_80 runs even if the event is not in this
		// state's list.
		event.markDetected();
		method_80();
	}

	public double instability() {
		return instability;
	}

	public void setInstability(double value) {
		// NaN, infinite and negative values are stored as 0.
		instability = sanitize(value);
		method_80();
	}

	public void increaseInstability(double amount) {
		// Negative amounts are clamped to 0, so this never lowers instability.
		setInstability(instability + Math.max(0.0D, amount));
	}

	public long presentTicks() {
		return presentTicks;
	}

	public int travelsWithoutCollapse() {
		return travelsWithoutCollapse;
	}

	public int incrementTravelsWithoutCollapse() {
		// No upper bound is applied to this counter.
		travelsWithoutCollapse++;
		method_80();
		return travelsWithoutCollapse;
	}

	public void resetTravelsWithoutCollapse() {
		if (travelsWithoutCollapse == 0) return;
		travelsWithoutCollapse = 0;
		method_80();
	}

	/**
	 * Advances the present tick counter; every 24000 ticks instability decays by 10%.
	 *
	 * @return true if the decay lowered the instability.
	 */
	public boolean addPresentTickAndApplyDecay() {
		// Example: at 23999 this tick reaches 24000, which is cut back to 0 and applies one decay
		// step, so 50.0 becomes 45.0 and the call returns true; at 0.0 the decay leaves 0 and
		// returns false.
		presentTicks++;
		boolean decreased = false;

		if (presentTicks >= 24_000L) {
			presentTicks -= 24_000L;
			double previous = instability;
			instability = sanitize(instability * 0.90D);
			decreased = instability < previous;
		}

		// Runs on every call, not only when decay happens, because presentTicks changes each time.
		method_80();
		return decreased;
	}

	public void resetPresentTicks() {
		if (presentTicks == 0L) return;
		presentTicks = 0L;
		method_80();
	}

	/**
	 * Clears active collapse risk, temporal markers and the current visit marker,
	 * but preserves frames, checkpoints, actions and entity tracks.
	 */
	public void resetAfterCollapsePreservingReplay() {
		// Bumping past10VisitSequence makes the collapse start a new visit, as beginPast10Visit
		// does, while travelsWithoutCollapse returns to 0.
		instability = 0.0D;
		presentTicks = 0L;
		travelsWithoutCollapse = 0;
		temporalEvents.clear();
		replayOriginalStates.clear();
		past10ReplayCompletedForVisit = false;
		replayDisabledForCurrentVisit = false;
		past10ReplayStartTick = 0;
		past10VisitSequence++;
		method_80();
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
		// The owner key is written only when an owner is set; fromNbt checks for the key before
		// reading, so an ownerless save stays ownerless.
		if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
		nbt.method_10556("RecordingStarted", recordingStarted);
		nbt.method_10556("RecordingFinished", recordingFinished);
		nbt.method_10569("NextReplayTick", nextReplayTick);
		nbt.method_10556("PreviousOnGround", previousOnGround);
		nbt.method_10549("Instability", instability);
		nbt.method_10544("PresentTicks", presentTicks);
		nbt.method_10569("TravelsWithoutCollapse", travelsWithoutCollapse);
		nbt.method_10556("InstabilityMechanicsEnabled", instabilityMechanicsEnabled);
		nbt.method_10556("RecordingEnabled", recordingEnabled);
		nbt.method_10556("ReplayDisabledForCurrentVisit", replayDisabledForCurrentVisit);
		nbt.method_10556("TemporalSystemsPermanentlyDisabled", temporalSystemsPermanentlyDisabled);
		nbt.method_10569("TemporalItemEpoch", temporalItemEpoch);
		// Maps are saved as lists of small compounds in insertion order, which fromNbt reads back
		// into the same LinkedHashMap order.
		class_2499 shardBlockEpochList = new class_2499();
		for (Map.Entry<String, Integer> entry : temporalShardBlockEpochs.entrySet()) {
			class_2487 blockEpochNbt = new class_2487();
			blockEpochNbt.method_10582("Key", entry.getKey());
			blockEpochNbt.method_10569("Epoch", entry.getValue());
			shardBlockEpochList.add(blockEpochNbt);
		}
		nbt.method_10566("TemporalShardBlockEpochs", shardBlockEpochList);
		class_2499 replayOwnerList = new class_2499();
		for (UUID replayOwner : knownReplayOwners) {
			replayOwnerList.add(class_2519.method_23256(replayOwner.toString()));
		}
		nbt.method_10566("KnownReplayOwners", replayOwnerList);
		class_2499 eraTimeList = new class_2499();
		for (Map.Entry<String, Long> entry : eraTimes.entrySet()) {
			class_2487 eraTimeNbt = new class_2487();
			eraTimeNbt.method_10582("Era", entry.getKey());
			eraTimeNbt.method_10544("TimeOfDay", entry.getValue());
			eraTimeList.add(eraTimeNbt);
		}
		nbt.method_10566("EraTimes", eraTimeList);
		nbt.method_10556("Past10ReplayCompletedForVisit", past10ReplayCompletedForVisit);
		nbt.method_10544("Past10VisitSequence", past10VisitSequence);
		nbt.method_10569("Past10ReplayStartTick", past10ReplayStartTick);
		class_2499 replayOriginalList = new class_2499();
		for (Map.Entry<Long, class_2680> entry : replayOriginalStates.entrySet()) {
			class_2487 blockNbt = new class_2487();
			blockNbt.method_10544("Pos", entry.getKey());
			blockNbt.method_10566("State", class_2512.method_10686(entry.getValue()));
			replayOriginalList.add(blockNbt);
		}
		nbt.method_10566("ReplayOriginalStates", replayOriginalList);
		class_2499 checkpointList = new class_2499();
		for (NearPastCheckpoint checkpoint : nearPastCheckpoints) {
			class_2487 checkpointNbt = new class_2487();
			checkpointNbt.method_10569("Tick", checkpoint.tick());
			checkpointNbt.method_10582("Name", checkpoint.name());
			checkpointList.add(checkpointNbt);
		}
		nbt.method_10566("NearPastCheckpoints", checkpointList);
		// Frames are stored in parallel packed arrays rather than one small NBT
		// compound per sample.
		nbt.method_10566(COMPACT_FRAMES_KEY, writeCompactFrames());
		class_2499 replayEntityTrackList = new class_2499();
		for (ReplayEntityTrack track : replayEntityTracks.values()) {
			// Empty tracks are skipped here and again on load.
			if (!track.isEmpty()) replayEntityTrackList.add(track.toNbt());
		}
		nbt.method_10566("ReplayEntityTracks", replayEntityTrackList);
		class_2499 actionList = new class_2499();
		for (ReplayAction action : actions) {
			actionList.add(action.toNbt());
		}
		nbt.method_10566("Actions", actionList);
		class_2499 eventList = new class_2499();
		for (TemporalEvent event : temporalEvents) {
			eventList.add(event.toNbt());
		}
		nbt.method_10566("TemporalEvents", eventList);
		nbt.method_10569("FormatVersion", 10);
		return nbt;
	}

	/**
	 * Each frame field goes into its own array at the same index, so frame i is rebuilt from
	 * element i of every array. World and item ids are replaced by palette indexes: ids A, B, A
	 * become indexes 0, 1, 0 with palette [A, B].
	 */
	private class_2487 writeCompactFrames() {
		class_2487 compact = new class_2487();
		int frameCount = frames.size();
		compact.method_10569("Count", frameCount);
		int[] ticks = new int[frameCount];
		int[] worldIndexes = new int[frameCount];
		long[] xBits = new long[frameCount];
		long[] yBits = new long[frameCount];
		long[] zBits = new long[frameCount];
		int[] yawBits = new int[frameCount];
		int[] pitchBits = new int[frameCount];
		byte[] flags = new byte[frameCount];
		int[] hurtTimes = new int[frameCount];
		int[] itemIndexes = new int[frameCount];
		int[] heldCounts = new int[frameCount];
		Map<String, Integer> worldPaletteIndexes = new LinkedHashMap<>();
		Map<String, Integer> itemPaletteIndexes = new LinkedHashMap<>();
		for (int index = 0; index < frameCount; index++) {
			ReplayFrame frame = frames.get(index);
			ticks[index] = frame.tick();
			worldIndexes[index] = paletteIndex(worldPaletteIndexes, frame.worldId());
			// Raw bit copies return each double and float exactly, including NaN and signed zero.
			xBits[index] = Double.doubleToRawLongBits(frame.x());
			yBits[index] = Double.doubleToRawLongBits(frame.y());
			zBits[index] = Double.doubleToRawLongBits(frame.z());
			yawBits[index] = Float.floatToRawIntBits(frame.yaw());
			pitchBits[index] = Float.floatToRawIntBits(frame.pitch());
			int frameFlags = 0;
			if (frame.sprinting()) frameFlags |= FRAME_FLAG_SPRINTING;
			if (frame.sneaking()) frameFlags |= FRAME_FLAG_SNEAKING;
			if (frame.swimming()) frameFlags |= FRAME_FLAG_SWIMMING;
			if (frame.onGround()) frameFlags |= FRAME_FLAG_ON_GROUND;
			if (frame.jumping()) frameFlags |= FRAME_FLAG_JUMPING;
			flags[index] = (byte) frameFlags;
			// Negative hurt times and held item counts are saved as 0.
			hurtTimes[index] = Math.max(0, frame.hurtTime());
			itemIndexes[index] = paletteIndex(itemPaletteIndexes, frame.heldItemId());
			heldCounts[index] = Math.max(0, frame.heldItemCount());
		}
		compact.method_10539("Ticks", ticks);
		compact.method_10539("WorldIndexes", worldIndexes);
		compact.method_10564("X", xBits);
		compact.method_10564("Y", yBits);
		compact.method_10564("Z", zBits);
		compact.method_10539("Yaw", yawBits);
		compact.method_10539("Pitch", pitchBits);
		compact.method_10570("Flags", flags);
		compact.method_10539("HurtTimes", hurtTimes);
		compact.method_10539("ItemIndexes", itemIndexes);
		compact.method_10539("HeldCounts", heldCounts);
		compact.method_10566("WorldPalette", writeStringPalette(worldPaletteIndexes));
		compact.method_10566("ItemPalette", writeStringPalette(itemPaletteIndexes));
		return compact;
	}

	private void readCompactFrames(class_2487 compact) {
		// A negative Count is treated as 0.
		int declaredCount = Math.max(0, compact.method_10550("Count"));
		int[] ticks = compact.method_10561("Ticks");
		int[] worldIndexes = compact.method_10561("WorldIndexes");
		long[] xBits = compact.method_10565("X");
		long[] yBits = compact.method_10565("Y");
		long[] zBits = compact.method_10565("Z");
		int[] yawBits = compact.method_10561("Yaw");
		int[] pitchBits = compact.method_10561("Pitch");
		byte[] flags = compact.method_10547("Flags");
		int[] hurtTimes = compact.method_10561("HurtTimes");
		int[] itemIndexes = compact.method_10561("ItemIndexes");
		int[] heldCounts = compact.method_10561("HeldCounts");
		class_2499 worldPalette = compact.method_10554("WorldPalette", 8);
		class_2499 itemPalette = compact.method_10554("ItemPalette", 8);
		// Takes the smallest of Count and all eleven array lengths, so a short array cannot cause
		// an out-of-range read; e.g. Count 5 with a 3-element Flags array loads 3 frames.
		int frameCount = minimumLength(declaredCount, ticks.length, worldIndexes.length, xBits.length,
			yBits.length, zBits.length, yawBits.length, pitchBits.length, flags.length,
			hurtTimes.length, itemIndexes.length, heldCounts.length);
		for (int index = 0; index < frameCount; index++) {
			// The unsigned conversion keeps the byte's bits as 0 to 255, so each mask tests the
			// intended bit.
			int frameFlags = Byte.toUnsignedInt(flags[index]);
			frames.add(new ReplayFrame(
				ticks[index],
				paletteValue(worldPalette, worldIndexes[index]),
				Double.longBitsToDouble(xBits[index]),
				Double.longBitsToDouble(yBits[index]),
				Double.longBitsToDouble(zBits[index]),
				Float.intBitsToFloat(yawBits[index]),
				Float.intBitsToFloat(pitchBits[index]),
				(frameFlags & FRAME_FLAG_SPRINTING) != 0,
				(frameFlags & FRAME_FLAG_SNEAKING) != 0,
				(frameFlags & FRAME_FLAG_SWIMMING) != 0,
				(frameFlags & FRAME_FLAG_ON_GROUND) != 0,
				(frameFlags & FRAME_FLAG_JUMPING) != 0,
				Math.max(0, hurtTimes[index]),
				paletteValue(itemPalette, itemIndexes[index]),
				Math.max(0, heldCounts[index])));
		}
	}

	private static int paletteIndex(Map<String, Integer> indexes, String value) {
		// A null id is stored as the empty string, so it loads back as "" rather than null.
		String safeValue = value == null ? "" : value;
		Integer existing = indexes.get(safeValue);
		if (existing != null) return existing;
		// New values take the next index, equal to the current size, so indexes run densely from 0
		// in first-seen order, the same order writeStringPalette emits.
		int index = indexes.size();
		indexes.put(safeValue, index);
		return index;
	}

	private static class_2499 writeStringPalette(Map<String, Integer> indexes) {
		class_2499 palette = new class_2499();
		for (String value : indexes.keySet()) palette.add(class_2519.method_23256(value));
		return palette;
	}

	private static String paletteValue(class_2499 palette, int index) {
		// An index outside the palette yields "" instead of throwing.
		return index >= 0 && index < palette.size() ? palette.method_10608(index) : "";
	}

	private static int minimumLength(int declaredCount, int... lengths) {
		int result = declaredCount;
		for (int length : lengths) result = Math.min(result, length);
		// With no lengths this returns the declared count; the final max keeps the result
		// non-negative.
		return Math.max(0, result);
	}

	private static TemporalParadoxState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
		TemporalParadoxState state = new TemporalParadoxState();
		// Counters are clamped to at least 0 and instability passes through sanitize, so negative
		// or non-finite saved values never reach the fields.
		if (nbt.method_25928("Owner")) state.ownerUuid = nbt.method_25926("Owner");
		state.recordingStarted = nbt.method_10577("RecordingStarted");
		state.recordingFinished = nbt.method_10577("RecordingFinished");
		state.nextReplayTick = Math.max(0, nbt.method_10550("NextReplayTick"));
		state.previousOnGround = nbt.method_10577("PreviousOnGround");
		state.instability = sanitize(nbt.method_10574("Instability"));
		state.presentTicks = Math.max(0L, nbt.method_10537("PresentTicks"));
		state.travelsWithoutCollapse = Math.max(0, nbt.method_10550("TravelsWithoutCollapse"));
		// Without a stored key the switch reads as enabled, and only a saved false turns it off;
		// RecordingEnabled on the next line follows the same rule.
		state.instabilityMechanicsEnabled = !nbt.method_10573("InstabilityMechanicsEnabled", 1)
			|| nbt.method_10577("InstabilityMechanicsEnabled");
		state.recordingEnabled = !nbt.method_10573("RecordingEnabled", 1) || nbt.method_10577("RecordingEnabled");
		state.replayDisabledForCurrentVisit = nbt.method_10577("ReplayDisabledForCurrentVisit");
		state.temporalSystemsPermanentlyDisabled = nbt.method_10573("TemporalSystemsPermanentlyDisabled", 1)
			? nbt.method_10577("TemporalSystemsPermanentlyDisabled")
			: !state.instabilityMechanicsEnabled;
		if (state.temporalSystemsPermanentlyDisabled) {
			// Without a stored flag, disabled instability mechanics count as a
			// permanent disable; either way every switch is forced off.
			state.instabilityMechanicsEnabled = false;
			state.recordingEnabled = false;
			state.recordingStarted = false;
			state.instability = 0.0D;
		}
		state.temporalItemEpoch = Math.max(0, nbt.method_10550("TemporalItemEpoch"));
		class_2499 shardBlockEpochList = nbt.method_10554("TemporalShardBlockEpochs", 10);
		for (int index = 0; index < shardBlockEpochList.size(); index++) {
			class_2487 blockEpochNbt = shardBlockEpochList.method_10602(index);
			String key = blockEpochNbt.method_10558("Key");
			// Blank keys are dropped and negative epochs are raised to 0.
			if (!key.isBlank()) state.temporalShardBlockEpochs.put(key, Math.max(0, blockEpochNbt.method_10550("Epoch")));
		}
		class_2499 replayOwnerList = nbt.method_10554("KnownReplayOwners", 8);
		for (int index = 0; index < replayOwnerList.size(); index++) {
			try {
				state.knownReplayOwners.add(UUID.fromString(replayOwnerList.method_10608(index)));
			} catch (IllegalArgumentException ignored) {
				// Corrupt entries are skipped; valid owners remain usable.
			}
		}
		// The saved owner is always added to the owner set, even if the saved list left it out.
		if (state.ownerUuid != null) state.knownReplayOwners.add(state.ownerUuid);
		class_2499 eraTimeList = nbt.method_10554("EraTimes", 10);
		for (int index = 0; index < eraTimeList.size(); index++) {
			class_2487 eraTimeNbt = eraTimeList.method_10602(index);
			String eraId = eraTimeNbt.method_10558("Era");
			if (!eraId.isBlank()) state.eraTimes.put(eraId, eraTimeNbt.method_10537("TimeOfDay"));
		}
		state.past10ReplayCompletedForVisit = nbt.method_10577("Past10ReplayCompletedForVisit");
		state.past10VisitSequence = Math.max(0L, nbt.method_10537("Past10VisitSequence"));
		state.past10ReplayStartTick = Math.max(0, nbt.method_10550("Past10ReplayStartTick"));
		class_7225.class_7226<class_2248> blocks = registryLookup.method_46762(class_7924.field_41254);
		class_2499 replayOriginalList = nbt.method_10554("ReplayOriginalStates", 10);
		for (int index = 0; index < replayOriginalList.size(); index++) {
			class_2487 blockNbt = replayOriginalList.method_10602(index);
			if (blockNbt.method_10573("State", 10)) {
				// Entries without a State compound are skipped; the position is used as the stored
				// long, unchanged.
				state.replayOriginalStates.put(blockNbt.method_10537("Pos"),
					class_2512.method_10681(blocks, blockNbt.method_10562("State")));
			}
		}
		class_2499 checkpointList = nbt.method_10554("NearPastCheckpoints", 10);
		for (int index = 0; index < checkpointList.size(); index++) {
			class_2487 checkpointNbt = checkpointList.method_10602(index);
			int tick = Math.max(0, checkpointNbt.method_10550("Tick"));
			// Ticks are compared after clamping, so -5 and 0 collide; the first entry read wins,
			// and the sort below restores tick order whatever the saved order was.
			boolean duplicate = state.nearPastCheckpoints.stream().anyMatch(checkpoint -> checkpoint.tick() == tick);
			if (!duplicate) {
				state.nearPastCheckpoints.add(new NearPastCheckpoint(tick, checkpointNbt.method_10558("Name")));
			}
		}
		state.nearPastCheckpoints.sort(Comparator.comparingInt(NearPastCheckpoint::tick));
		// The compact compound takes priority; the per-frame list is read only when the compound
		// is missing, so the two are never merged.
		if (nbt.method_10573(COMPACT_FRAMES_KEY, 10)) {
			state.readCompactFrames(nbt.method_10562(COMPACT_FRAMES_KEY));
		} else {
			class_2499 frameList = nbt.method_10554("Frames", 10);
			for (int index = 0; index < frameList.size(); index++) {
				state.frames.add(ReplayFrame.fromNbt(frameList.method_10602(index)));
			}
		}
		class_2499 replayEntityTrackList = nbt.method_10554("ReplayEntityTracks", 10);
		for (int index = 0; index < replayEntityTrackList.size(); index++) {
			ReplayEntityTrack track = ReplayEntityTrack.fromNbt(replayEntityTrackList.method_10602(index));
			// Tracks are keyed by originalUuid, so of two saved tracks with the same UUID only the
			// later one is kept.
			if (track != null && !track.isEmpty()) state.replayEntityTracks.put(track.originalUuid(), track);
		}
		class_2499 actionList = nbt.method_10554("Actions", 10);
		for (int index = 0; index < actionList.size(); index++) {
			state.actions.add(ReplayAction.fromNbt(actionList.method_10602(index), registryLookup));
		}
		class_2499 eventList = nbt.method_10554("TemporalEvents", 10);
		for (int index = 0; index < eventList.size(); index++) {
			state.temporalEvents.add(TemporalEvent.fromNbt(eventList.method_10602(index), registryLookup));
		}
		// Keep the next replay tick at least at the number of stored frames.
		if (state.nextReplayTick < state.frames.size()) {
			// Example: a save with NextReplayTick 2 and five frames loads with nextReplayTick 5.
			state.nextReplayTick = state.frames.size();
		}
		return state;
	}

	private static double sanitize(double value) {
		// Maps NaN, both infinities and negative values to 0 and leaves other values unchanged;
		// e.g. -3.5 becomes 0.0 while 12.0 stays 12.0.
		if (!Double.isFinite(value)) return 0.0D;
		return Math.max(0.0D, value);
	}
}
