// Stand-in for Minecraft's Item (net.minecraft.item.Item).
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** An item kind: its default data components and the use/tooltip/bar/craft hooks items override. */
public class class_1792 implements class_1935 {
	private final Map<class_9331<?>, Object> components;
	@Nullable
	private String translationKey;

	public class_1792(class_1793 settings) {
		this.components = Collections.unmodifiableMap(new LinkedHashMap<>(settings.components));
	}

	/** The block item registered for the block, or AIR when it has none. */
	public static class_1792 fromBlock(class_2248 block) {
		return class_1747.BLOCK_ITEMS.getOrDefault(block, class_1802.field_8162);
	}

	@Override
	public class_1792 asItem() {
		return this;
	}

	/** The default data components every stack of this item starts with. */
	public Map<class_9331<?>, Object> getComponents() {
		return this.components;
	}

	public int getMaxCount() {
		Object max = this.components.get(class_9334.MAX_STACK_SIZE);
		return max instanceof Integer count ? count : 1;
	}

	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		return class_1271.method_22430(user.method_5998(hand));
	}

	public class_1269 method_7884(class_1838 context) {
		return class_1269.field_5811;
	}

	public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
		return class_1269.field_5811;
	}

	public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
	}

	/** Called when a stack of this item is crafted (taken from a crafting result slot). */
	public void method_7843(class_1799 stack, class_1937 world) {
	}

	/** Items have no damage in the stand-in, so no bar is shown; step and color are vanilla's for an undamaged item. */
	public boolean method_31567(class_1799 stack) {
		return false;
	}

	public int method_31569(class_1799 stack) {
		return 13;
	}

	public int method_31571(class_1799 stack) {
		return class_3532.method_15369(1.0F / 3.0F, 1.0F, 1.0F);
	}

	public String getTranslationKey() {
		if (this.translationKey == null) {
			class_2960 id = class_7923.field_41178.method_10221(this);
			this.translationKey = "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
		}
		return this.translationKey;
	}

	public class_2561 method_7864(class_1799 stack) {
		return class_2561.method_43471(getTranslationKey());
	}

	@Override
	public String toString() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return id == null ? super.toString() : id.method_12832();
	}

	/** Item properties, collected as default data components. */
	public static class class_1793 {
		final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

		public class_1793() {
			this.components.put(class_9334.MAX_STACK_SIZE, 64);
			this.components.put(class_9334.RARITY, class_1814.COMMON);
		}

		public <T> class_1793 method_57349(class_9331<T> type, T value) {
			if (value == null) {
				this.components.remove(type);
			} else {
				this.components.put(type, value);
			}
			return this;
		}

		public class_1793 method_7889(int maxCount) {
			return method_57349(class_9334.MAX_STACK_SIZE, maxCount);
		}

		public class_1793 method_7894(class_1814 rarity) {
			return method_57349(class_9334.RARITY, rarity);
		}
	}

	/** What a tooltip is built against (registries, tick rate); the stand-in needs no data from it. */
	public interface class_9635 {
		class_9635 DEFAULT = new class_9635() {
		};
	}
}
