/*
 * Hooks the start of the projectile's hit handler. When the hit is an entity hit on a
 * TemporalEchoEntity, TemporalParadoxManager.onProjectileHitEcho decides the outcome, and a true
 * result cancels the normal hit handling. Any other hit, or a false result, lets the normal
 * handling run.
 */
package com.welnevel.mixin;

import com.welnevel.paradox.TemporalParadoxManager;
import com.welnevel.paradox.entity.TemporalEchoEntity;

import net.minecraft.class_1676;
import net.minecraft.class_239;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1676.class)
public abstract class ProjectileEntityMixin {

    @Inject(method = "method_7488", at = @At("HEAD"), cancellable = true)
    private void welnevel$detectTemporalEchoCollision(class_239 hit, CallbackInfo ci) {
        // Short-circuit order means the manager is called only once the hit is known to be an
        // entity hit on an echo.
        if (hit instanceof class_3966 entityHit
                && entityHit.method_17782() instanceof TemporalEchoEntity echo
                && TemporalParadoxManager.onProjectileHitEcho(echo, (class_1676) (Object) this)) {
            ci.cancel();
        }
    }
}
