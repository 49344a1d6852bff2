/*
 * Registers the mod's block and items under the "welnevel" namespace as static fields. This
 * happens when the class is first loaded, before register() runs. Most items are built with
 * default components: an epoch of 0, and for the time jumper its maximum uses and PRESENT as the
 * selected era. Most devices also have a stack size of 1. register() then adds the items to three
 * creative item groups and hands over to TemporalShardManager.register().
 */
package com.welnevel.item;

import com.welnevel.component.ModComponents;
import com.welnevel.temporalshard.TemporalShardManager;
import com.welnevel.time.TemporalEra;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public final class ModItems {
    /**
     * The block must exist before TEMPORAL_SHARD_BLOCK_ITEM wraps it. Static initializers run in
     * the order written, so this field comes first.
     */
    public static final class_2248 TEMPORAL_SHARD_BLOCK = registerBlock(
            "temporal_shard_block",
            new TemporalShardBlock(class_4970.class_2251.method_9630(class_2246.field_27159).method_9629(5.0F, 6.0F))
    );
    public static final class_1792 TEMPORAL_SHARD = register("temporal_shard", new TemporalShardItem(new class_1792.class_1793().method_57349(ModComponents.TEMPORAL_ITEM_EPOCH, Integer.valueOf(0))));
    /**
     * Reusing the path "temporal_shard_block" does not clash, because the block and the item go
     * into separate registries.
     */
    public static final class_1792 TEMPORAL_SHARD_BLOCK_ITEM = register(
            "temporal_shard_block",
            new TemporalShardBlockItem(TEMPORAL_SHARD_BLOCK, new class_1792.class_1793().method_57349(ModComponents.TEMPORAL_ITEM_EPOCH, Integer.valueOf(0)))
    );
    /**
     * Every new time jumper starts with MAX_USES uses and with PRESENT's command id as its
     * selected era.
     */
    public static final class_1792 TIME_JUMPER_DEVICE = register("time_jumper_device", new TimeJumperDeviceItem(new class_1792.class_1793().method_7889(1).method_57349(ModComponents.TEMPORAL_ITEM_EPOCH, Integer.valueOf(0)).method_57349(ModComponents.TIME_JUMPER_USES, Integer.valueOf(TimeJumperDeviceItem.MAX_USES)).method_57349(ModComponents.SELECTED_ERA, TemporalEra.PRESENT.commandId())));
    public static final class_1792 FAST_RETURN_DEVICE = register("fast_return_device", new FastReturnDeviceItem(new class_1792.class_1793().method_7889(1).method_57349(ModComponents.TEMPORAL_ITEM_EPOCH, Integer.valueOf(0))));
    public static final class_1792 TEMPORAL_INSTABILITY_DETECTOR = register("temporal_instability_detector", new TemporalInstabilityDetectorItem(new class_1792.class_1793().method_7889(1).method_57349(ModComponents.TEMPORAL_ITEM_EPOCH, Integer.valueOf(0))));
    /**
     * The mob cage and the near-past jumper get no epoch component. Their settings set only a
     * stack size of 1.
     */
    public static final class_1792 MOB_CAGE = register("mob_cage", new MobCageItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 NEAR_PAST_TIME_JUMPER_DEVICE = register(
            "near_past_time_jumper_device",
            new NearPastTimeJumperDeviceItem(new class_1792.class_1793().method_7889(1))
    );
    public static final class_1792 TEMPORAL_HORIZONS_MANUAL = register(
            "temporal_horizons_manual",
            new TemporalHorizonsManualItem(new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8907)
                    .method_57349(class_9334.field_49606, TemporalHorizonsManualContent.create()))
    );

    private ModItems() {
    }

    /**
     * Calling this static method loads the class, so every field above has already been registered
     * by the time the group listeners are added.
     */
    public static void register() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(TIME_JUMPER_DEVICE);
            entries.method_45421(FAST_RETURN_DEVICE);
            entries.method_45421(TEMPORAL_INSTABILITY_DETECTOR);
            entries.method_45421(MOB_CAGE);
            entries.method_45421(NEAR_PAST_TIME_JUMPER_DEVICE);
            entries.method_45421(TEMPORAL_HORIZONS_MANUAL);
        });
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41062).register(entries -> entries.method_45421(TEMPORAL_SHARD));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195).register(entries -> entries.method_45421(TEMPORAL_SHARD_BLOCK_ITEM));
        // Shard handling is set up only after all items and the block exist.
        TemporalShardManager.register();
        System.out.println("[WelneVel] Temporal items and shard block registered");
    }

    private static class_2248 registerBlock(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("welnevel", path), block);
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("welnevel", path), item);
    }
}
