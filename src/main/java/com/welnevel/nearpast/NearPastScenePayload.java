/*
 * A network payload that carries one scene from NearPastSceneBuilder. It holds the requested and
 * frame ticks, the integer centre, the frame's exact position, yaw, pitch and held item id, and a
 * list of voxel offsets with ARGB colours. write and read must match field for field and in the
 * same order. Both clamp ticks to non-negative and cap voxels at 4096, and write sends
 * "minecraft:air" in place of a null item id.
 */
package com.welnevel.nearpast;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record NearPastScenePayload(
        int requestedTick,
        int frameTick,
        int centerX,
        int centerY,
        int centerZ,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        String heldItemId,
        List<NearPastScenePayload.Voxel> voxels
) implements class_8710 {
    private static final int MAX_VOXELS = 4096;
    /**
     * The same maximum is passed to the string write and the string read.
     */
    private static final int MAX_ITEM_ID_LENGTH = 128;
    public static final class_9154<NearPastScenePayload> ID = new class_9154(
            class_2960.method_60655("welnevel", "near_past_scene")
    );
    public static final class_9139<class_9129, NearPastScenePayload> CODEC = class_9139.method_56438(NearPastScenePayload::write, NearPastScenePayload::read);

    private static void write(NearPastScenePayload payload, class_9129 buf) {
        // Ticks are clamped before writing, and read clamps them again on arrival.
        buf.method_10804(Math.max(0, payload.requestedTick()));
        buf.method_10804(Math.max(0, payload.frameTick()));
        buf.method_53002(payload.centerX());
        buf.method_53002(payload.centerY());
        buf.method_53002(payload.centerZ());
        buf.method_52940(payload.x());
        buf.method_52940(payload.y());
        buf.method_52940(payload.z());
        buf.method_52941(payload.yaw());
        buf.method_52941(payload.pitch());
        buf.method_10788(payload.heldItemId() == null ? "minecraft:air" : payload.heldItemId(), MAX_ITEM_ID_LENGTH);
        // Only the first 4096 voxels are sent, and the count written matches that, so read
        // consumes exactly what was written.
        int count = Math.min(MAX_VOXELS, payload.voxels().size());
        buf.method_10804(count);
        for (int i = 0; i < count; i++) {
            Voxel voxel = payload.voxels().get(i);
            // Each voxel is three single bytes followed by an int colour, in the order read
            // expects.
            buf.method_52997(voxel.dx());
            buf.method_52997(voxel.dy());
            buf.method_52997(voxel.dz());
            buf.method_53002(voxel.color());
        }
    }

    private static NearPastScenePayload read(class_9129 buf) {
        int requestedTick = Math.max(0, buf.method_10816());
        int frameTick = Math.max(0, buf.method_10816());
        int centerX = buf.readInt();
        int centerY = buf.readInt();
        int centerZ = buf.readInt();
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        float yaw = buf.readFloat();
        float pitch = buf.readFloat();
        String heldItemId = buf.method_10800(MAX_ITEM_ID_LENGTH);
        // The count from the buffer is clamped to 0..4096 before the list is sized.
        int count = Math.min(MAX_VOXELS, Math.max(0, buf.method_10816()));
        List<Voxel> voxels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            voxels.add(new Voxel(buf.readByte(), buf.readByte(), buf.readByte(), buf.readInt()));
        }
        return new NearPastScenePayload(requestedTick, frameTick, centerX, centerY, centerZ, x, y, z, yaw, pitch, heldItemId, List.copyOf(voxels));
    }

    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * The offsets are relative to the centre fields, and the colour holds alpha in its top byte.
     */
    public record Voxel(byte dx, byte dy, byte dz, int color) {
    }
}
