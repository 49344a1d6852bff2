package com.welnevel.world.sync;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class OverworldChangeTracker {
    private OverworldChangeTracker() {
    }

    public static void onBlockChanged(class_3218 world, class_2338 pos, class_2680 newState) {
        if (!world.method_27983().equals(class_1937.field_25179)) {
            return;
        }

        // The position is recorded in the persistent queue before the immediate attempt, so it
        // stays queued if that attempt does nothing.
        EraSyncState syncState = EraSyncState.get(world);
        syncState.addPosition(pos.method_10063());

        // La sync viene fatta subito solo per la posizione appena cambiata.
        // Se il chunk di destinazione non è caricato, la posizione resta in coda.
        EraWorldSyncManager.syncPositionIfLoaded(world, pos);
    }
}
