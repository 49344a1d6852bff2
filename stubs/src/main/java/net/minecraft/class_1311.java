// Stand-in for Minecraft's SpawnGroup (net.minecraft.entity.SpawnGroup).
package net.minecraft;

/** Spawn category of an entity type, with its vanilla name. */
public enum class_1311 {
	MONSTER("monster"),
	CREATURE("creature"),
	WATER_AMBIENT("water_ambient"),
	field_17715("misc");

	private final String name;

	class_1311(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
