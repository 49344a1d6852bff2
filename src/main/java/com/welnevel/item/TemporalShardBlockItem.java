/*
 * Block item that stamps the current epoch onto each stack through TemporalArtifactManager in
 * method_7843, after the superclass handling, and always shows the fixed name "Temporal Shard
 * Block".
 */
package com.welnevel.item;

import com.welnevel.paradox.TemporalArtifactManager;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

public final class TemporalShardBlockItem extends class_1747 {
    public TemporalShardBlockItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 world) {
        super.method_7843(stack, world);
        TemporalArtifactManager.stampCurrentEpoch(stack, world);
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470("Temporal Shard Block");
    }
}
