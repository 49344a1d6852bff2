// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.client.render.entity.LivingEntityRenderer).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Poses the model from the entity, renders it with the entity's texture, then each feature. */
public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
	protected M field_4737;
	protected final List<class_3887<T, M>> features = new ArrayList<>();

	public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
		super(context);
		this.field_4737 = model;
		this.shadowRadius = shadowRadius;
	}

	protected final boolean method_4046(class_3887<T, M> feature) {
		return this.features.add(feature);
	}

	@Override
	public M getModel() {
		return this.field_4737;
	}

	@Override
	public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		matrices.method_22903();
		float headYaw = entity.method_5791() - yaw;
		// Limb swing and head pitch are fixed at zero here and the matrices are not rotated or
		// scaled; vanilla LivingEntityRenderer takes these from the entity.
		this.field_4737.setAngles(entity, 0.0F, 0.0F, tickDelta, headYaw, 0.0F);
		int overlay = entity.field_6235 > 0 ? 3 : 10;
		this.field_4737.render(matrices, vertexConsumers.getBuffer(this.method_3931(entity)), light, overlay, 0xFFFFFFFF);
		for (class_3887<T, M> feature : this.features) {
			// Features get tickDelta as animation progress, where vanilla passes the entity's age
			// plus tickDelta.
			feature.render(matrices, vertexConsumers, light, entity, 0.0F, 0.0F, tickDelta, tickDelta, headYaw, 0.0F);
		}
		matrices.method_22909();
		super.method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
	}
}
