// Stand-in for Minecraft's ChunkDataS2CPacket (net.minecraft.network.packet.s2c.play.ChunkDataS2CPacket).
package net.minecraft;

import java.util.BitSet;
import org.jetbrains.annotations.Nullable;

/** Sends a whole chunk (blocks, block entities, light) to a client. */
public class class_2672 implements class_2596<Object> {
	private final class_2818 chunk;

	public class_2672(class_2818 chunk, class_3568 lightProvider, @Nullable BitSet skyBits, @Nullable BitSet blockBits) {
		this.chunk = chunk;
	}

	@Override
	public String toString() {
		return "ChunkDataS2CPacket[" + chunk.method_12004().field_9181 + ", " + chunk.method_12004().field_9180 + "]";
	}
}
