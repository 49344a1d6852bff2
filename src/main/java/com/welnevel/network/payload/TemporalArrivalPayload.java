/*
 * Server-to-client arrival notice carrying the destination world id and a longTravel flag, decoded
 * through the string and boolean field codecs in record order.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record TemporalArrivalPayload(String destinationWorldId, boolean longTravel) implements class_8710 {
	/**
	 * Bound handed to method_56364 for destinationWorldId; it is four times the era-id bound in
	 * SelectEraPayload (128 versus 32).
	 */
	private static final int MAX_WORLD_ID_LENGTH = 128;

	public static final class_8710.class_9154<TemporalArrivalPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "temporal_arrival"));
	public static final class_9139<class_9129, TemporalArrivalPayload> CODEC = class_9139.method_56435(
		class_9135.method_56364(MAX_WORLD_ID_LENGTH),
		TemporalArrivalPayload::destinationWorldId,
		class_9135.field_48547,
		TemporalArrivalPayload::longTravel,
		TemporalArrivalPayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
