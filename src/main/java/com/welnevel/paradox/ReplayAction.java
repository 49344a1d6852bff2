/*
 * Stores one recorded action at a given tick, with an optional block state before and after, and
 * round-trips it through an NBT compound. toNbt writes the action, and fromNbt reads it back,
 * resolving block states against the block registry taken from the supplied lookup.
 */
package com.welnevel.paradox;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public record ReplayAction(
        int tick,
        Type type,
        class_2338 pos,
        class_2680 originalState,
        class_2680 newState,
        String itemId
) {
    /**
     * Constants are saved by name(), so renaming or removing one makes older saved actions load as
     * BLOCK_CHANGE.
     */
    public enum Type {
        BLOCK_PLACE,
        BLOCK_BREAK,
        BLOCK_CHANGE,
        DOOR_TOGGLE,
        CONTAINER_OPEN,
        ITEM_USE,
        ENTITY_ATTACK,
        ENTITY_INTERACT,
        TIME_TRAVEL,
        TIME_JUMPER,
        SWING
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("Tick", tick);
        nbt.method_10582("Type", type.name());
        // The position is packed into a single long, and fromNbt unpacks it with
        // class_2338.method_10092.
        nbt.method_10544("Pos", pos.method_10063());
        // A null item is written as minecraft:air, so entries written here never store a null
        // item.
        nbt.method_10582("Item", itemId == null ? "minecraft:air" : itemId);
        // States are written only when present, and fromNbt maps an absent key back to null, so a
        // null state survives a round trip.
        if (originalState != null) {
            nbt.method_10566("Original", class_2512.method_10686(originalState));
        }
        if (newState != null) {
            nbt.method_10566("New", class_2512.method_10686(newState));
        }

        return nbt;
    }

    public static ReplayAction fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_7225.class_7226<class_2248> blockRegistry = registryLookup.method_46762(class_7924.field_41254);
        Type actionType;
        try {
            // An unknown type name falls back to BLOCK_CHANGE instead of failing the whole load.
            actionType = Type.valueOf(nbt.method_10558("Type"));
        } catch (IllegalArgumentException ignored) {
            actionType = Type.BLOCK_CHANGE;
        }

        class_2680 original;
        if (nbt.method_10545("Original")) {
            original = class_2512.method_10681(blockRegistry, nbt.method_10562("Original"));
        } else {
            original = null;
        }

        class_2680 updated;
        if (nbt.method_10545("New")) {
            updated = class_2512.method_10681(blockRegistry, nbt.method_10562("New"));
        } else {
            updated = null;
        }

        return new ReplayAction(
                nbt.method_10550("Tick"),
                actionType,
                class_2338.method_10092(nbt.method_10537("Pos")),
                original,
                updated,
                nbt.method_10558("Item")
        );
    }
}
