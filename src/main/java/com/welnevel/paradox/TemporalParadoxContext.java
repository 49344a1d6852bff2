/*
 * Keeps per-thread nesting counters that mark code running as a replay or as a collapse, which
 * other code checks through isReplayApplying and isCollapsing.
 */
package com.welnevel.paradox;

public final class TemporalParadoxContext {
    private static final ThreadLocal<Integer> REPLAY_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Integer> COLLAPSE_DEPTH = ThreadLocal.withInitial(() -> 0);

    private TemporalParadoxContext() {
    }

    public static boolean isReplayApplying() {
        return REPLAY_DEPTH.get() > 0;
    }

    public static boolean isCollapsing() {
        return COLLAPSE_DEPTH.get() > 0;
    }

    public static void runAsReplay(Runnable action) {
        runWithDepth(REPLAY_DEPTH, action);
    }

    public static void runAsCollapse(Runnable action) {
        runWithDepth(COLLAPSE_DEPTH, action);
    }

    /**
     * The counter goes up before the action and down in finally, so nested calls stack and the
     * count drops even when the action throws. A replay inside a replay goes 1, 2, then back to 1,
     * and isReplayApplying stays true until the outer call ends. At zero the entry is removed.
     */
    private static void runWithDepth(ThreadLocal<Integer> depth, Runnable action) {
        depth.set(depth.get() + 1);
        try {
            action.run();
        } finally {
            int value = depth.get() - 1;
            if (value <= 0) {
                depth.remove();
            } else {
                depth.set(value);
            }
        }
    }
}
