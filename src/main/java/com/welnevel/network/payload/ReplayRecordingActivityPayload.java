/*
 * Client-to-server report of whether replay recording is active on the client. The server passes
 * the single active flag, encoded by field_48547, straight to
 * TemporalParadoxManager.setClientRecordingActive on the server thread.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ReplayRecordingActivityPayload(boolean active) implements class_8710 {
	public static final class_8710.class_9154<ReplayRecordingActivityPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "replay_recording_activity"));
	public static final class_9139<class_9129, ReplayRecordingActivityPayload> CODEC = class_9139.method_56434(
		class_9135.field_48547,
		ReplayRecordingActivityPayload::active,
		ReplayRecordingActivityPayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
