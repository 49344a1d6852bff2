// Stand-in for Minecraft's BlockEntityType (net.minecraft.block.entity.BlockEntityType).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

/** A block entity kind: its vanilla id, the blocks it belongs to and how to create one. */
public final class class_2591<T extends class_2586> {
	/** Creates a block entity of the given type. */
	public interface Factory<T extends class_2586> {
		T create(class_2591<T> type, class_2338 pos, class_2680 state);
	}

	private static final Map<class_2960, class_2591<?>> BY_ID = new LinkedHashMap<>();

	/**
	 * Container kinds share one ContainerBlockEntity sized by slot count, unlike vanilla, where
	 * each kind has its own class such as ChestBlockEntity.
	 */
	public static final class_2591<ContainerBlockEntity> CHEST = create("chest", container(27, "container.chest"), b -> b == class_2246.field_10034);
	public static final class_2591<ContainerBlockEntity> TRAPPED_CHEST = create("trapped_chest", container(27, "container.chest"), b -> b == class_2246.field_10380);
	public static final class_2591<ContainerBlockEntity> BARREL = create("barrel", container(27, "container.barrel"), b -> b == class_2246.field_16328);
	public static final class_2591<ContainerBlockEntity> FURNACE = create("furnace", container(3, "container.furnace"), b -> b == class_2246.field_10181);
	public static final class_2591<ContainerBlockEntity> BLAST_FURNACE = create("blast_furnace", container(3, "container.blast_furnace"), b -> b == class_2246.field_16333);
	public static final class_2591<ContainerBlockEntity> SMOKER = create("smoker", container(3, "container.smoker"), b -> b == class_2246.field_16334);
	public static final class_2591<ContainerBlockEntity> BREWING_STAND = create("brewing_stand", container(5, "container.brewing"), b -> b == class_2246.field_10333);
	public static final class_2591<ContainerBlockEntity> CHISELED_BOOKSHELF = create("chiseled_bookshelf", container(6, null), b -> b == class_2246.field_40276);
	public static final class_2591<ContainerBlockEntity> JUKEBOX = create("jukebox", container(1, null), b -> b == class_2246.field_10223);
	/**
	 * These kinds are plain class_2586 objects that only keep their NBT, not vanilla's dedicated
	 * classes such as MobSpawnerBlockEntity.
	 */
	public static final class_2591<class_2586> MOB_SPAWNER = create("mob_spawner", class_2586::new, b -> b == class_2246.field_10260);
	public static final class_2591<class_2586> LECTERN = create("lectern", class_2586::new, b -> b == class_2246.field_16330);
	public static final class_2591<class_2586> BELL = create("bell", class_2586::new, b -> b == class_2246.field_16332);
	public static final class_2591<class_2586> CAMPFIRE = create("campfire", class_2586::new, b -> b == class_2246.field_17350 || b == class_2246.field_23860);
	public static final class_2591<class_2586> BEEHIVE = create("beehive", class_2586::new, b -> b == class_2246.field_20421 || b == class_2246.field_20422);
	public static final class_2591<class_2586> PISTON = create("piston", class_2586::new, b -> b == class_2246.field_10008);
	public static final class_2591<class_2586> BED = create("bed", class_2586::new, b -> b instanceof class_2244);
	public static final class_2591<class_2586> SIGN = create("sign", class_2586::new, b -> b instanceof class_2478);
	public static final class_2591<class_2586> BANNER = create("banner", class_2586::new, b -> b instanceof class_2185);

	private final class_2960 id;
	private final Factory<T> factory;
	private final Predicate<class_2248> blocks;

	private class_2591(class_2960 id, Factory<T> factory, Predicate<class_2248> blocks) {
		this.id = id;
		this.factory = factory;
		this.blocks = blocks;
	}

	private static <T extends class_2586> class_2591<T> create(String path, Factory<T> factory, Predicate<class_2248> blocks) {
		class_2591<T> type = new class_2591<>(class_2960.method_60655("minecraft", path), factory, blocks);
		BY_ID.put(type.id, type);
		return type;
	}

	private static Factory<ContainerBlockEntity> container(int size, String titleKey) {
		return (type, pos, state) -> new ContainerBlockEntity(type, pos, state, size, titleKey);
	}

	@Nullable
	public static class_2591<?> get(class_2960 id) {
		// Only the types declared in this class are found, so an id like minecraft:hopper gives
		// null here, while vanilla's registry resolves it.
		return BY_ID.get(id);
	}

	public class_2960 getId() {
		return id;
	}

	public boolean method_20526(class_2680 state) {
		return blocks.test(state.method_26204());
	}

	public T instantiate(class_2338 pos, class_2680 state) {
		return factory.create(this, pos, state);
	}

	@Override
	public String toString() {
		return "BlockEntityType{" + id + "}";
	}
}
