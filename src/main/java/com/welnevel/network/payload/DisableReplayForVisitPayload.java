/*
 * Single-flag client request to turn off replay for the current visit, encoded by the field_48547
 * codec for its one boolean. The server receiver drops it without scheduling anything when
 * requested is false.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DisableReplayForVisitPayload(boolean requested) implements class_8710 {
	public static final class_8710.class_9154<DisableReplayForVisitPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "disable_replay_for_visit"));
	public static final class_9139<class_9129, DisableReplayForVisitPayload> CODEC = class_9139.method_56434(
		class_9135.field_48547,
		DisableReplayForVisitPayload::requested,
		DisableReplayForVisitPayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
