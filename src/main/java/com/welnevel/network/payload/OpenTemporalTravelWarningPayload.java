/*
 * Server-to-client warning prompt carrying the same three fields as ConfirmTemporalTravelPayload,
 * written in the same order with the same clamping. Its write/read pair must keep nearPast,
 * replayTick, mainHand in step on both sides, or later fields would be read from the wrong bytes.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenTemporalTravelWarningPayload(boolean nearPast, int replayTick, boolean mainHand) implements class_8710 {
	public static final class_8710.class_9154<OpenTemporalTravelWarningPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "open_temporal_travel_warning"));
	public static final class_9139<class_9129, OpenTemporalTravelWarningPayload> CODEC = class_9139.method_56438(
		OpenTemporalTravelWarningPayload::write,
		OpenTemporalTravelWarningPayload::read);

	private static void write(OpenTemporalTravelWarningPayload payload, class_9129 buf) {
		buf.method_52964(payload.nearPast());
		// A negative tick such as -3 is written as 0.
		buf.method_10804(Math.max(0, payload.replayTick()));
		buf.method_52964(payload.mainHand());
	}

	private static OpenTemporalTravelWarningPayload read(class_9129 buf) {
		// Arguments are read left to right to match write, and the tick is clamped again so no
		// decoded value falls below zero.
		return new OpenTemporalTravelWarningPayload(
			buf.readBoolean(),
			Math.max(0, buf.method_10816()),
			buf.readBoolean());
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
