// Stand-in for Minecraft's MobEntity (net.minecraft.entity.mob.MobEntity).
package net.minecraft;

/** A living entity with AI goals, persistence and the AI-disabled flag. */
public abstract class class_1308 extends class_1309 implements class_9460 {
	private boolean persistent;
	private boolean aiDisabled;

	protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
		super(type, world);
		if (world != null && !world.method_8608()) {
			method_5959();
		}
	}

	/** Default attributes of mobs: the living ones plus follow range and attack knockback. */
	public static class_5132.class_5133 method_26828() {
		return createLivingAttributes().add("follow_range", 16.0).add("attack_knockback", 0.0);
	}

	protected void method_5959() {
	}

	public void method_5971() {
		this.persistent = true;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public void method_5977(boolean aiDisabled) {
		this.aiDisabled = aiDisabled;
	}

	public boolean isAiDisabled() {
		return this.aiDisabled;
	}

	@Override
	public void method_5652(class_2487 nbt) {
		super.method_5652(nbt);
		writeEquipment(nbt);
		nbt.method_10556("PersistenceRequired", this.persistent);
		if (this.aiDisabled) {
			nbt.method_10556("NoAI", true);
		}
	}

	@Override
	public void method_5749(class_2487 nbt) {
		super.method_5749(nbt);
		readEquipment(nbt);
		this.persistent = nbt.method_10577("PersistenceRequired");
		this.aiDisabled = nbt.method_10577("NoAI");
	}
}
