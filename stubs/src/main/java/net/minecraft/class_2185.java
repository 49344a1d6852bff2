// Stand-in for Minecraft's AbstractBannerBlock (net.minecraft.block.AbstractBannerBlock).
package net.minecraft;

/** Base of standing and wall banners: no collision, a banner block entity. */
public abstract class class_2185 extends class_2248 implements class_2343 {
	protected class_2185(class_4970.class_2251 settings) {
		super(settings.noCollision());
	}

	@Override
	public class_2586 createBlockEntity(class_2338 pos, class_2680 state) {
		return class_2591.BANNER.instantiate(pos, state);
	}
}
