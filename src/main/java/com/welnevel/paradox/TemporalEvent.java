/*
 * Records a block change at a position within a named era, with the block state before and after
 * and a flag for whether the change has been detected. The flag is the only mutable part, and it
 * only moves from false to true through markDetected. toNbt and fromNbt convert the event to and
 * from an NBT compound, resolving states against the block registry taken from the supplied
 * lookup.
 */
package com.welnevel.paradox;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public final class TemporalEvent {
    private final class_2338 pos;
    private final String eraId;
    private final String modificationType;
    private final class_2680 originalState;
    private final class_2680 newState;
    private boolean detected;

    public TemporalEvent(
            class_2338 pos,
            String eraId,
            String modificationType,
            class_2680 originalState,
            class_2680 newState,
            boolean detected
    ) {
        // Stores an immutable copy, so later changes to a mutable position passed in cannot move
        // the event.
        this.pos = pos.method_10062();
        this.eraId = eraId;
        this.modificationType = modificationType;
        this.originalState = originalState;
        this.newState = newState;
        this.detected = detected;
    }

    public class_2338 pos() {
        return pos;
    }

    public String eraId() {
        return eraId;
    }

    public String modificationType() {
        return modificationType;
    }

    public class_2680 originalState() {
        return originalState;
    }

    public class_2680 newState() {
        return newState;
    }

    public boolean detected() {
        return detected;
    }

    /**
     * One-way: nothing in this class sets the flag back to false.
     */
    public void markDetected() {
        detected = true;
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        // The position is stored as one packed long, which fromNbt unpacks with
        // class_2338.method_10092.
        nbt.method_10544("Pos", pos.method_10063());
        nbt.method_10582("Era", eraId);
        nbt.method_10582("ModificationType", modificationType);
        // Both states are written unconditionally, so this expects originalState and newState to
        // be non-null.
        nbt.method_10566("Original", class_2512.method_10686(originalState));
        nbt.method_10566("New", class_2512.method_10686(newState));
        nbt.method_10556("Detected", detected);
        return nbt;
    }

    public static TemporalEvent fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_7225.class_7226<class_2248> blockRegistry = registryLookup.method_46762(class_7924.field_41254);
        return new TemporalEvent(
                class_2338.method_10092(nbt.method_10537("Pos")),
                nbt.method_10558("Era"),
                nbt.method_10558("ModificationType"),
                class_2512.method_10681(blockRegistry, nbt.method_10562("Original")),
                class_2512.method_10681(blockRegistry, nbt.method_10562("New")),
                nbt.method_10577("Detected")
        );
    }
}
