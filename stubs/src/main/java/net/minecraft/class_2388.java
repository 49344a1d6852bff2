// Stand-in for Minecraft's BlockStateParticleEffect (net.minecraft.particle.BlockStateParticleEffect).
package net.minecraft;

/** A particle showing a block state (block breaking, dust). */
public class class_2388 implements class_2394 {
	private final class_2396<class_2388> type;
	private final class_2680 blockState;

	public class_2388(class_2396<class_2388> type, class_2680 blockState) {
		this.type = type;
		this.blockState = blockState;
	}

	@Override
	public class_2396<class_2388> getType() {
		return this.type;
	}

	public class_2680 getBlockState() {
		return this.blockState;
	}
}
