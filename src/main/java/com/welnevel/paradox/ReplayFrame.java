/*
 * Captures one tick of recorded position, facing, movement flags, hurt time and held item, and
 * converts it to and from an NBT compound under fixed keys. fromNbt reads each key back by name,
 * so both methods must keep the same key strings.
 */
package com.welnevel.paradox;

import net.minecraft.class_2487;

public record ReplayFrame(
        int tick,
        String worldId,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        boolean sprinting,
        boolean sneaking,
        boolean swimming,
        boolean onGround,
        boolean jumping,
        int hurtTime,
        String heldItemId,
        int heldItemCount
) {
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("Tick", tick);
        nbt.method_10582("World", worldId);
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        // Yaw and pitch are stored as floats and coordinates as doubles, matching the record's
        // field types, so no precision is lost on reload.
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        nbt.method_10556("Sprinting", sprinting);
        nbt.method_10556("Sneaking", sneaking);
        nbt.method_10556("Swimming", swimming);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Jumping", jumping);
        nbt.method_10569("HurtTime", hurtTime);
        nbt.method_10582("HeldItem", heldItemId);
        nbt.method_10569("HeldCount", heldItemCount);
        return nbt;
    }

    public static ReplayFrame fromNbt(class_2487 nbt) {
        // Hurt time and held count are clamped on load, so a negative saved value reads back as 0.
        return new ReplayFrame(
                nbt.method_10550("Tick"),
                nbt.method_10558("World"),
                nbt.method_10574("X"),
                nbt.method_10574("Y"),
                nbt.method_10574("Z"),
                nbt.method_10583("Yaw"),
                nbt.method_10583("Pitch"),
                nbt.method_10577("Sprinting"),
                nbt.method_10577("Sneaking"),
                nbt.method_10577("Swimming"),
                nbt.method_10577("OnGround"),
                nbt.method_10577("Jumping"),
                Math.max(0, nbt.method_10550("HurtTime")),
                nbt.method_10558("HeldItem"),
                Math.max(0, nbt.method_10550("HeldCount"))
        );
    }
}
