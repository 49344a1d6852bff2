/*
 * Carries the client's travel confirmation, made up of a near-past flag, a replay tick and the
 * chosen hand, through a hand-written write/read pair instead of per-field codecs. write and read
 * must keep the same order: nearPast, then replayTick, then mainHand.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ConfirmTemporalTravelPayload(boolean nearPast, int replayTick, boolean mainHand) implements class_8710 {
	public static final class_8710.class_9154<ConfirmTemporalTravelPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "confirm_temporal_travel"));
	public static final class_9139<class_9129, ConfirmTemporalTravelPayload> CODEC = class_9139.method_56438(
		ConfirmTemporalTravelPayload::write,
		ConfirmTemporalTravelPayload::read);

	private static void write(ConfirmTemporalTravelPayload payload, class_9129 buf) {
		buf.method_52964(payload.nearPast());
		// Negative ticks are clamped before writing, so -5 goes out as 0.
		buf.method_10804(Math.max(0, payload.replayTick()));
		buf.method_52964(payload.mainHand());
	}

	private static ConfirmTemporalTravelPayload read(class_9129 buf) {
		// Java evaluates constructor arguments left to right, which makes the reads follow the
		// write order; the tick is clamped again on receipt, so a decoded negative also becomes 0.
		return new ConfirmTemporalTravelPayload(
			buf.readBoolean(),
			Math.max(0, buf.method_10816()),
			buf.readBoolean());
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
