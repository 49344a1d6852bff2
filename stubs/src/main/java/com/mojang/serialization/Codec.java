// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec), reduced to NBT encoding.
package com.mojang.serialization;

import net.minecraft.class_2497;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;

/** Converts values of T to and from NBT elements; used for saving data components. */
public interface Codec<T> {
	Codec<Integer> INT = new Codec<>() {
		@Override
		public class_2520 encodeNbt(Integer value) {
			return class_2497.of(value);
		}

		@Override
		public Integer decodeNbt(class_2520 element) {
			if (element instanceof class_2514 number) {
				return number.intValue();
			}
			throw new IllegalArgumentException("Not a number: " + element);
		}
	};

	Codec<String> STRING = new Codec<>() {
		@Override
		public class_2520 encodeNbt(String value) {
			return class_2519.method_23256(value);
		}

		@Override
		public String decodeNbt(class_2520 element) {
			if (element instanceof class_2519 string) {
				return string.asString();
			}
			throw new IllegalArgumentException("Not a string: " + element);
		}
	};

	class_2520 encodeNbt(T value);

	T decodeNbt(class_2520 element);
}
