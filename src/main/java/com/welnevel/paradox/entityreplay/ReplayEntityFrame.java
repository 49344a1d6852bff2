/*
 * One sampled mob state at a replay tick: position, rotations, ground contact and health.
 */
package com.welnevel.paradox.entityreplay;

public record ReplayEntityFrame(int tick, double x, double y, double z, float yaw, float pitch, float headYaw, boolean onGround, float health) { }
