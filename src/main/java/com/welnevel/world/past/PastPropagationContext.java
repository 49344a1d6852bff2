package com.welnevel.world.past;

/**
 * Marks the block writes that carry a change from one era into another, so the set-block hook
 * records them as propagated changes rather than as player edits.
 */
public final class PastPropagationContext {
    /**
     * Number of runs active on this thread. Runs nest, so 0 means no propagation is being applied.
     * Stored per thread, so a run on the server thread never marks writes made on another one.
     */
    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private PastPropagationContext() {
    }

    /**
     * The depth is raised before the action and put back in finally, so an action that throws
     * never leaves the flag set.
     */
    public static void runPropagation(Runnable action) {
        int depth = DEPTH.get();
        DEPTH.set(depth + 1);
        try {
            action.run();
        } finally {
            DEPTH.set(depth);
        }
    }

    /**
     * True while any run is active on this thread, nested ones included.
     */
    public static boolean isApplyingPropagation() {
        return DEPTH.get() > 0;
    }
}
