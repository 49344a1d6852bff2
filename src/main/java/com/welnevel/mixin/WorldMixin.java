/*
 * Wraps the server world's four-argument block-set method to record block changes in the tracked
 * era dimensions. For every server call, the HEAD injector raises a depth counter and pushes a
 * capture marker; for qualifying changes it also pushes the position and the state from before the
 * change. The RETURN injector pops these, and after a successful set it feeds the change to the
 * sync trackers and then to the dimension's modification state. Recursive set calls nest on the
 * same thread-local stacks, so each push must be matched by exactly one pop: at RETURN, or inside
 * HEAD when the call is cancelled. In FUTURE_3B and FUTURE_6B the HEAD injector also stops water
 * from being placed.
 */
package com.welnevel.mixin;

import com.welnevel.paradox.TemporalParadoxContext;
import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.registry.ModDimensions;
import com.welnevel.world.future2k.Future2KEnvironmentManager;
import com.welnevel.world.past.Past10ChangeTracker;
import com.welnevel.world.past.Past10ModificationState;
import com.welnevel.world.past.PastPropagationContext;
import com.welnevel.world.past.PlayerModificationState;
import com.welnevel.world.past1b.Past1BChangeTracker;
import com.welnevel.world.past1b.Past1BModificationState;
import com.welnevel.world.past3b.Past3BChangeTracker;
import com.welnevel.world.past3b.Past3BModificationState;
import com.welnevel.world.past400k.Past400kBlockRules;
import com.welnevel.world.past400k.Past400kChangeTracker;
import com.welnevel.world.past400k.Past400kModificationState;
import com.welnevel.world.past400k.Past400kModifier;
import com.welnevel.world.sync.EraFireIsolation;
import com.welnevel.world.sync.Future2KChangeTracker;
import com.welnevel.world.sync.Future3bChangeTracker;
import com.welnevel.world.sync.Future400kChangeTracker;
import com.welnevel.world.sync.OverworldChangeTracker;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2493;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3612;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class WorldMixin {
    /**
     * Holds entries only for calls that captured a change; nested calls return before outer ones,
     * so popping last-in-first-out pairs each RETURN with its own entry.
     */
    @Unique
    private static final ThreadLocal<Deque<PendingBlockChange>> WELNEVEL_PENDING_CHANGES =
            ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Holds one flag per active server set call on this thread; it stays false unless that call
     * pushed a pending change, which tells RETURN whether there is anything to pop.
     */
    @Unique
    private static final ThreadLocal<Deque<Boolean>> WELNEVEL_CAPTURE_MARKERS =
            ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Counts nested set calls on this thread; a value of 0 read at HEAD means the call is the
     * outermost one.
     */
    @Unique
    private static final ThreadLocal<Integer> WELNEVEL_SET_BLOCK_DEPTH = ThreadLocal.withInitial(() -> 0);

    @Inject(
            method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
            at = @At("HEAD"), cancellable = true
    )
    private void welnevel$captureOriginalState(
            class_2338 pos, class_2680 state, int flags, int maxUpdateDepth,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Client worlds skip all tracking, and RETURN repeats this check so that it never pops
        // what was never pushed.
        if (!((Object) this instanceof class_3218 serverWorld)) {
            return;
        }

        int depth = WELNEVEL_SET_BLOCK_DEPTH.get();
        WELNEVEL_SET_BLOCK_DEPTH.set(depth + 1);
        // Pushed before any early return, so RETURN always finds a marker for this call.
        WELNEVEL_CAPTURE_MARKERS.get().push(false);

        boolean evaporatesWater = serverWorld.method_27983().equals(ModDimensions.FUTURE_3B_WORLD)
                || serverWorld.method_27983().equals(ModDimensions.FUTURE_6B_WORLD);
        // Any state containing water triggers world event 1501. If the block has the field_12508
        // property, the same block is set again with that property set to false; otherwise the
        // call is refused. For example, a state with field_12508=true becomes the same block with
        // false, while a plain water state returns false.
        if (evaporatesWater && state.method_26227().method_39360(class_3612.field_15910)) {
            serverWorld.method_20290(1501, pos, 0);
            if (state.method_28498(class_2741.field_12508)) {
                // This nested call passes through both injectors again at depth + 1, and it
                // carries no water, so it can be captured like any other change.
                boolean placedDriedBlock = serverWorld.method_30092(
                        pos,
                        state.method_11657(class_2741.field_12508, false),
                        flags,
                        maxUpdateDepth
                );
                cir.setReturnValue(placedDriedBlock);
            } else {
                cir.setReturnValue(false);
            }
            // A cancelled call never reaches the RETURN injector, so unwind the tracking here
            welnevel$exitSetBlockCall();
            welnevel$takeCaptureMarker();
            return;
        }
        // This block is refused outright in the same two dimensions.
        if (evaporatesWater && state.method_27852(class_2246.field_10081)) {
            cir.setReturnValue(false);
            welnevel$exitSetBlockCall();
            welnevel$takeCaptureMarker();
            return;
        }

        boolean propagatedFromPast = PastPropagationContext.isApplyingPropagation();
        // In these cases the marker stays false, so RETURN pops it and records nothing.
        if (TemporalParadoxContext.isReplayApplying() || TemporalParadoxContext.isCollapsing()
                || !welnevel$usesModificationState(serverWorld)) {
            return;
        }

        // Copied to an immutable position so that a stored entry cannot change if the caller
        // reuses a mutable position.
        class_2338 immutablePos = pos.method_10062();
        // During propagation, only the outermost set call is captured; for example, a block update
        // triggered inside it arrives at depth 1 and is skipped.
        if (propagatedFromPast && depth > 0) {
            return;
        }
        // Changes that do not come from propagation are captured only when the paradox manager
        // reports them as expected player changes.
        if (!propagatedFromPast && !TemporalParadoxManager.isExpectedEraPlayerChange(serverWorld, immutablePos)) {
            return;
        }

        // Read before the world applies the new state, because HEAD runs first; this is the
        // baseline that RETURN compares against.
        class_2680 previousState = serverWorld.method_8320(immutablePos);
        // Fire placed or removed on either side of the change is never recorded.
        if (EraFireIsolation.isFire(previousState) || EraFireIsolation.isFire(state)) {
            return;
        }
        // The marker is flipped before the push, so the marker and the pending entry always appear
        // together.
        welnevel$markCurrentCallCaptured();
        WELNEVEL_PENDING_CHANGES.get()
                .push(new PendingBlockChange(immutablePos, previousState, propagatedFromPast));
    }

    @Inject(
            method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z",
            at = @At("RETURN")
    )
    private void welnevel$registerBlockChange(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth, CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof class_3218 serverWorld)) {
            return;
        }
        // The depth is unwound for every server call, whether or not it was captured.
        welnevel$exitSetBlockCall();
        // A false marker means this call pushed no pending entry, so popping one would take an
        // outer call's entry.
        if (!welnevel$takeCaptureMarker()) {
            return;
        }

        PendingBlockChange pendingChange = welnevel$takePendingChange();
        if (pendingChange == null) {
            return;
        }

        // The entry has already been popped, so returning here drops the change while keeping the
        // stacks balanced.
        if (TemporalParadoxContext.isReplayApplying() || TemporalParadoxContext.isCollapsing()) {
            return;
        }

        boolean changed = cir.getReturnValue();
        if (!changed) {
            return;
        }

        class_2338 immutablePos = pendingChange.pos();
        // Every successful captured change reaches these trackers, including propagated ones,
        // because they run before the propagation check.
        OverworldChangeTracker.onBlockChanged(serverWorld, immutablePos, state);
        Future2KChangeTracker.onBlockChanged(serverWorld, immutablePos);
        Future2KEnvironmentManager.onBlockChanged(serverWorld, immutablePos);
        Future400kChangeTracker.onBlockChanged(serverWorld, immutablePos);
        Future3bChangeTracker.onBlockChanged(serverWorld, immutablePos);
        // Propagated changes update only the trackers above and are never recorded as
        // modifications.
        if (pendingChange.propagatedFromPast()) {
            return;
        }

        // Runs before the final state is read, so anything it changes at this position is included
        // in that state.
        Past400kModifier.stabilizeRedSandAround(serverWorld, immutablePos);
        // The state is read back from the world instead of using the requested state, because the
        // block actually placed can differ.
        class_2680 finalState = serverWorld.method_8320(pendingChange.pos());
        // A set that ends with the same state it started from is not recorded.
        if (finalState.equals(pendingChange.previousState())) {
            return;
        }

        boolean isOverworld = serverWorld.method_27983().equals(class_1937.field_25179);
        boolean isFuture2K = serverWorld.method_27983().equals(ModDimensions.FUTURE_2K_WORLD);
        boolean isFuture400k = serverWorld.method_27983().equals(ModDimensions.FUTURE_400K_WORLD);
        boolean isFuture3B = serverWorld.method_27983().equals(ModDimensions.FUTURE_3B_WORLD);
        boolean isFuture6B = serverWorld.method_27983().equals(ModDimensions.FUTURE_6B_WORLD);
        boolean isPast400k = serverWorld.method_27983().equals(ModDimensions.PAST400K_WORLD);
        boolean isPast10 = serverWorld.method_27983().equals(ModDimensions.PAST10_WORLD);
        boolean isPast1B = serverWorld.method_27983().equals(ModDimensions.PAST1B_WORLD);
        boolean isPast3B = serverWorld.method_27983().equals(ModDimensions.PAST3B_WORLD);

        // Past dimensions record through their own modification state and then pass the returned
        // Modification to their tracker; any other dimension that reaches this point records
        // nothing.
        if (!isOverworld && !isFuture2K && !isFuture400k && !isFuture3B && !isFuture6B) {
            if (isPast400k) {
                // Snow, ice, fluid and field_11522-only changes in PAST400K are treated as climate
                // and skipped.
                if (welnevel$isPast400kClimateChange(pendingChange.previousState(), finalState)) {
                    return;
                }
                Past400kModificationState modificationState = Past400kModificationState.get(serverWorld);
                Past400kModificationState.Modification modification = modificationState.recordChange(
                        pendingChange.pos(), pendingChange.previousState(), finalState
                );
                Past400kChangeTracker.onBlockChanged(serverWorld, pendingChange.pos(), modification);
            } else if (isPast3B) {
                Past3BModificationState modificationState = Past3BModificationState.get(serverWorld);
                Past3BModificationState.Modification modification = modificationState.recordChange(
                        pendingChange.pos(), pendingChange.previousState(), finalState
                );
                Past3BChangeTracker.onBlockChanged(serverWorld, pendingChange.pos(), modification);
            } else if (isPast1B) {
                Past1BModificationState modificationState = Past1BModificationState.get(serverWorld);
                Past1BModificationState.Modification modification = modificationState.recordChange(
                        pendingChange.pos(), pendingChange.previousState(), finalState
                );
                Past1BChangeTracker.onBlockChanged(serverWorld, pendingChange.pos(), modification);
            } else if (isPast10) {
                // Leaves that stay the same block and change only properties are skipped.
                if (welnevel$isPast10LeafPropertyOnlyUpdate(pendingChange.previousState(), finalState)) {
                    return;
                }
                Past10ModificationState modificationState = Past10ModificationState.get(serverWorld);
                // The replay original supplied by the manager replaces the captured previous
                // state, both for recording and for the paradox check.
                class_2680 persistentOriginal = TemporalParadoxManager.consumeReplayOriginalForPlayerChange(
                        serverWorld, pendingChange.pos(), pendingChange.previousState()
                );
                Past10ModificationState.Modification modification = modificationState.recordChange(
                        pendingChange.pos(), persistentOriginal, finalState
                );
                // A true result suppresses the tracker notification, but the modification has
                // already been recorded.
                if (TemporalParadoxManager.onPastBlockChanged(
                        serverWorld, pendingChange.pos(), persistentOriginal, finalState
                )) {
                    return;
                }
                Past10ChangeTracker.onBlockChanged(serverWorld, pendingChange.pos(), modification);
            }
            return;
        }

        // The five present and future dimensions use per-dimension PlayerModificationState
        // instances; the final else can only be FUTURE_6B, because of the check above.
        PlayerModificationState modificationState;
        if (isOverworld) {
            modificationState = PlayerModificationState.get(serverWorld);
        } else if (isFuture2K) {
            modificationState = PlayerModificationState.getFuture2K(serverWorld);
        } else if (isFuture400k) {
            modificationState = PlayerModificationState.getFuture400k(serverWorld);
        } else if (isFuture3B) {
            modificationState = PlayerModificationState.getFuture3B(serverWorld);
        } else {
            modificationState = PlayerModificationState.getFuture6B(serverWorld);
        }
        // When an overworld block in tag field_15475 becomes air, nearby leaves are captured,
        // provided the recorded original, or the previous state if none is recorded, is also in
        // that tag.
        if (isOverworld
                && pendingChange.previousState().method_26164(class_3481.field_15475)
                && finalState.method_26215()
        ) {
            class_2680 naturalBaseline = modificationState.getOriginalState(immutablePos)
                    .orElse(pendingChange.previousState());
            if (naturalBaseline.method_26164(class_3481.field_15475)) {
                modificationState.captureNaturalLeavesAroundLoaded(serverWorld, immutablePos);
            }
        }
        // The original-state lookup above runs before this save, so it reflects only earlier
        // changes at this position.
        modificationState.saveOriginalState(pendingChange.pos(), pendingChange.previousState());
    }
    /**
     * A dimension missing from this list is never captured, so it has to stay in step with the
     * dimension checks in the RETURN injector.
     */
    @Unique
    private static boolean welnevel$usesModificationState(class_3218 world) {
        return world.method_27983().equals(class_1937.field_25179)
                || world.method_27983().equals(ModDimensions.FUTURE_2K_WORLD)
                || world.method_27983().equals(ModDimensions.FUTURE_400K_WORLD)
                || world.method_27983().equals(ModDimensions.FUTURE_3B_WORLD)
                || world.method_27983().equals(ModDimensions.FUTURE_6B_WORLD)
                || world.method_27983().equals(ModDimensions.PAST400K_WORLD)
                || world.method_27983().equals(ModDimensions.PAST10_WORLD)
                || world.method_27983().equals(ModDimensions.PAST1B_WORLD)
                || world.method_27983().equals(ModDimensions.PAST3B_WORLD);
    }
    /**
     * Returns true when both states are in tag field_15503 and are the same block, so only their
     * properties differ; for example, a leaf block changing one property value.
     */
    @Unique
    private static boolean welnevel$isPast10LeafPropertyOnlyUpdate(
            class_2680 previousState, class_2680 currentState
    ) {
        return previousState.method_26164(class_3481.field_15503)
                && currentState.method_26164(class_3481.field_15503)
                && previousState.method_26204() == currentState.method_26204();
    }
    /**
     * Returns true, meaning the change is ignored, when either side is snow or ice or contains any
     * fluid. For two fluid-free states, it returns true only when they are the same block and
     * differ at most in field_11522.
     */
    @Unique
    private static boolean welnevel$isPast400kClimateChange(class_2680 previousState, class_2680 currentState) {
        if (Past400kBlockRules.isSnow(previousState)
                || Past400kBlockRules.isSnow(currentState)
                || Past400kBlockRules.isIce(previousState)
                || Past400kBlockRules.isIce(currentState)
        ) {
            return true;
        }
        // Copying current's field_11522 value onto the previous state makes the two equal only if
        // no other property differs; stone becoming dirt returns false.
        if (previousState.method_26227().method_15769() && currentState.method_26227().method_15769()) {
            return previousState.method_26204() == currentState.method_26204()
                    && previousState.method_28498(class_2493.field_11522)
                    && currentState.method_28498(class_2493.field_11522)
                    && previousState.method_11657(class_2493.field_11522, currentState.method_11654(class_2493.field_11522))
                    .equals(currentState);
        }
        return true;
    }
    /**
     * At depth 1 or below the value is removed, so the next read starts again from 0 and an
     * unmatched exit can never make it negative.
     */
    @Unique
    private static void welnevel$exitSetBlockCall() {
        int depth = WELNEVEL_SET_BLOCK_DEPTH.get();
        if (depth <= 1) {
            WELNEVEL_SET_BLOCK_DEPTH.remove();
        } else {
            WELNEVEL_SET_BLOCK_DEPTH.set(depth - 1);
        }
    }
    /**
     * Replaces this call's top flag with true; if the stack is empty, it just pushes true.
     */
    @Unique
    private static void welnevel$markCurrentCallCaptured() {
        Deque<Boolean> markers = WELNEVEL_CAPTURE_MARKERS.get();
        if (!markers.isEmpty()) {
            markers.pop();
        }
        markers.push(true);
    }
    /**
     * Returns false on an empty stack, and removes the thread-local whenever the stack empties, so
     * nothing is kept between outermost calls.
     */
    @Unique
    private static boolean welnevel$takeCaptureMarker() {
        Deque<Boolean> markers = WELNEVEL_CAPTURE_MARKERS.get();
        if (markers.isEmpty()) {
            WELNEVEL_CAPTURE_MARKERS.remove();
            return false;
        }
        boolean captured = markers.pop();
        if (markers.isEmpty()) {
            WELNEVEL_CAPTURE_MARKERS.remove();
        }
        return captured;
    }
    /**
     * Returns null on an empty stack, and removes the thread-local once the last entry is popped.
     */
    @Unique
    private static PendingBlockChange welnevel$takePendingChange() {
        Deque<PendingBlockChange> stack = WELNEVEL_PENDING_CHANGES.get();
        if (stack.isEmpty()) {
            WELNEVEL_PENDING_CHANGES.remove();
            return null;
        }
        PendingBlockChange pendingChange = stack.pop();
        if (stack.isEmpty()) {
            WELNEVEL_PENDING_CHANGES.remove();
        }
        return pendingChange;
    }
    /**
     * Stores the position, the state read before the set, and whether the change came from past
     * propagation.
     */
    private record PendingBlockChange(
            class_2338 pos,
            class_2680 previousState,
            boolean propagatedFromPast
    ) {
    }

}
