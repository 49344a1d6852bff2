/*
 * Server-to-client state for the era screen: the selected era id, which hand holds the device, and
 * three feature flags. The codec lists each component codec with its accessor in record order and
 * ends with the canonical constructor, so adding a component means changing the record, the codec
 * list and the constructor reference together.
 */
package com.welnevel.network.payload;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record OpenEraScreenPayload(
	String selectedEraId,
	boolean mainHand,
	boolean instabilityEnabled,
	boolean recordingEnabled,
	boolean replayDisabledForCurrentVisit) implements class_8710 {
	public static final class_8710.class_9154<OpenEraScreenPayload> ID = new class_8710.class_9154<>(
		class_2960.method_60655("welnevel", "open_era_screen"));
	public static final class_9139<class_9129, OpenEraScreenPayload> CODEC = class_9139.method_56906(
		class_9135.field_48554,
		OpenEraScreenPayload::selectedEraId,
		class_9135.field_48547,
		OpenEraScreenPayload::mainHand,
		class_9135.field_48547,
		OpenEraScreenPayload::instabilityEnabled,
		class_9135.field_48547,
		OpenEraScreenPayload::recordingEnabled,
		class_9135.field_48547,
		OpenEraScreenPayload::replayDisabledForCurrentVisit,
		OpenEraScreenPayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
