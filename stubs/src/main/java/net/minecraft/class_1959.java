// Stand-in for Minecraft's Biome (net.minecraft.world.biome.Biome).
package net.minecraft;

/** A biome's weather: whether it has precipitation and its base temperature. */
public final class class_1959 {
	private final boolean hasPrecipitation;
	private final float temperature;

	public class_1959(boolean hasPrecipitation, float temperature) {
		this.hasPrecipitation = hasPrecipitation;
		this.temperature = temperature;
	}

	public boolean hasPrecipitation() {
		return hasPrecipitation;
	}

	public float getTemperature() {
		return temperature;
	}

	/** None without precipitation; otherwise snow when cold (below 0.15, as in vanilla), else rain. */
	public class_1963 method_48162(class_2338 pos) {
		if (!hasPrecipitation) {
			return class_1963.NONE;
		}
		return temperature < 0.15F ? class_1963.field_9383 : class_1963.RAIN;
	}

	/** The kind of weather that falls in a biome. */
	public enum class_1963 {
		NONE,
		RAIN,
		field_9383;
	}
}
