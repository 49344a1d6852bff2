// Stand-in for Minecraft's DamageSource (net.minecraft.entity.damage.DamageSource).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** What caused damage: a damage type name, the direct source entity and the attacker. */
public class class_1282 {
	private final String name;
	@Nullable
	private final class_1297 source;
	@Nullable
	private final class_1297 attacker;

	public class_1282(String name, @Nullable class_1297 source, @Nullable class_1297 attacker) {
		this.name = name;
		this.source = source;
		this.attacker = attacker;
	}

	/** The damage type id path, e.g. "generic", "player_attack", "arrow". */
	public String getName() {
		return this.name;
	}

	@Nullable
	public class_1297 method_5526() {
		return this.source;
	}

	@Nullable
	public class_1297 method_5529() {
		return this.attacker;
	}

	@Override
	public String toString() {
		return "DamageSource (" + this.name + ")";
	}
}
