package com.welnevel.item;

import com.welnevel.paradox.TemporalArtifactManager;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * The Temporal Shard Block. It reports its placement, breaking and removal to
 * TemporalArtifactManager, which tracks shard blocks for the Temporal Collapse purge.
 */
public final class TemporalShardBlock extends class_2248 {
    public TemporalShardBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    /**
     * The placed stack is passed on, so the manager can read the epoch it carries.
     */
    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        if (world instanceof class_3218 serverWorld) {
            TemporalArtifactManager.onShardBlockPlaced(serverWorld, pos, stack);
        }
    }

    /**
     * Runs before the block is removed by a player, so the drops that follow can be recognised as
     * coming from this block.
     */
    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        if (world instanceof class_3218 serverWorld) {
            TemporalArtifactManager.markShardBlockBroken(serverWorld, pos);
        }
        return super.method_9576(world, pos, state, player);
    }

    /**
     * Covers every way the block disappears (breaking, explosions, commands, pistons). A change
     * that keeps the shard block is not a removal.
     */
    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (!state.method_27852(newState.method_26204()) && world instanceof class_3218 serverWorld) {
            TemporalArtifactManager.onShardBlockRemoved(serverWorld, pos);
        }
        super.method_9536(state, world, pos, newState, moved);
    }
}
