// Stand-in for Minecraft's FoxEntity (net.minecraft.entity.passive.FoxEntity).
package net.minecraft;

/** Fox with its red or snow variant, saved as vanilla's "Type". */
public class class_4019 extends class_1314 {
	private static final class_2940<Integer> VARIANT = class_2945.method_12791(class_4019.class, class_2943.field_13327);

	public class_4019(class_1299<? extends class_4019> type, class_1937 world) {
		super(type, world);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(VARIANT, 0);
	}

	public class_4039 method_47845() {
		return class_4039.values()[this.field_6011.method_12789(VARIANT)];
	}

	public void setVariant(class_4039 variant) {
		this.field_6011.method_12778(VARIANT, variant.ordinal());
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		nbt.method_10582("Type", method_47845().getName());
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		setVariant(class_4039.byName(nbt.method_10558("Type")));
	}

	/** Fox variants with their vanilla names. */
	public enum class_4039 {
		RED("red"),
		field_17997("snow");

		private final String name;

		class_4039(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		/** The variant with the name, RED when none matches. */
		public static class_4039 byName(String name) {
			for (class_4039 type : values()) {
				if (type.name.equals(name)) {
					return type;
				}
			}
			return RED;
		}
	}
}
