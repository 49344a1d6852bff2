/*
 * Draws TemporalEchoEntity instances through the inherited class_927 renderer, using a class_591
 * model and one added class_989 feature. Before each draw it copies the echo's replayed sneak,
 * swim and hurt values onto the model and the entity. The texture is picked from the echo's owner
 * UUID.
 */
package com.welnevel.client.paradox;

import com.welnevel.paradox.entity.TemporalEchoEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_927;
import net.minecraft.class_989;

@Environment(EnvType.CLIENT)
public final class TemporalEchoRenderer extends class_927<TemporalEchoEntity, class_591<TemporalEchoEntity>> {
    public TemporalEchoRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.5F);
        this.method_4046(new class_989<>(this, context.method_43338()));
    }

    @Override
    public void method_4054(TemporalEchoEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Sneaking is dropped while swimming, so the two poses are never applied together.
        this.field_4737.field_3400 = entity.isReplaySneaking() && !entity.isReplaySwimming();
        this.field_4737.field_3396 = entity.isReplaySwimming() ? 1.0F : 0.0F;
        entity.field_6235 = entity.getReplayHurtTime();
        // This value is floored at 10: a replayed hurt time of 0 gives 10, and one of 14 gives 14.
        entity.field_6254 = Math.max(10, entity.field_6235);
        // The call comes after the assignments so the inherited draw sees this frame's replayed
        // values.
        super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    @Override
    public class_2960 method_3931(TemporalEchoEntity entity) {
        // The texture comes from the connection's entry for the owner UUID when both exist.
        // Otherwise it is derived from the UUID alone, so owners without an entry still get a
        // texture.
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(entity.getOwnerUuid());
            if (entry != null) {
                return entry.method_52810().comp_1626();
            }
        }
        return class_1068.method_4648(entity.getOwnerUuid()).comp_1626();
    }
}
