// Stand-in for Minecraft's DataComponentTypes (net.minecraft.component.DataComponentTypes).
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The vanilla item data component types in use, registered under their vanilla ids with NBT codecs. */
public final class class_9334 {
	private static final String[] RARITY_NAMES = {"common", "uncommon", "rare", "epic"};

	/**
	 * Only six component types exist here; vanilla DataComponentTypes registers many more.
	 */
	public static final class_9331<class_9279> field_49628 = register("custom_data", codec(
			component -> component.method_57461(),
			element -> class_9279.of((class_2487) element)));
	public static final class_9331<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.INT);
	public static final class_9331<class_1814> RARITY = register("rarity", codec(
			rarity -> class_2519.method_23256(RARITY_NAMES[rarity.ordinal()]),
			element -> class_1814.values()[List.of(RARITY_NAMES).indexOf(element.asString())]));
	public static final class_9331<class_9288> field_49622 = register("container", codec(class_9334::encodeContainer, class_9334::decodeContainer));
	public static final class_9331<class_9276> field_49650 = register("bundle_contents", codec(
			bundle -> encodeStacks(bundle.method_59708()),
			element -> new class_9276(decodeStacks((class_2499) element))));
	public static final class_9331<class_9302> field_49606 = register("written_book_content", codec(class_9334::encodeBook, class_9334::decodeBook));

	private class_9334() {
	}

	/**
	 * Only a codec is set, so these types return null from getPacketCodec here; vanilla gives each
	 * of them a packet codec.
	 */
	private static <T> class_9331<T> register(String id, Codec<T> codec) {
		return class_2378.method_10230(class_7923.field_49658, class_2960.method_60655("minecraft", id),
				class_9331.<T>method_57873().method_57881(codec).method_57880());
	}

	private static <T> Codec<T> codec(Function<T, class_2520> encoder, Function<class_2520, T> decoder) {
		return new Codec<>() {
			@Override
			public class_2520 encodeNbt(T value) {
				return encoder.apply(value);
			}

			@Override
			public T decodeNbt(class_2520 element) {
				return decoder.apply(element);
			}
		};
	}

	private static class_2499 encodeStacks(Iterable<class_1799> stacks) {
		class_2499 list = new class_2499();
		for (class_1799 stack : stacks) {
			list.add(stack.toNbt());
		}
		return list;
	}

	private static List<class_1799> decodeStacks(class_2499 list) {
		List<class_1799> stacks = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			stacks.add(class_1799.fromNbt(list.method_10602(i)));
		}
		return stacks;
	}

	/** Vanilla layout: a list of {slot, item} for the non-empty slots. */
	private static class_2520 encodeContainer(class_9288 container) {
		class_2499 list = new class_2499();
		List<class_1799> stacks = container.getStacks();
		for (int i = 0; i < stacks.size(); i++) {
			if (!stacks.get(i).method_7960()) {
				class_2487 entry = new class_2487();
				entry.method_10569("slot", i);
				entry.method_10566("item", stacks.get(i).toNbt());
				list.add(entry);
			}
		}
		return list;
	}

	private static class_9288 decodeContainer(class_2520 element) {
		class_2499 list = (class_2499) element;
		List<class_1799> stacks = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			class_2487 entry = list.method_10602(i);
			int slot = entry.method_10550("slot");
			while (stacks.size() <= slot) {
				stacks.add(class_1799.field_8037);
			}
			stacks.set(slot, class_1799.fromNbt(entry.method_10562("item")));
		}
		return class_9288.method_57493(stacks);
	}

	/**
	 * Saves only the raw title and plain page strings, with no filtered variants or text styling;
	 * vanilla's codec keeps both filtered variants and full text components.
	 */
	private static class_2520 encodeBook(class_9302 book) {
		class_2487 nbt = new class_2487();
		nbt.method_10582("title", book.title().raw());
		nbt.method_10582("author", book.author());
		nbt.method_10569("generation", book.generation());
		class_2499 pages = new class_2499();
		for (String page : book.pageStrings()) {
			pages.add(class_2519.method_23256(page));
		}
		nbt.method_10566("pages", pages);
		nbt.method_10556("resolved", book.resolved());
		return nbt;
	}

	private static class_9302 decodeBook(class_2520 element) {
		class_2487 nbt = (class_2487) element;
		class_2499 list = nbt.method_10554("pages", class_2520.STRING_TYPE);
		List<class_9262<class_2561>> pages = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			pages.add(class_9262.method_57137(class_2561.method_43470(list.method_10608(i))));
		}
		return new class_9302(class_9262.method_57137(nbt.method_10558("title")), nbt.method_10558("author"),
				nbt.method_10550("generation"), pages, nbt.method_10577("resolved"));
	}
}
