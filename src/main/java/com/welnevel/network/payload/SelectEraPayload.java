/*
 * Client-to-server era choice: an era id string and a flag saying whether the device is in the
 * main hand.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SelectEraPayload(String eraId, boolean mainHand) implements class_8710 {
	/**
	 * This limit is handed to the string codec method_56364 for eraId; the server still checks the
	 * id itself with TemporalEra.fromCommandId.
	 */
	private static final int MAX_ERA_ID_LENGTH = 32;

	public static final class_8710.class_9154<SelectEraPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "select_era"));
	public static final class_9139<class_9129, SelectEraPayload> CODEC = class_9139.method_56435(
		class_9135.method_56364(MAX_ERA_ID_LENGTH),
		SelectEraPayload::eraId,
		class_9135.field_48547,
		SelectEraPayload::mainHand,
		SelectEraPayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
