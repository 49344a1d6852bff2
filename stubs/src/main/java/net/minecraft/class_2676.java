// Stand-in for Minecraft's LightUpdateS2CPacket (net.minecraft.network.packet.s2c.play.LightUpdateS2CPacket).
package net.minecraft;

import java.util.BitSet;
import org.jetbrains.annotations.Nullable;

/** Sends the light of one chunk to a client. */
public class class_2676 implements class_2596<Object> {
	private final class_1923 chunkPos;

	public class_2676(class_1923 chunkPos, class_3568 lightProvider, @Nullable BitSet skyBits, @Nullable BitSet blockBits) {
		this.chunkPos = chunkPos;
	}

	@Override
	public String toString() {
		return "LightUpdateS2CPacket[" + chunkPos.field_9181 + ", " + chunkPos.field_9180 + "]";
	}
}
