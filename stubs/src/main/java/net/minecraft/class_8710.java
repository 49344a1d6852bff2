// Stand-in for Minecraft's CustomPayload (net.minecraft.network.packet.CustomPayload).
package net.minecraft;

/** A mod-defined packet body, identified by its Id. */
public interface class_8710 {
	class_9154<? extends class_8710> method_56479();

	/** Stand-in for CustomPayload.Id: the channel id of a payload type. */
	record class_9154<T extends class_8710>(class_2960 id) {
	}

	/** Stand-in for CustomPayload.Type: a payload id with its codec. */
	record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
	}
}
